/*
 * First-run guide: a ViewPager shows the guide images one per page, and the start button is
 * visible only on the last page. Pressing it stores the "is_already_open_app" flag and replaces
 * this screen with MainActivity.
 */
package com.bridevio.imall.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bridevio.imall.application.MyApplication;

/**
 * 首次打开应用的引导页：滑动翻看引导图，最后一页点“立即体验”进入主界面，以后启动不再显示
 */
public class GuideActivity extends BaseNoGestureActivity implements View.OnClickListener {
	ViewPager viewpager;
	Button btn_start;
	/**
	 * Array order is page order; getCount and the last-page test both follow its length.
	 */
	int[] guides = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		MyApplication.getInstance().addActivity(this);
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return guides.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a fresh, fully stretched ImageView that is added to the container
				// and returned as the page key. That is why isViewFromObject compares by identity
				// and destroyItem removes that same view.
				ImageView imageView = new ImageView(GuideActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(guides[position]);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three guides only position 2 shows the button; swiping back hides it again.
				btn_start.setVisibility(position == guides.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_start) {
			// The flag is saved before leaving so later launches can skip the guide; passing true
			// finishes this screen.
			MyApplication.getInstance().getSharedPreferences().setBoolean("is_already_open_app", true);
			gotoActivity(GuideActivity.this, MainActivity.class, true);
		}
	}
}
