package com.bridevio.imall.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.AdvertisementAdapter;

import java.util.List;

/**
 * A banner: the images of a list of URLs in a pager with one dot per image, turning to the next
 * image every delay milliseconds while it is on screen. A tap on an image reports its index to the
 * callback. type names the page the banner is on ("home" or "goods"); both banners work alike.
 */
public class Advertisements implements ViewPager.OnPageChangeListener {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final int mDelay;
	private final AdvertisementAdapter.ADCallBack mCallBack;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ViewPager mPager;
	private LinearLayout mDots;

	public Advertisements(Context context, LayoutInflater inflater, int delay,
			AdvertisementAdapter.ADCallBack callBack, String type) {
		mContext = context;
		mInflater = inflater;
		mDelay = delay;
		mCallBack = callBack;
	}

	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			int count = mPager.getAdapter().getCount();
			mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
			mHandler.postDelayed(this, mDelay);
		}
	};

	public View initView(List<String> urls) {
		View view = mInflater.inflate(R.layout.view_advertisements, null);
		mPager = (ViewPager) view.findViewById(R.id.vp_advertisement);
		mDots = (LinearLayout) view.findViewById(R.id.ll_advertisement_dots);
		mPager.setAdapter(new AdvertisementAdapter(mContext, urls, mCallBack));
		mPager.setOnPageChangeListener(this);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				mContext.getResources().getDisplayMetrics());
		for (int i = 0; i < urls.size(); i++) {
			View dot = new View(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			mDots.addView(dot, params);
		}
		onPageSelected(0);
		if (urls.size() > 1) {
			view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					mHandler.postDelayed(mTurn, mDelay);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					mHandler.removeCallbacks(mTurn);
				}
			});
		}
		return view;
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mDots.getChildCount(); i++) {
			mDots.getChildAt(i).setBackgroundResource(
					i == position ? R.drawable.view_dot_on : R.drawable.view_dot_off);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
