/*
 * Binds each shopping-cart group to one confirm-order card. getView recomputes the group's item
 * count and payable total from its products, its selected delivery option and its coupon amount,
 * fills the card's text fields, then hands the product list to a fresh ConfirmOrderChildAdapter on
 * the nested list. Card actions (delivery option, consignee, coupon, invoice, memo text) are not
 * handled here; they are forwarded through Callback with the group's position, so setCallBack must
 * be called before any row can be clicked or typed into. Row views are recycled through
 * ViewHolder, so every bind resets the listeners and texts an earlier group may have set.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.ShoppingCartGroup;
import com.bridevio.imall.view.MyListView;

import java.text.DecimalFormat;

public class ConfirmOrderGroupAdapter extends BaseListAdapter<ShoppingCartGroup> {


    /**
     * Passed to each ConfirmOrderChildAdapter created in getView.
     */
    Context mContext;
    /**
     * Replaced on every getView call, so it holds only the adapter of the most recently bound
     * group.
     */
    ConfirmOrderChildAdapter adapter;

    public ConfirmOrderGroupAdapter(Context context) {

        mContext = context;
    }

    /**
     * Caches one recycled row's views plus the memo watcher currently attached to it, so a later
     * bind can detach that watcher.
     */
    private class ViewHolder {

        TextView tv_name, tv_moblie, tv_address, tv_type, tv_price, tv_store, tv_amount, tv_invoice, tv_code,
                tv_coupon, tv_coupon_num, tv_install_shop;
        MyListView lv_product;
        EditText et_memo;
        RelativeLayout rl_consignee, couponLayout, rl_invoice;
        LinearLayout layout_address;
        /**
         * The watcher added by the last bind of this row, kept so it can be removed before a new
         * one is added.
         */
        TextWatcher memoWatcher;

    }

    /**
     * Receives the card's actions; every method gets the position of the group whose card raised
     * it.
     */
    public interface Callback {
        public void select(int position);

        public void updateConsignee(int position);

        public void selectCoupon(int position);

        public void getInvoice(int position);

        /**
         * Called on each memo edit with the full current text, not just the change.
         */
        public void setMsg(int position, String msg);
    }

    /**
     * Must be set through setCallBack before rows are used, since every listener below calls it
     * with no null check.
     */
    Callback mCallback;

    public void setCallBack(Callback callBack) {
        mCallback = callBack;
    }

    /**
     * 展现购物车数据的item
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row inflates the layout and looks up its views once; a recycled row reuses the
        // holder stored in its tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_confirm_order_group,
                    null);
            holder = new ViewHolder();
            holder.tv_install_shop = (TextView) convertView
                    .findViewById(R.id.tv_install_shop);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.tv_moblie = (TextView) convertView
                    .findViewById(R.id.tv_moblie);
            holder.tv_address = (TextView) convertView
                    .findViewById(R.id.tv_address);
            holder.tv_store = (TextView) convertView
                    .findViewById(R.id.tv_store);
            holder.tv_type = (TextView) convertView
                    .findViewById(R.id.tv_type);
            holder.tv_invoice = (TextView) convertView
                    .findViewById(R.id.tv_invoice);
            holder.tv_amount = (TextView) convertView
                    .findViewById(R.id.tv_amount);
            holder.tv_price = (TextView) convertView
                    .findViewById(R.id.tv_price);
            holder.tv_code = (TextView) convertView
                    .findViewById(R.id.tv_code);
            holder.tv_coupon = (TextView) convertView
                    .findViewById(R.id.tv_coupon);
            holder.tv_coupon_num = (TextView) convertView
                    .findViewById(R.id.tv_coupon_num);
            holder.layout_address = (LinearLayout) convertView
                    .findViewById(R.id.layout_address);
            holder.lv_product = (MyListView) convertView
                    .findViewById(R.id.lv_product);
            holder.et_memo = (EditText) convertView
                    .findViewById(R.id.et_memo);
            holder.rl_consignee = (RelativeLayout) convertView
                    .findViewById(R.id.rl_consignee);
            holder.couponLayout = (RelativeLayout) convertView
                    .findViewById(R.id.coupon_layout);
            holder.rl_invoice = (RelativeLayout) convertView
                    .findViewById(R.id.rl_invoice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        double price = 0;
        int num = 0;
        // The selected delivery option's id string is stored as the group's express price. With
        // several selected the last one wins, with none selected the earlier value stays, and a
        // missing list means a charge of "0".
        if (data.get(position).getExpress() != null) {
            for (int i = 0; i < data.get(position).getExpress().size(); i++) {
                if (data.get(position).getExpress().get(i).isSelected()) {
                    data.get(position).setExpress_price(
                            data.get(position).getExpress().get(i).getId());
                }
            }
        } else {
            data.get(position).setExpress_price("0");
        }
        // Sums quantities and line totals; the amount, price and service strings must parse as
        // numbers, otherwise valueOf throws NumberFormatException.
        for (int i = 0; i < data.get(position).getProducts().size(); i++) {
            num += Integer.valueOf((data.get(position).getProducts().get(i)
                    .getGood_amount()));
            // Products with an install shop also add their service fee, e.g. 2 × 49.50 = 99 plus
            // 10.00 × 1 = 10 gives 109.
            if (data.get(position).getProducts().get(i).isHasShop()) {
                double goodsTotal = Integer.valueOf(data.get(position)
                        .getProducts().get(i).getGood_amount())
                        * Double.valueOf(data.get(position).getProducts()
                        .get(i).getGood_price());
                double serviceToatl = Double.valueOf(data.get(position)
                        .getProducts().get(i).getService_price())
                        * Integer.valueOf(data.get(position).getProducts()
                        .get(i).getService_num());
                price += (goodsTotal + serviceToatl);
            } else {
                int goodsNum = Integer.valueOf(data.get(position).getProducts()
                        .get(i).getGood_amount());
                double single = Double.valueOf(data.get(position)
                        .getProducts().get(i).getGood_price());
                price += goodsNum * single;
            }
        }
        // Continuing the example, an express price of "8" and a coupon of "20" give 109 + 8 − 20 =
        // 97, printed below as ￥97.00.
        price += Double.valueOf(data.get(position).getExpress_price());
        price -= Double.valueOf(data.get(position).getCoupons_price());
        // Reads the first product's service seller name, so the group must hold at least one
        // product by this point.
        holder.tv_code.setText(Html
                .fromHtml("<font>安装商品将由</font><font color='#e60014'>"
                        + data.get(position).getProducts().get(0).getService_seller_name() + "</font>"
                        + "<font>代收，凭短信服务码到门店验货及享受安装服务。</font>"));
        holder.tv_amount.setText("共" + num + "件商品" + " 共计:");
        // Pattern 0.00 always prints two decimals, e.g. 97 → 97.00 and 0.5 → 0.50.
        DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
        dt.applyPattern("0.00");
        holder.tv_price.setText("￥" + dt.format(price).toString());
        holder.tv_store.setText(data.get(position).getShop_name());
        if (data.get(position).getCoupons_num() > 0) {
            holder.tv_coupon_num.setText(data.get(position).getCoupons_num()
                    + "张可用");
        } else {
            holder.tv_coupon_num.setText("暂无可用");
        }
        // Only the exact string "0" counts as no coupon applied; any other value is parsed as a
        // float and shown as the amount deducted.
        if (!"0".equals(data.get(position).getCoupons_price())) {
            holder.tv_coupon.setText("已抵用¥"
                    + dt.format(
                    Float.valueOf(data.get(position).getCoupons_price()))
                    .toString());
        } else {
            holder.tv_coupon.setText("未选择");
        }
        // 其实只有一个安装店
        if (data.get(position).getProducts().size() > 0) {
            // The address block follows the first product only; when that product has no install
            // shop the block is hidden.
            if (data.get(position).getProducts().get(0).isHasShop()) {
                holder.layout_address.setVisibility(View.VISIBLE);
                holder.tv_install_shop.setText(data.get(position).getProducts()
                        .get(0).getService_seller_name());
                holder.tv_name.setText(data.get(position).getName());
                holder.tv_moblie.setText(data.get(position).getMoblie());
                holder.tv_address.setText("代收地址:"
                        + data.get(position).getProducts().get(0)
                        .getSstore_address());
            } else {
                holder.layout_address.setVisibility(View.GONE);
            }
        }
        // The label shows the selected option's name with its id after ¥. The listener is set only
        // when options exist and is removed otherwise, because a recycled row would keep the
        // previous group's listener.
        if (data.get(position).getExpress() != null && data.get(position).getExpress().size() > 0) {
            for (int i = 0; i < data.get(position).getExpress().size(); i++) {
                if (data.get(position).getExpress().get(i).isSelected()) {
                    holder.tv_type.setText(data.get(position).getExpress().get(i)
                            .getName()
                            + "¥"
                            + data.get(position).getExpress().get(i).getId());
                }
            }
            holder.tv_type.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mCallback.select(position);
                }
            });
        } else {
            holder.tv_type.setText("");
            holder.tv_type.setOnClickListener(null);
        }

        // Invoicing is offered if any product supports it. The text comes from the last supporting
        // product's invoice message, and an empty message is shown as no invoice.
        boolean isSupport = false;
        String temp = null;
        for (int i = 0; i < data.get(position).getProducts().size(); i++) {
            if (data.get(position).getProducts().get(i).isSupportInvoice()) {
                isSupport = true;
                temp = data.get(position).getProducts().get(i).getInvoice_msg();
            }
        }
        if (isSupport) {
            if (TextUtils.isEmpty(temp)) {
                holder.tv_invoice.setText("不开发票");
            } else {
                holder.tv_invoice.setText(temp);
            }

            holder.rl_invoice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mCallback.getInvoice(position);
                }
            });
        } else {
            holder.tv_invoice.setText("暂不支持开发票");
            holder.rl_invoice.setOnClickListener(null);
        }
        // The old watcher must be removed first. Otherwise a recycled EditText would keep
        // reporting edits under the position of the group it showed before, and each bind would
        // stack another watcher.
        if (holder.memoWatcher != null) {
            holder.et_memo.removeTextChangedListener(holder.memoWatcher);
        }
        holder.memoWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int start,
                                      int before, int count) {
                // position is the final parameter captured at this bind, so edits go to the group
                // currently shown.
                mCallback.setMsg(position, arg0.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        };
        holder.et_memo.addTextChangedListener(holder.memoWatcher);
        holder.rl_consignee.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mCallback.updateConsignee(position);
            }
        });
        // The coupon row is clickable only when the group has usable coupons; otherwise its
        // listener is cleared for recycled rows.
        if (data.get(position).getCoupons_num() > 0) {
            holder.couponLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mCallback.selectCoupon(position);

                }
            });
        } else {
            holder.couponLayout.setOnClickListener(null);
        }
        // A new child adapter is built on every bind and given the inherited inflater before
        // update, then attached to the nested list with this group's products.
        adapter = new ConfirmOrderChildAdapter(mContext);
        adapter.setLayoutInflater(inflater);
        adapter.update(data.get(position).getProducts());
        holder.lv_product.setAdapter(adapter);
        return convertView;
    }

}
