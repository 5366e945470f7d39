/*
 * Full-screen pager over the URLs in the image_urls extra, with a text indicator for the current
 * page. Each page is a fresh ImageView loaded by URL and removed again when the pager drops it;
 * the page view also serves as the pager's key object. The indicator is refreshed by the
 * page-change listener, and once directly after the start page is set.
 */
package com.bridevio.imall.activity.home;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseNoGestureActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.imageloader.BridevioImageLoader;

/**
 * 图片浏览：左右翻看传入的图片(image_urls)，从第image_index张开始。左右滑动用于翻页，所以没有滑动返回
 */
public class ImagePagerActivity extends BaseNoGestureActivity {

	private String[] urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		MyApplication.getInstance().addActivity(this);
		// Must be a non-null array, because getCount and showIndicator both read its length.
		urls = getIntent().getStringArrayExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);

		indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(index);
		// setCurrentItem reports no page change when the target is already current, as with index
		// 0, so the indicator is set here. getCurrentItem returns the index after the pager has
		// clamped it to the page range.
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Pages are counted from 1, so position 2 of 5 URLs passes 3 and 5 to the format string.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.length));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			BridevioImageLoader.getLoaer(ImagePagerActivity.this).displayImage(urls[position], image);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
