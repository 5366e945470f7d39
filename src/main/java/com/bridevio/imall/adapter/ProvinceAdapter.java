package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bridevio.imall.activity.R;

import java.text.Collator;
import java.util.Locale;

/**
 * Province names, already sorted by pinyin. The first name of each initial letter shows that
 * letter as a header, and the side bar finds it through getPositionForSection. A tap on a row goes
 * to ProvinceCallback.select.
 */
public class ProvinceAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * The first character of each pinyin letter in the Chinese collation order; a character at or
	 * after one of them (and before the next) starts with the letter at the same index.
	 */
	private static final String BOUNDS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	LayoutInflater inflater;
	String[] provinceName;
	ProvinceCallback mCallback;
	Collator collator = Collator.getInstance(Locale.CHINA);

	public interface ProvinceCallback {
		void select(int position);
	}

	public ProvinceAdapter(Context context, String[] provinceName, ProvinceCallback callback) {
		this.inflater = LayoutInflater.from(context);
		this.provinceName = provinceName;
		this.mCallback = callback;
	}

	@Override
	public int getCount() {
		return provinceName.length;
	}

	@Override
	public Object getItem(int position) {
		return provinceName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.item_province, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) v.findViewById(R.id.tv_province);
			holder.tv_head = (TextView) v.findViewById(R.id.tv_province_catalog);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.tv_head.setVisibility(View.VISIBLE);
			holder.tv_head.setText(String.valueOf((char) section));
		} else {
			holder.tv_head.setVisibility(View.GONE);
		}
		holder.tv_title.setText(provinceName[position]);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCallback.select(position);
			}
		});
		return v;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The upper-case initial letter of the name, e.g. 'B' for 北京, or '#' when it has none.
	 */
	@Override
	public int getSectionForPosition(int position) {
		String first = provinceName[position].substring(0, 1);
		char c = first.toUpperCase().charAt(0);
		if (c >= 'A' && c <= 'Z') {
			return c;
		}
		for (int i = BOUNDS.length() - 1; i >= 0; i--) {
			if (collator.compare(first, BOUNDS.substring(i, i + 1)) >= 0) {
				return LETTERS.charAt(i);
			}
		}
		return '#';
	}

	private class ViewHolder {
		TextView tv_head;
		TextView tv_title;
	}
}
