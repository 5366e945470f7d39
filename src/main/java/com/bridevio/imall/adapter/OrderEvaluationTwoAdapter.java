/*
 * Lists the comments of an install order. Each row shows the comment text, a rating label with an
 * icon, a buyer or shop marker, and a grid of the comment's images. getView binds rows from the
 * list given to the constructor, recycles widgets through a ViewHolder tag, and gives each row's
 * grid a new OrderEvaluationGridAdapter over that comment's image list. Tapping a grid cell opens
 * ImagePagerActivity with all of the comment's image URLs and the tapped position.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ImagePagerActivity;
import com.bridevio.imall.bean.InstallOrderEvaluation;
import com.bridevio.imall.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class OrderEvaluationTwoAdapter extends BaseAdapter {

	private Context context;
	private List<InstallOrderEvaluation.DataEntity.CommentListEntity> list_two;
	private LayoutInflater inflater_two;
	private InstallOrderEvaluation mOrderEvaluationTwo;
	/**
	 * These three fields hold the widgets of whichever row was bound last. getView points them at
	 * the current row before using them, both after inflation and after recycling.
	 */
	private MyGridView gview_two;
	private OrderEvaluationGridAdapter mOrderEvaluationGridTwoAdapter;
	private RelativeLayout rl_install_shop;
	private TextView tv_buyer;
	public OrderEvaluationTwoAdapter(Context context,
			List<InstallOrderEvaluation.DataEntity.CommentListEntity> listItem) {
		this.list_two=listItem;
		this.context=context;
		inflater_two = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list_two.size();
	}
	@Override
	public Object getItem(int position) {
		return list_two.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolders;
		if (convertView == null) {
			mViewHolders = new ViewHolder();
			// Passing the parent with false applies the parent's layout params without attaching
			// the view; the list attaches it itself.
			convertView = inflater_two.inflate(R.layout.item_order_evaluation_list_distinguish, parent, false);
			mViewHolders.tv_distinguish=(TextView) convertView.findViewById(R.id.tv_distinguish);
			mViewHolders.tv_distinguish_level=(TextView) convertView.findViewById(R.id.tv_distinguish_level);
			gview_two=(MyGridView) convertView.findViewById(R.id.gview_two);
			tv_buyer=(TextView) convertView.findViewById(R.id.tv_buyer);
			rl_install_shop=(RelativeLayout) convertView.findViewById(R.id.rl_install_shop);
			mViewHolders.gview_two=gview_two;
			mViewHolders.tv_buyer=tv_buyer;
			mViewHolders.rl_install_shop=rl_install_shop;
					
			convertView.setTag(mViewHolders);
		} else {
			mViewHolders = (ViewHolder) convertView.getTag();
			//复用的行要使用它自己的控件
			gview_two=mViewHolders.gview_two;
			tv_buyer=mViewHolders.tv_buyer;
			rl_install_shop=mViewHolders.rl_install_shop;
		}

		List<String> grid_two=new ArrayList<String>();
		// The grid list is the comment's own image list, and the listener and the grid adapter
		// below both use it.
		grid_two= list_two.get(position).getImg();
        // A new listener on every bind ties the grid to this comment's images and replaces the
        // listener a recycled row carried.
        gview_two.setOnItemClickListener(new ItemClickListener(grid_two));
		mViewHolders.tv_distinguish.setText(list_two.get(position).getComment_detail());

		// Levels other than 1, 2 or 3 leave the label's text and icon as they were.
		if(1 ==list_two.get(position).getComment_level()){//1-差评，2-中评,3-好评
			Drawable drawable = context.getResources().getDrawable(R.drawable.chaping);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mViewHolders.tv_distinguish_level.setCompoundDrawables(drawable, null, null, null);
			mViewHolders.tv_distinguish_level.setText("差评");

		}else if(2 ==list_two.get(position).getComment_level()){//1-差评，2-中评,3-好评
			Drawable drawable = context.getResources().getDrawable(R.drawable.zhongping);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mViewHolders.tv_distinguish_level.setCompoundDrawables(drawable, null, null, null);
			mViewHolders.tv_distinguish_level.setText("中评");

		}else if(3 ==list_two.get(position).getComment_level()){//1-差评，2-中评,3-好评
			Drawable drawable = context.getResources().getDrawable(R.drawable.haoping);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mViewHolders.tv_distinguish_level.setCompoundDrawables(drawable, null, null, null);
			mViewHolders.tv_distinguish_level.setText("好评");

		}
		// A missing seller_id shows the buyer marker. Otherwise, a missing buyer_id shows the shop
		// marker. When both ids are set, neither visibility changes.
		if(list_two.get(position).getSeller_id()==null){
			rl_install_shop.setVisibility(View.GONE);
			tv_buyer.setVisibility(View.VISIBLE);
			
		}else if(list_two.get(position).getBuyer_id()==null){
			rl_install_shop.setVisibility(View.VISIBLE);
			tv_buyer.setVisibility(View.GONE);
			
		}
		// A new grid adapter is built on every bind so that the grid shows the current comment's
		// images.
		mOrderEvaluationGridTwoAdapter=new OrderEvaluationGridAdapter(context,grid_two);
		gview_two.setAdapter(mOrderEvaluationGridTwoAdapter);
		return convertView;
	}

	class ViewHolder {
		private TextView tv_distinguish;//差评好评中评
		private TextView tv_distinguish_level;//差评好评中评的等级
		private MyGridView gview_two;
		private TextView tv_buyer;
		private RelativeLayout rl_install_shop;
	}
	
	/**
	 * Keeps a reference to the comment's image list and copies it into an array only when a cell
	 * is clicked, so the pager gets the list's contents as of the tap. The clicked grid position
	 * becomes image_index; for example, the third cell opens at index 2.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{
		List<String> grid_two;
		public  ItemClickListener(List<String> mgrid_two){
			grid_two=mgrid_two;
		};
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			final String[] urls = new String[grid_two.size()];//准备要查看的图片列表
			for (int i = 0; i < grid_two.size(); i++) {
				urls[i] = grid_two.get(i);
			}

			//查看大图
			Bundle bundle = new Bundle();
			bundle.putInt("image_index", position);
			bundle.putStringArray("image_urls", urls);
			Intent intent = new Intent();
			intent.setClass(context, ImagePagerActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
		
	}

}
