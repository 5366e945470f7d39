/*
 * Supplies the order screen's ViewPager with fragments from a caller-given list and labels the
 * pages with six fixed tab titles. getTabView builds a custom tab view for a position and records
 * its title and count TextViews in lists, so a caller can later update them through
 * getTabTitleView and getTabNumView.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridevio.imall.activity.R;

import java.util.ArrayList;
import java.util.List;

public class OrderViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * 标题数组
     */
    private final String[] TITLES = {"全部", "待付款", "待发货",
            "待收货", "待安装", "待评价"};
    private List<Fragment> mList;
    private Context mContext;
    private List<TextView> tabTitles, tabNums;

    /**
     * A null list becomes an empty one, so getCount returns zero instead of failing.
     */
    public OrderViewPagerAdapter(Context context, FragmentManager fm, List<Fragment> list) {
        super(fm);
        mContext = context;
        if (list != null) {
            mList = list;
        } else {
            mList = new ArrayList<Fragment>();
        }
    }

    public OrderViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions must be below six, the length of TITLES.
        return TITLES[position];
    }

    /**
     * Each call appends to both lists, so indexes in them follow call order; calling once per
     * position in ascending order makes each index match its position. The count view starts
     * INVISIBLE, which keeps its space in the layout.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_tab, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_title);
        tv.setText(TITLES[position]);
        if (tabTitles == null) {
            tabTitles = new ArrayList<TextView>();
        }
        tabTitles.add(tv);
        TextView tv_num = (TextView) view.findViewById(R.id.tab_num);
        tv_num.setVisibility(View.INVISIBLE);
        if (tabNums == null) {
            tabNums = new ArrayList<TextView>();
        }
        tabNums.add(tv_num);
        return view;
    }

    /**
     * Null until getTabView has been called at least once.
     */
    public List<TextView> getTabTitleView() {
        return tabTitles;
    }

    public List<TextView> getTabNumView() {
        return tabNums;
    }
}
