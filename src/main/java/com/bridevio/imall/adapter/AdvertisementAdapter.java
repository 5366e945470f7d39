/*
 * Pager adapter for banners. Each page inflates item_advertisement, loads its URL into img_ad and
 * calls the ADCallBack with the page index on tap. The URL list is kept by reference and getCount
 * reads its size, so a caller that changes the list must call notifyDataSetChanged.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.imageloader.BridevioImageLoader;

import java.util.List;

/**
 * Banner pages: one image per URL. A tap on a page reports its index through ADCallBack.
 */
public class AdvertisementAdapter extends PagerAdapter {

	Context mContext;
	List<String> urls;
	ADCallBack mCallBack;

	public interface ADCallBack {
		void adOnclick(int position);
	}

	public AdvertisementAdapter(Context context, List<String> urls, ADCallBack callBack) {
		this.mContext = context;
		this.urls = urls;
		this.mCallBack = callBack;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// attachToRoot is false so the view can be added once below and returned as the page key
		// that isViewFromObject compares.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_advertisement, container, false);
		ImageView img_ad = (ImageView) view.findViewById(R.id.img_ad);
		BridevioImageLoader.getLoaer(mContext).displayImage(urls.get(position), img_ad);
		img_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the index captured when the page was created; mCallBack must be
				// non-null.
				mCallBack.adOnclick(position);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
