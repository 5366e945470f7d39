/*
 * Shows one filter attribute per row, each with a nested grid of its values that a new
 * ScreeningLevelAdapter fills on every bind. The grid shows the first N values, where N is the
 * attribute's speed number; tapping the header switches N between 6 and 11. An extra entry with id
 * -1 may be appended, and tapping it reports the current selection through LevelInterface. Tapping
 * a normal value toggles its chosen flag, with at most five chosen per attribute, and mirrors the
 * change into savelevel. Chosen counts, the "|"-joined id string and the comma-joined label are
 * read from savelevel when it has entries, otherwise from the adapter's own data.
 */
package com.bridevio.imall.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.ScreeningLevel;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ScreeningLevelMoreAdapter extends
		BaseListAdapter<ScreeningLevel> {

	/**
	 * A field rather than a local, so it always points at the holder of the row bound most
	 * recently.
	 */
	ViewHolder holder = null;
	/**
	 * Rewritten by every setChooseData call and passed to setselected; it holds the chosen ids
	 * joined by "|".
	 */
	String attr_value_ids="";
	LevelInterface mLevelInterface;
	/**
	 * When non-empty, this list replaces data as the source for counts and labels, and
	 * setSaveLevel writes choices into it.
	 */
	ArrayList<ScreeningLevel> savelevel = new ArrayList<ScreeningLevel>();

	public void setLevelInterface(LevelInterface mLevelInterface) {
		this.mLevelInterface = mLevelInterface;
	}

	/**
	 * Keeps the caller's list itself, so setSaveLevel later changes the flags on the caller's
	 * objects.
	 */
	public void setSavelevel(ArrayList<ScreeningLevel> savelevel) {
		this.savelevel = savelevel;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_more_screening, null);
			holder = new ViewHolder();
			holder.tv_level_name = (TextView) convertView
					.findViewById(R.id.tv_level_name);
			holder.gv_speed = (MyGridView) convertView
					.findViewById(R.id.gv_speed);
			holder.rla_speed = (RelativeLayout) convertView
					.findViewById(R.id.rla_speed);
			holder.im_speed_arrow = (ImageView) convertView
					.findViewById(R.id.im_speed_arrow);
			holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			final ScreeningLevel screening = data.get(position);
			holder.tv_level_name.setText(screening.getAttr_name());
			// tv_level shows this attribute's chosen value names joined by commas; for example,
			// chosen A and B give "A,B".
			holder.tv_level.setText(setLevelName(screening.getAttr_name()));
			// A new inner adapter is made on every bind. The listeners below capture it together
			// with this row's screening, so taps act on the data for this position.
			final ScreeningLevelAdapter screeningLevel = new ScreeningLevelAdapter();
			screeningLevel.setContext(context);
			screeningLevel.setLayoutInflater(((Activity) context)
					.getLayoutInflater());
			screeningLevel.setContext(context);
			// Speed number 6 gets one arrow drawable, and any other value gets the other.
			if (screening.getSpeedNumber() == 6){
				holder.im_speed_arrow.setImageResource(R.drawable.brand_arrow);
			}else{
				holder.im_speed_arrow.setImageResource(R.drawable.screening_uncheck_arrow);
			}

			screeningLevel.update(disposeSpeedDta(
					screening.getAttr_values(), screening));
			// Any value other than 6 becomes 6, and 6 becomes 11. The inner list is rebuilt and
			// the outer adapter refreshed so the arrow updates as well.
			holder.rla_speed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (screening.getSpeedNumber() == 6) {
						screening.setSpeedNumber(11);
					} else {
						screening.setSpeedNumber(6);
					}
					screeningLevel.update(disposeSpeedDta(
							screening.getAttr_values(), screening));
					notifyDataSetChanged();
				}
			});



			holder.gv_speed
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position2, long id) {
							String attr_name = screening.getAttr_name();
							// An index at or past the real value count can only be the appended
							// extra entry, so it is treated like a tap on the -1 item.
							if (screening.getAttr_values().size()>position2) {
								// The tapped item is looked up in a list from getAccordingData.
								// That list has the same prefix as the grid's list, so indexes
								// below the value count line up.
								List<ScreeningLevel.AttrValues> attr_values = getAccordingData(screening);
								ScreeningLevel.AttrValues mAttrValues = attr_values
										.get(position2);
								if (!attr_values.get(position2).getId()
										.equals("-1")) {
									// setChooseData counts the values chosen under the tapped
									// value's attr_name. Below five, both choosing and unchoosing
									// are allowed; at five or more only unchoosing is, and
									// choosing a sixth shows a toast instead.
									if (setChooseData(mAttrValues
											.getAttr_name()) < 5) {
										if (mAttrValues
												.getWhether_choose()) {
											mAttrValues
													.setWhether_choose(false);
											setSaveLevel(
													mAttrValues
															.getId(),
													false);
										} else {
											mAttrValues
													.setWhether_choose(true);
											setSaveLevel(
													mAttrValues
															.getId(),
													true);
										}
									} else {
										if (mAttrValues
												.getWhether_choose()) {
											mAttrValues
													.setWhether_choose(false);
											setSaveLevel(
													mAttrValues
															.getId(),
													false);
										} else {
											ToastUtil
													.showToast(
															context,
															"所选"
																	+ attr_name
																	+ "不能超过5个");
										}
									}
									// Refreshes the outer rows, so the chosen-name label updates,
									// and the inner grid.
									notifyDataSetChanged();
									screeningLevel
											.notifyDataSetChanged();
								} else {
									// The -1 entry toggles nothing. It recomputes attr_value_ids
									// for this attribute and passes the row position, tapped
									// index, ids and name to mLevelInterface, which must already
									// be set.
									setChooseData(attr_name);
									mLevelInterface.setselected(position,
											position2, attr_value_ids,screening.getAttr_name());
								}
							}else{
								setChooseData(attr_name);
								mLevelInterface.setselected(position,
										position2, attr_value_ids,screening.getAttr_name());
							}

						}

					});
			// The adapter is attached only after its list and the click listener are ready.
			holder.gv_speed.setAdapter(screeningLevel);

		return convertView;
	}



	private class ViewHolder {
		TextView tv_level_name;
		private MyGridView gv_speed;//多选
		private RelativeLayout rla_speed;//折叠
		private ImageView im_speed_arrow;
		private TextView tv_level;
	}

	/**
	 * Counts the chosen values under attr_name and rewrites attr_value_ids as their ids joined by
	 * "|". For example, chosen ids 3 and 7 give "3|7" and a return of 2; with nothing chosen it
	 * returns 0 and the string stays empty.
	 */
	private int setChooseData(String attr_name){
		attr_value_ids = "";
		int value = 0;
		if (savelevel.size() > 0) {
			for (int j = 0; j < savelevel.size(); j++) {
				List<ScreeningLevel.AttrValues> level = savelevel.get(j)
						.getAttr_values();
				if (attr_name.equals(savelevel.get(j).getAttr_name())) {
					for (int i = 0; i < level.size(); i++) {
						ScreeningLevel.AttrValues mbrand = level.get(i);
						if (mbrand.getWhether_choose()) {
							value++;
							if (attr_value_ids.equals("")) {
								attr_value_ids = mbrand.getId();
							} else {
								attr_value_ids += "|"+ mbrand.getId();
							}
						}
					}
				}
			}
		} else {
			for (int i = 0; i < data.size(); i++) {
				List<ScreeningLevel.AttrValues> attr_values = data
						.get(i).getAttr_values();
				if (attr_name.equals(data.get(i).getAttr_name())) {
					for (int s = 0; s < attr_values.size(); s++) {
						ScreeningLevel.AttrValues mLevel = attr_values
								.get(s);
						if (mLevel.getWhether_choose()) {
							value++;
							if (attr_value_ids.equals("")) {
								attr_value_ids = mLevel.getId();
							} else {
								attr_value_ids += "|"+ mLevel.getId();
							}
						}
					}
				}
			}
		}
		return value;
	}
	/**
	 * Sets the chosen flag on every value in savelevel whose id matches, across all attributes, so
	 * the same id in two attributes changes both. With an empty savelevel nothing changes.
	 */
	private void setSaveLevel(String id, boolean whether_choose) {
		String elvleName = "";
		for (int i = 0; i < savelevel.size(); i++) {
			List<ScreeningLevel.AttrValues> level = savelevel
					.get(i).getAttr_values();
			for (int j = 0; j < level.size(); j++) {
				ScreeningLevel.AttrValues mAttr = level.get(j);
				if (mAttr.getId().equals(id)) {
					mAttr.setWhether_choose(whether_choose);
				}
				if (mAttr.getWhether_choose()) {
					if (elvleName.equals("")) {
						elvleName = mAttr.getAttr_name();
					} else {
						elvleName += "," + mAttr.getAttr_name();
					}
				}
			}
		}

	}

	/**
	 * Returns the first speedNumber values, or all of them when there are fewer. The -1 "更多" entry
	 * is added only when speedNumber is 11, so 15 values at speed 11 give 12 items.
	 */
	private List<ScreeningLevel.AttrValues> getAccordingData(ScreeningLevel screening){
		List<ScreeningLevel.AttrValues> level_portion = new ArrayList<ScreeningLevel.AttrValues>();
		int portion_size = screening.getSpeedNumber();
		if (screening.getAttr_values().size() > portion_size) {
			for (int i = 0; i < portion_size; i++) {
				level_portion.add(screening.getAttr_values().get(i));
			}
		} else {
			for (int i = 0; i < screening.getAttr_values().size(); i++) {
				level_portion.add(screening.getAttr_values().get(i));
			}
		}
		if (screening.getSpeedNumber() == 11 ) {
			ScreeningLevel m = new ScreeningLevel();
			level_portion.add(m.new AttrValues(
					"-1", "更多" + screening.getAttr_name()));
		}

		return level_portion;
	}

	/**
	 * Builds the list the grid shows: the first min(size, speedNumber) values, plus the -1 entry
	 * when speedNumber is 11 or there are fewer values than speedNumber. For example, 4 values at
	 * speed 6 give 5 items, 8 at speed 6 give 6, and 8 at speed 11 give 9.
	 */
	private List<ScreeningLevel.AttrValues> disposeSpeedDta(
			List<ScreeningLevel.AttrValues> level, ScreeningLevel screening) {
		List<ScreeningLevel.AttrValues> level_portion = new ArrayList<ScreeningLevel.AttrValues>();
		int portion_size = (level.size() > screening.getSpeedNumber())?screening.getSpeedNumber():level.size();
		for (int i = 0; i < portion_size; i++) {
			level_portion.add(level.get(i));
		}
		if (screening.getSpeedNumber() == 11 || level.size() < screening.getSpeedNumber()) {
			ScreeningLevel m = new ScreeningLevel();
			level_portion.add(m.new AttrValues(
					"-1", "更多" + screening.getAttr_name()));
		}
		return level_portion;
	}

	/**
	 * Uses the same source rule as setChooseData but joins display names with commas instead of
	 * ids, and returns an empty string when nothing is chosen.
	 */
	private String setLevelName(String name){
		String levelName = "";
		if (savelevel.size() > 0) {
			for (int i = 0; i < savelevel.size(); i++) {
				String attr_name = savelevel.get(i).getAttr_name();
				if (name.equals(attr_name)) {
					List<ScreeningLevel.AttrValues> level = savelevel
							.get(i).getAttr_values();
					for (int j = 0; j < level.size(); j++) {
						ScreeningLevel.AttrValues mAttr = level.get(j);
						if (mAttr.getWhether_choose()) {
							if (levelName.equals("")) {
								levelName = mAttr.getName();
							} else {
								levelName += "," + mAttr.getName();
							}
						}
					}
				}
			}
		} else {
			for (int i = 0; i < data.size(); i++) {
				List<ScreeningLevel.AttrValues> attr_values = data
						.get(i).getAttr_values();
				if (name.equals(data.get(i).getAttr_name())) {
					for (int s = 0; s < attr_values.size(); s++) {
						ScreeningLevel.AttrValues mLevel = attr_values
								.get(s);
						if (mLevel.getWhether_choose()) {
							if (levelName.equals("")) {
								levelName = mLevel.getName();
							} else {
								levelName += "," + mLevel.getName();
							}
						}
					}
				}
			}
		}
		return levelName;
	}

	/**
	 * Called when the -1 entry, or any index past the real values, is tapped. attr_value_id is the
	 * "|"-joined id string and may be empty.
	 */
	public interface LevelInterface {
		void setselected(int position, int position2,String attr_value_id,String attr_name);
	}
}
