/*
 * Binds one order's products into list rows showing image, description, price, refund status,
 * specs and quantity, plus a service block for orders whose status string is "11". getView
 * inflates item_list_order_child_list only when no view is recycled, caches its views in a
 * ViewHolder through initView, and then setData fills them from the inherited data list. The order
 * status and the parent order's position are fixed at construction and shared by every row. A tap
 * on any row's product area reports that parent position to the callback set with setCallBack, not
 * the row's own index.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.OrderList;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.google.gson.Gson;

/**
 * 单个订单商品列表适配器
 */

public class OrderListChildAdapter extends BaseListAdapter<OrderList.DataEntity.OrderListEntity.ProductsEntity> {
    Context mContext;
    /**
     * Position of the owning order in the outer list; it is passed unchanged to toDetail so the
     * receiver knows which order was tapped.
     */
    int p;
    /**
     * Must be set through setCallBack before any row is tapped, because the click handler calls it
     * directly.
     */
    OrderProductCallBack mCallBack;
    private String orderStatus;

    public void setCallBack(OrderProductCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * Receives taps on a product row; the int is the parent order position given to the
     * constructor, the same for every row of this adapter.
     */
    public interface OrderProductCallBack {
        void toDetail(int p);
    }

    /**
     * Used only to convert the fc_service value into a typed FcService in setData.
     */
    private Gson gson;

    public OrderListChildAdapter(Context context, String orderStatus, int position) {
        super();
        mContext = context;
        this.orderStatus = orderStatus;
        p = position;
        gson = new Gson();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_order_child_list, null);
            viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setData(viewHolder, position);
        return convertView;
    }

    private void initView(View view, ViewHolder viewHolder) {
        viewHolder.rl_product_detail = (RelativeLayout) view.findViewById(R.id.rl_product_detail);
        viewHolder.img_shop_logo = (ImageView) view.findViewById(R.id.img_shop_logo);
        viewHolder.txt_goods_name = (TextView) view.findViewById(R.id.txt_goods_name);
        viewHolder.txt_goods_params = (TextView) view.findViewById(R.id.txt_goods_params);
        viewHolder.tv_product_count = (TextView) view.findViewById(R.id.tv_product_count);
        viewHolder.txt_order_price = (TextView) view.findViewById(R.id.txt_order_price);
        viewHolder.txt_goods_refund_status = (TextView) view.findViewById(R.id.txt_goods_refund_status);
        viewHolder.ll_install_detail = (LinearLayout) view.findViewById(R.id.ll_install_detail);
        viewHolder.ll_list_item_container = (LinearLayout) view.findViewById(R.id.ll_list_item_container);
        viewHolder.img_install_shop_logo = (ImageView) view.findViewById(R.id.img_install_shop_logo);
        viewHolder.txt_install_name = (TextView) view.findViewById(R.id.txt_install_name);
        viewHolder.txt_install_params = (TextView) view.findViewById(R.id.txt_install_params);
        viewHolder.txt_order_install_price = (TextView) view.findViewById(R.id.txt_order_install_price);
    }

    private void setData(ViewHolder viewHolder, final int position) {
        OrderList.DataEntity.OrderListEntity.ProductsEntity bean = data.get(position);
        BridevioImageLoader.getLoaer(mContext).displayImage(bean.getProduct_img(), viewHolder.img_shop_logo);
        viewHolder.txt_goods_name.setText(bean.getProduct_desc());
        viewHolder.txt_order_price.setText("￥" + bean.getProduct_price());
        viewHolder.txt_goods_refund_status.setText(bean.getRefund_status());
        String spec = "";
        // Spec entries are joined with no separator, and each comma is then replaced by a slash,
        // so entries "a,b" and "c" show as "a/bc".
        for (int i = 0; i < bean.getSpec().size(); i++) {
            spec += bean.getSpec().get(i);
        }
        // An empty spec clears the text so a recycled row does not keep an earlier product's spec;
        // the quantity is shown in both branches.
        if (!TextUtils.isEmpty(spec)) {
            spec = spec.replace(",", "/");
            viewHolder.txt_goods_params.setText(Html.fromHtml("<font color='#999999'>产品规格：</font><font>" + spec + "</font>"));
            viewHolder.tv_product_count.setText("数量: " + bean.getProduct_amt());
        } else {
            viewHolder.txt_goods_params.setText("");
            viewHolder.tv_product_count.setText("数量: " + bean.getProduct_amt());
        }
        // The block is shown only when the status is "11" and the service value's string form is
        // neither "[]" nor empty, so an empty array from the server hides it.
        if ("11".equals(orderStatus) && !"[]".equals(bean.getFc_service().toString()) && !TextUtils.isEmpty(bean.getFc_service().toString())) {
            // Serializing the value and parsing it back with Gson rebuilds it as an FcService, so
            // its typed getters can be used below.
            String fc_json = gson.toJson(bean.getFc_service());
            OrderList.DataEntity.OrderListEntity.ProductsEntity.FcService fcService = gson.fromJson(fc_json, OrderList.DataEntity.OrderListEntity.ProductsEntity.FcService.class);

            viewHolder.ll_install_detail.setVisibility(View.VISIBLE);
            viewHolder.txt_install_name.setText(Html.fromHtml("<font>由</font><font color='#FF6D0B'>" + fcService.getStore_name() + "</font><font>提供服务</font>"));
            viewHolder.txt_order_install_price.setText("￥" + fcService.getService_order_total());
            viewHolder.txt_install_params.setText("x" + fcService.getAmount());
        } else {
            // Hiding the block in this branch matters because a recycled row may have made it
            // visible for an earlier product.
            viewHolder.ll_install_detail.setVisibility(View.GONE);
        }
        // A new listener replaces the earlier one on each bind.
        viewHolder.rl_product_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.toDetail(p);
            }
        });
    }


    /**
     * Holds the views found once in initView, so later binds of a recycled row skip findViewById.
     */
    private class ViewHolder {
        RelativeLayout rl_product_detail;
        /**
         * 产品信息
         */
        ImageView img_shop_logo;
        TextView txt_goods_name;
        TextView txt_goods_params;
        TextView tv_product_count;
        TextView txt_order_price;
        TextView txt_goods_refund_status;

        /**
         * 安装信息
         */
        LinearLayout ll_install_detail;
        LinearLayout ll_list_item_container;
        ImageView img_install_shop_logo;
        TextView txt_install_name;
        TextView txt_install_params;
        TextView txt_order_install_price;
    }
}
