/*
 * Binds OrderProduct items into rows showing description, spec, quantity, current and
 * struck-through original price, product image, an optional refund button and an optional service
 * block. getView inflates item_order_product only when no view is recycled, caching the views and
 * the refund button's original text colors in a ViewHolder, then rebinds every field from data.
 * The isRefund flag set after construction is read on each bind, so it affects rows drawn after
 * the call. Taps go to the MyOrderProductCallBack passed to the constructor: refund for the
 * button, and toDetail for the product area only when isDetail is true.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.OrderProduct;
import com.bridevio.imall.imageloader.BridevioImageLoader;

public class OrderProductAdapter extends BaseListAdapter<OrderProduct> {

    Context context;
    MyOrderProductCallBack mCallBack;
    /**
     * isRefund hides the spec line; isDetail decides whether the product area gets a click
     * listener.
     */
    boolean isRefund, isDetail;
    int status;

    public OrderProductAdapter(Context context, boolean isDetail, MyOrderProductCallBack mCallBack) {
        this.context = context;
        this.mCallBack = mCallBack;
        this.isDetail = isDetail;
    }

    /**
     * Takes effect on the next getView call, so rows already on screen change only after the list
     * redraws them.
     */
    public void isRefund(boolean isRefund) {
        this.isRefund = isRefund;
    }

    public void setStatus(int status){
        this.status = status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_product, null);
            viewHolder = new ViewHolder();
            viewHolder.rlProductInfo = (RelativeLayout) convertView.findViewById(R.id.rl_product_info);
            viewHolder.tv_product_desc = (TextView) convertView.findViewById(R.id.tv_product_desc);
            viewHolder.tv_product_amt = (TextView) convertView.findViewById(R.id.tv_product_amt);
            viewHolder.tv_product_count = (TextView) convertView.findViewById(R.id.tv_product_count);
            viewHolder.tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);
            viewHolder.tv_product_origin_price = (TextView) convertView.findViewById(R.id.tv_product_origin_price);
            viewHolder.img_product = (ImageView) convertView.findViewById(R.id.img_product);
            viewHolder.btn_return = (Button) convertView.findViewById(R.id.btn_return);
            // Captured once at inflation, before any orange color is applied, so the "99" case can
            // restore the default colors on a recycled button.
            viewHolder.btnReturnDefaultColors = viewHolder.btn_return.getTextColors();
            viewHolder.rlInstallInfo = (RelativeLayout) convertView.findViewById(R.id.rl_install_container);
            viewHolder.txtInstallShopName = (TextView) convertView.findViewById(R.id.txt_install_shop_name);
            viewHolder.txtInstallPrice = (TextView) convertView.findViewById(R.id.txt_install_price);
            viewHolder.txt_install_num = (TextView) convertView.findViewById(R.id.txt_install_num);
            viewHolder.imgInstallShop = (ImageView) convertView.findViewById(R.id.img_install_shop);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OrderProduct product = data.get(position);
        viewHolder.tv_product_desc.setText(product.getProduct_desc());
        // In refund mode the spec text is cleared and only the quantity is shown.
        if (isRefund) {
            viewHolder.tv_product_amt.setText("");
            viewHolder.tv_product_count.setText("数量: " + product.getProduct_amt());
        } else {
            viewHolder.tv_product_amt.setText(Html.fromHtml("<font color='#999999'>产品规格：</font><font>" + product.getSpec() + "</font>"));
            viewHolder.tv_product_count.setText("数量: " + product.getProduct_amt());
        }
        viewHolder.tv_product_price.setText("￥" + product.getProduct_price());
        // The original price text is cleared when the server sends none.
        if (!TextUtils.isEmpty(product.getProduct_origin_price())) {
            viewHolder.tv_product_origin_price.setText("￥" + product.getProduct_origin_price());
        } else {
            viewHolder.tv_product_origin_price.setText("");
        }
        // ORing the flag keeps the paint's existing flags and changes nothing when repeated on a
        // recycled view.
        viewHolder.tv_product_origin_price.getPaint().setFlags(viewHolder.tv_product_origin_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        viewHolder.btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.refund(position);
            }
        });
        // The button is visible only when refund_btn_show is exactly "1"; an empty or any other
        // value hides it.
        if (!TextUtils.isEmpty(product.getRefund_btn_show()) && product.getRefund_btn_show().equals("1")) {
            viewHolder.btn_return.setVisibility(View.VISIBLE);
            // Refund code "99" shows the fixed label "退款" in the default colors; any other code
            // shows the server's refund status text in orange.
            if ("99".equals(product.getRefund_code())) {
                viewHolder.btn_return.setText("退款");
                viewHolder.btn_return.setTextColor(viewHolder.btnReturnDefaultColors);
            } else {
                viewHolder.btn_return.setText(product.getRefund_status());
                viewHolder.btn_return.setTextColor(context.getResources().getColor(R.color.orange));
            }

        } else {
            viewHolder.btn_return.setVisibility(View.GONE);
        }
        // A null image clears the drawable so a recycled row does not show the previous product's
        // picture.
        if (product.getProduct_img() != null) {
            BridevioImageLoader.getLoaer(context).displayImage(product.getProduct_img(),
                    viewHolder.img_product);
        } else {
            viewHolder.img_product.setImageDrawable(null);
        }
        // With isDetail false no listener is set; since isDetail is fixed for the adapter, no
        // recycled row carries a detail listener from this adapter.
        if (isDetail) {
            viewHolder.rlProductInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBack.toDetail(position);
                }
            });
        }
        // The service block takes store name, price and service count from the product itself.
        if (product.isHasStore()) {
            viewHolder.rlInstallInfo.setVisibility(View.VISIBLE);
            viewHolder.txtInstallShopName.setText(Html.fromHtml("<font>由</font><font color='#F4A460'>" + product.getStore_name() + "</font><font>提供服务</font>"));
            viewHolder.txtInstallPrice.setText("¥" + product.getPrice());
            viewHolder.txt_install_num.setText("x" + product.getService_num());
        } else {
            viewHolder.rlInstallInfo.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Both methods receive the row's index in data.
     */
    public interface MyOrderProductCallBack {
        void toDetail(int position);

        void refund(int position);
    }

    private class ViewHolder {
        RelativeLayout rlProductInfo;
        TextView tv_product_desc;
        TextView tv_product_amt;
        TextView tv_product_count;
        TextView tv_product_price;
        TextView tv_product_origin_price;
        ImageView img_product;
        Button btn_return;
        ColorStateList btnReturnDefaultColors;
        RelativeLayout rlInstallInfo;
        ImageView imgInstallShop;
        TextView txtInstallShopName, txt_install_num;
        TextView txtInstallPrice;

    }
}
