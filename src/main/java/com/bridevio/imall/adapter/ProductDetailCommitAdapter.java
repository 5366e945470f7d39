/*
 * Binds product review rows: reviewer name, avatar, a relative posting time, review text, a rating
 * icon and up to five photo thumbnails. getView reuses row views through ViewHolder, which also
 * listens for thumbnail taps and passes the tapped index plus the row's photo URL array to the
 * listener set by setImageItemClickListener. The time string is parsed, sorted by tellDate into
 * today, yesterday, earlier this year or an earlier year, and reformatted to match. Images are
 * loaded through BridevioImageLoader with the context given to the constructor.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.ProductDetailCommit;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.view.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProductDetailCommitAdapter extends BaseListAdapter<ProductDetailCommit> {

	Context mContext;
	ArrayList<String> imgurls;
	public ProductDetailCommitAdapter(Context context){
		this.mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout once, caches its views in a ViewHolder and registers that
		// holder as click listener for all five thumbnails; recycled rows get both back from the
		// view tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_product_commit, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			
			holder.img_head = (RoundedImageView)convertView.findViewById(R.id.img_head);
			holder.img_tag1 = (ImageView)convertView.findViewById(R.id.img_tag1);
			holder.img_tag2 = (ImageView)convertView.findViewById(R.id.img_tag2);
			holder.img_tag3 = (ImageView)convertView.findViewById(R.id.img_tag3);
			holder.img_tag4 = (ImageView)convertView.findViewById(R.id.img_tag4);
			holder.img_tag5 = (ImageView)convertView.findViewById(R.id.img_tag5);
			holder.img_flower = (ImageView)convertView.findViewById(R.id.img_flower);
			holder.img_tag1.setOnClickListener(holder);
			holder.img_tag2.setOnClickListener(holder);
			holder.img_tag3.setOnClickListener(holder);
			holder.img_tag4.setOnClickListener(holder);
			holder.img_tag5.setOnClickListener(holder);
			
			holder.layout_img = (LinearLayout)convertView.findViewById(R.id.layout_img);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_name.setText(data.get(position).getName());
		String time = data.get(position).getTime();
		// The stored time must match yyyy-MM-dd HH:mm:ss; when parsing throws ParseException the
		// raw string is shown as is, because time is only reassigned inside the switch.
		try {
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			Date date = formatter.parse(time);
			// Turns tellDate's bucket into the label: today shows only HH:mm (a review at 09:05
			// today shows 09:05), yesterday shows the fixed yesterday label, earlier this year
			// shows MM/dd and older years show yyyy/MM/dd.
			switch (tellDate(time)) {
			case 0:
				time = "日期出错";
				break;
			case 1:
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.CHINA);
				time = sdf.format(date);
				break;
			case 2:
				time = "昨天";
				break;
			case 3:
				sdf = new SimpleDateFormat("MM/dd",Locale.CHINA);
				time = sdf.format(date);
				break;
			case 4:
				sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.CHINA);
				time = sdf.format(date);
				break;

			default:
				break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.tv_time.setText(time);
		holder.tv_content.setText(data.get(position).getContent());
		// Remark status 1, 2 and 3 pick the chaping, zhongping and haoping icons; any other value
		// sets no icon in this call.
		if("1".equals(data.get(position).getRemark_status())){
			holder.img_flower.setImageResource(R.drawable.chaping);
		}else if("2".equals(data.get(position).getRemark_status())){
			holder.img_flower.setImageResource(R.drawable.zhongping);
		}else if("3".equals(data.get(position).getRemark_status())){
			holder.img_flower.setImageResource(R.drawable.haoping);
		}
		
		BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getHead(), holder.img_head);
		// The photo strip is shown only when the first image URL is non-empty, and then a fresh
		// URL list is built so the holder's click handler reads this row's photos and not a
		// recycled row's; otherwise the whole strip is hidden.
		if(!TextUtils.isEmpty(data.get(position).getImg1())){
			holder.layout_img.setVisibility(View.VISIBLE);
			holder.imgUrls = new ArrayList<String>();
			if(data.get(position).getImg1() != null){
				String imgUrl = data.get(position).getImg1();
				holder.imgUrls.add(imgUrl);
				BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg1(), holder.img_tag1);
				holder.img_tag1.setVisibility(View.VISIBLE);
			}
			// Each further image appends its URL in slot order and shows its view, while a null
			// URL hides that view so a recycled row keeps no earlier thumbnail; with images 1 and
			// 2 set, imgUrls holds two entries and tags 3 to 5 are hidden.
			if(data.get(position).getImg2() != null){
				String imgUrl = data.get(position).getImg2();
				holder.imgUrls.add(imgUrl);
				BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg2(), holder.img_tag2);
				holder.img_tag2.setVisibility(View.VISIBLE);
			}else{
				holder.img_tag2.setVisibility(View.GONE);
			}
			if(data.get(position).getImg3() != null){
				String imgUrl = data.get(position).getImg3();
				holder.imgUrls.add(imgUrl);
				BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg3(), holder.img_tag3);
				holder.img_tag3.setVisibility(View.VISIBLE);
			}else{
				holder.img_tag3.setVisibility(View.GONE);
			}
			if(data.get(position).getImg4() != null){
				String imgUrl = data.get(position).getImg4();
				holder.imgUrls.add(imgUrl);
				BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg4(), holder.img_tag4);
				holder.img_tag4.setVisibility(View.VISIBLE);
			}else{
				holder.img_tag4.setVisibility(View.GONE);
			}
			if(data.get(position).getImg5() != null){
				String imgUrl = data.get(position).getImg5();
				holder.imgUrls.add(imgUrl);
				BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg5(), holder.img_tag5);
				holder.img_tag5.setVisibility(View.VISIBLE);
			}else{
				holder.img_tag5.setVisibility(View.GONE);
			}
		}else{
			holder.layout_img.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Caches one row's views and is also the click listener for its five thumbnails, so a tap
	 * reads the imgUrls filled by the latest getView.
	 */
	private class ViewHolder implements View.OnClickListener{
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
		
		RoundedImageView img_head;
		ImageView img_tag1;
		ImageView img_tag2;
		ImageView img_tag3;
		ImageView img_tag4;
		ImageView img_tag5;
		ImageView img_flower;
		
		LinearLayout layout_img;
		ArrayList<String> imgUrls;

		@Override
		public void onClick(View v) {
			// Taps are ignored until a listener is set; otherwise the view id fixes an index from
			// 0 to 4, sent along with the row's URLs as an array, so tapping img_tag2 sends 1.
			if(imageItemClickListener != null){
				String[] urls = imgUrls.toArray(new String[imgUrls.size()]);
				switch (v.getId()) {
				case R.id.img_tag1:
					imageItemClickListener.imgClick(0, urls);
					break;
				case R.id.img_tag2:
					imageItemClickListener.imgClick(1, urls);
					break;
				case R.id.img_tag3:
					imageItemClickListener.imgClick(2, urls);
					break;
				case R.id.img_tag4:
					imageItemClickListener.imgClick(3, urls);
					break;
				case R.id.img_tag5:
					imageItemClickListener.imgClick(4, urls);
					break;
				default:
					break;
				}
			}
			
		}
	}
	
	/**
	 * Returns 0 for null or empty input, 4 for times before January 1 of the current year, 1 for
	 * times after today's midnight, 2 for times between yesterday's and today's midnight, and 3
	 * otherwise. The yyyy-MM-dd HH:mm pattern reads the leading part of a string that also carries
	 * seconds.
	 */
	private int tellDate(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		if (time == null || "".equals(time)) {
			return 0; // 表示有错误
		}

		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		/*
		 * 0:有错误 1:今天 2:昨天 3:今年某一天 4:不是今年
		 */
		int isNear = 1;
		// 得到当先时间
		Calendar current = Calendar.getInstance();

		Calendar today = Calendar.getInstance(); // 今天

		today.set(Calendar.YEAR, current.get(Calendar.YEAR));
		today.set(Calendar.MONTH, current.get(Calendar.MONTH));
		today.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
		// Calendar.HOUR——12小时制的小时数 Calendar.HOUR_OF_DAY——24小时制的小时数
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);

		Calendar yesterday = Calendar.getInstance();// 昨天
		yesterday.set(Calendar.YEAR, current.get(Calendar.YEAR));
		yesterday.set(Calendar.MONTH, current.get(Calendar.MONTH));
		// On the first of a month the day becomes 0, which the lenient Calendar rolls back to the
		// last day of the previous month.
		yesterday.set(Calendar.DAY_OF_MONTH,
				current.get(Calendar.DAY_OF_MONTH) - 1);
		yesterday.set(Calendar.HOUR_OF_DAY, 0);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);

		Calendar thisYear = Calendar.getInstance();// 今年年初
		thisYear.set(Calendar.YEAR, current.get(Calendar.YEAR));
		thisYear.set(Calendar.MONTH, 0);
		thisYear.set(Calendar.DAY_OF_MONTH, 1);
		thisYear.set(Calendar.HOUR_OF_DAY, 0);
		thisYear.set(Calendar.MINUTE, 0);
		thisYear.set(Calendar.SECOND, 0);

		// current is reused for the parsed review time only after all three boundaries have copied
		// its date fields.
		current.setTime(date);

		// The checks run in this order, so a time before the start of the year is bucket 4 even
		// though it is also before yesterday.
		if (current.before(thisYear)) {
			System.out.println("不是今年");
			isNear = 4;
		} else if (current.after(today)) {
			// 今天
			System.out.println("今天");
			isNear = 1;
		} else if (current.before(today) && current.after(yesterday)) {
			// 昨天
			System.out.println("昨天");
			isNear = 2;
		} else {
			// 今年的某一天
			System.out.println("今年某一天");
			isNear = 3;
		}
		return isNear;
	}
	
	/** 图片点击事件监听器 */
	OnImageItemClickListener imageItemClickListener;
	
	/**
	 * Sets the receiver of thumbnail taps; until this is called, ViewHolder.onClick does nothing.
	 */
	public void setImageItemClickListener(
			OnImageItemClickListener imageItemClickListener) {
		this.imageItemClickListener = imageItemClickListener;
	}
	
	public interface OnImageItemClickListener {
		public void imgClick(int position,String[] url);
	}

}
