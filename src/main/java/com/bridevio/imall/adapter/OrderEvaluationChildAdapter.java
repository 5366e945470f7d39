/*
 * Binds each comment on an ordered product to a row with a rating or seller-reply label, the
 * comment text and up to five thumbnails. getView reads the row's entry from the inherited data
 * list and reuses widgets cached in a ViewHolder tag. It picks the label and icon from buyer_id
 * and comment_level, then fills the thumbnail slots. Tapping a thumbnail opens ImagePagerActivity
 * with the comment's full URL array and the tapped index.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.home.ImagePagerActivity;
import com.bridevio.imall.bean.OrderEvaluation;
import com.bridevio.imall.imageloader.BridevioImageLoader;

public class OrderEvaluationChildAdapter extends BaseListAdapter<OrderEvaluation.DataEntity.ProductEntity.CommentListEntity> {
	/**
	 * Used for resources, the image loader and starting the pager activity. The intent adds no
	 * new-task flag, so this context must be one that can start an activity.
	 */
	Context mContext;
	/**
	 * Only the context is stored here; the rows come from the base class's data list and inflater.
	 */
	public OrderEvaluationChildAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means the list has no row to recycle. In that case the layout is
		// inflated once and its widgets are cached in a ViewHolder tag, so recycled rows skip
		// searching the view tree.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_evaluation_child,null);
			holder = new ViewHolder();
			holder.tv_eva = (TextView)convertView.findViewById(R.id.tv_eva);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			holder.img_tag1 = (ImageView) convertView.findViewById(R.id.img_tag1);
			holder.img_tag2 = (ImageView) convertView.findViewById(R.id.img_tag2);
			holder.img_tag3 = (ImageView) convertView.findViewById(R.id.img_tag3);
			holder.img_tag4 = (ImageView) convertView.findViewById(R.id.img_tag4);
			holder.img_tag5 = (ImageView) convertView.findViewById(R.id.img_tag5);
			holder.layout_img = (LinearLayout) convertView.findViewById(R.id.layout_img);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The name is set first as a fallback. Every branch below overwrites it, except a buyer
		// comment whose level is not 1, 2 or 3, which keeps the name.
		holder.tv_eva.setText(data.get(position).getName());
		holder.tv_content.setText(data.get(position).getComment_detail());
        if(data.get(position).getBuyer_id()!=null){//如果buyer_id 不为空，则按评论显示
			if(1 ==data.get(position).getComment_level()){//1-差评，2-中评,3-好评
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.chaping);
				// Bounds are set to the drawable's minimum size because setCompoundDrawables,
				// unlike its WithIntrinsicBounds variant, uses the bounds already on the drawable.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tv_eva.setCompoundDrawables(drawable, null, null, null);
				holder.tv_eva.setText("差评");
	
			}else if(2 ==data.get(position).getComment_level()){//1-差评，2-中评,3-好评
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.zhongping);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tv_eva.setCompoundDrawables(drawable, null, null, null);
				holder.tv_eva.setText("中评");
	
			}else if(3 ==data.get(position).getComment_level()){//1-差评，2-中评,3-好评
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.haoping);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tv_eva.setCompoundDrawables(drawable, null, null, null);
				holder.tv_eva.setText("好评");
	
			}

		}else{//显示卖家回复
			// A null buyer_id marks the entry as the seller's reply, so it gets the shop icon
			// instead of a rating.
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_shop);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tv_eva.setCompoundDrawables(drawable, null, null, null);
			holder.tv_eva.setText("卖家回复");

		}
		// The URLs are copied into one final array per bind, which every slot's click listener
		// shares. For example, three images give an array of length 3, and slots 1 to 3 open the
		// pager at indexes 0, 1 and 2.
		final String[] urls = new String[data.get(position).getImg().size()];//准备要查看的图片列表
		for (int i = 0; i < data.get(position).getImg().size(); i++) {
			urls[i] = data.get(position).getImg().get(i);
		}
		if(data.get(position).getImg().size()>0){

			holder.layout_img.setVisibility(View.VISIBLE);
			// All five slots are hidden first because a recycled row may still show thumbnails
			// from an earlier comment. Only slots that get an image are made visible again below.
			holder.img_tag1.setVisibility(View.GONE);
			holder.img_tag2.setVisibility(View.GONE);
			holder.img_tag3.setVisibility(View.GONE);
			holder.img_tag4.setVisibility(View.GONE);
			holder.img_tag5.setVisibility(View.GONE);
            // Loop index i maps to slot i+1. Each case loads image i, shows that slot and sets a
            // listener whose fixed image_index equals i.
            for(int i=0;i<data.get(position).getImg().size();i++){
				switch (i) {
					case 0:
						BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg().get(0).toString(), holder.img_tag1);
						holder.img_tag1.setVisibility(View.VISIBLE);
						// A fresh listener is set on every bind, replacing the one a recycled row
						// carried, so a tap opens this comment's images.
						holder.img_tag1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								//查看大图
								Bundle bundle = new Bundle();
								bundle.putInt("image_index", 0);
								bundle.putStringArray("image_urls", urls);
								Intent intent = new Intent();
								intent.setClass(mContext, ImagePagerActivity.class);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							}
						});

						break;
					case 1:
						BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg().get(1).toString(), holder.img_tag2);
						holder.img_tag2.setVisibility(View.VISIBLE);
						holder.img_tag2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								//查看大图
								Bundle bundle = new Bundle();
								bundle.putInt("image_index", 1);
								bundle.putStringArray("image_urls", urls);
								Intent intent = new Intent();
								intent.setClass(mContext, ImagePagerActivity.class);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							}
						});
						break;
					case 2:
						BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg().get(2).toString(), holder.img_tag3);
						holder.img_tag3.setVisibility(View.VISIBLE);
						holder.img_tag3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								//查看大图
								Bundle bundle = new Bundle();
								bundle.putInt("image_index", 2);
								bundle.putStringArray("image_urls", urls);
								Intent intent = new Intent();
								intent.setClass(mContext, ImagePagerActivity.class);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							}
						});
						break;
					case 3:
						BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg().get(3).toString(), holder.img_tag4);
						holder.img_tag4.setVisibility(View.VISIBLE);
						holder.img_tag4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								//查看大图
								Bundle bundle = new Bundle();
								bundle.putInt("image_index", 3);
								bundle.putStringArray("image_urls", urls);
								Intent intent = new Intent();
								intent.setClass(mContext, ImagePagerActivity.class);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							}
						});
						break;
					case 4:
						BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getImg().get(4).toString(), holder.img_tag5);
						holder.img_tag5.setVisibility(View.VISIBLE);
						holder.img_tag5.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								//查看大图
								Bundle bundle = new Bundle();
								bundle.putInt("image_index", 4);
								bundle.putStringArray("image_urls", urls);
								Intent intent = new Intent();
								intent.setClass(mContext, ImagePagerActivity.class);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							}
						});
						break;

					default:
						// Only five slots; later images stay reachable through the pager.
						break;
				}

			}
		}else{
			// A comment with no images hides the whole strip and leaves the slot visibilities
			// untouched.
			holder.layout_img.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row widgets found at inflation, so rebinding a recycled row needs no findViewById
	 * calls.
	 */
	private class ViewHolder {
		private TextView tv_eva;//评价
		private TextView tv_content;//内容
		private ImageView img_tag1,img_tag2,img_tag3,img_tag4,img_tag5;//评论图片
		private LinearLayout layout_img;
	}
}
