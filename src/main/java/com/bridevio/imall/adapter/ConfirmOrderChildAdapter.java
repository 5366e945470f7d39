/*
 * Binds each ShoppingCartChild from the inherited data list to an order line: product name, spec
 * with a gray label, quantity, current price, an optional struck-through original price, image,
 * and the install service's seller, name, price and count. The install block is shown only for
 * entries whose isHasShop is true. The context passed in is used only for the image loader.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.ShoppingCartChild;
import com.bridevio.imall.imageloader.BridevioImageLoader;

public class ConfirmOrderChildAdapter extends BaseListAdapter<ShoppingCartChild> {
    Context mContext;

    public ConfirmOrderChildAdapter(Context context)
    {
        mContext =context;
    }
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.item_confirm_order_child, null);
            holder = new ViewHolder();
            holder.tv_product_content = (TextView) v.findViewById(R.id.tv_product);
            holder.tv_product_spec = (TextView) v.findViewById(R.id.tv_product_spec);
            holder.tv_product_num = (TextView) v.findViewById(R.id.tv_product_num);
            holder.tv_install_shop = (TextView) v.findViewById(R.id.tv_install_shop);
            holder.tv_install_price = (TextView) v.findViewById(R.id.tv_install_price);
            holder.rl_install_shop = (RelativeLayout) v.findViewById(R.id.rl_install_shop);
            holder.img_product = (ImageView) v.findViewById(R.id.img_product);
            holder.img_shop  = (ImageView) v.findViewById(R.id.img_shop);
            holder.tv_product_count = (TextView) v.findViewById(R.id.tv_product_count);
            holder.tv_product_origin_price = (TextView) v.findViewById(R.id.tv_product_origin_price);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.tv_product_content.setText(data.get(position).getGood_name());
        holder.tv_product_spec.setText(Html.fromHtml("<font color='#999999'>"+"产品规格："+"</font>"+"<font>"+data.get(position).getSpec()+"</font>"));
        // Label and value are concatenated, so an amount of 3 gives "数量: 3".
        holder.tv_product_count.setText("数量: "+data.get(position).getGood_amount());
        // With an empty original price, the text of this view is cleared on this bind.
        if (!TextUtils.isEmpty( data.get(position).getOrigin_price()))
        {
            // OR-ing in the strike-through bit keeps the paint's other flags. The bit stays on
            // this view's paint when the row is recycled, which has no visible effect when the
            // text is then cleared.
            holder.tv_product_origin_price.getPaint().setFlags(holder.tv_product_origin_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_product_origin_price.setText("￥"+data.get(position).getOrigin_price());
        }
        else
        {
            holder.tv_product_origin_price.setText("");
        }
        // Prices are shown as delivered, with a fullwidth yen sign in front; nothing is formatted
        // or computed here.
        holder.tv_product_num.setText("￥"+data.get(position).getGood_price());
        // The seller name is coloured #FF6600 between the fixed 由 and 提供 texts, followed by the
        // service name.
        holder.tv_install_shop.setText(Html.fromHtml("<font>由</font>"+"<font color='#FF6600'>"+data.get(position).getService_seller_name()+"</font>"+"<font>提供</font>"+"<font>"+data.get(position).getService_name()+"</font>"));
        // Shows the unit price and the count, not a total: a price of 20 and a count of 2 give
        // "￥20×2".
        holder.tv_install_price.setText("￥"+ data.get(position).getService_price()+"×"+data.get(position).getService_num());

        BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getGood_img(),holder.img_product);

        /*
            判断是否有安装产品
         */
        if(data.get(position).isHasShop()){
            // Both branches set visibility, so a recycled row does not keep the previous item's
            // install block.
            holder.rl_install_shop.setVisibility(View.VISIBLE);
        }else{
            holder.rl_install_shop.setVisibility(View.GONE);
        }

        return v;
    }

    private class ViewHolder {
        TextView tv_product_content, tv_product_spec,tv_product_count,tv_product_origin_price,tv_product_num , tv_install_shop, tv_install_price;
        RelativeLayout rl_install_shop;
        ImageView img_product,img_shop;

    }
}
