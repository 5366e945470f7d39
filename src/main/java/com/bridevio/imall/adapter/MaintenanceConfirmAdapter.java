/*
 * Renders each maintenance item as a list row and passes taps back to the host as row positions.
 * getView reads the item at the given position from the inherited data list, reuses a cached
 * ViewHolder when Android hands back a recycled row, and fills either the product block or the "no
 * product" block depending on isHasProduct. Five click listeners each forward the position to a
 * different method of the Callback interface. The callback is stored by setCallBack, which the
 * host must call before any row is tapped.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.MaintenanceConfirm;
import com.bridevio.imall.imageloader.BridevioImageLoader;

import java.text.DecimalFormat;

public class MaintenanceConfirmAdapter extends BaseListAdapter<MaintenanceConfirm> {

    Context mContext;

    public MaintenanceConfirmAdapter(Context context) {
        mContext = context;
    }

    /**
     * Every click listener dereferences this field, so it has to be assigned through setCallBack
     * before the list is shown and tapped.
     */
    Callback mCallback;

    public void setCallBack(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered; its looked-up child views
        // are kept in the tag so later calls skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_maintenance_confirm, null);
            holder = new ViewHolder();
            holder.tv_maintain_name = (TextView) convertView.findViewById(R.id.tv_maintain_name);
            holder.tv_update = (TextView) convertView.findViewById(R.id.tv_update);
            holder.tv_product_desc = (TextView) convertView.findViewById(R.id.tv_product_desc);
            holder.tv_product_amt = (TextView) convertView.findViewById(R.id.tv_product_amt);
            holder.tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);
            holder.tv_store = (TextView) convertView.findViewById(R.id.tv_store);
            holder.img_product = (ImageView) convertView.findViewById(R.id.img_product);
            holder.img_maintenance = (ImageView) convertView.findViewById(R.id.img_maintenance);
            holder.btn_update = (Button) convertView.findViewById(R.id.btn_update);
            holder.btn_buy = (Button) convertView.findViewById(R.id.btn_buy);
            holder.layout_product = (LinearLayout) convertView.findViewById(R.id.layout_product);
            holder.rl_none = (RelativeLayout) convertView.findViewById(R.id.rl_none);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The name text and maintenance icon are set for every row, whether or not it has a
        // product.
        holder.tv_maintain_name.setText(data.get(position).getMaintain_item_name());
        BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getMaintain_project_icon(), holder.img_maintenance);
        // Rows with a product show the product layout and the update text and hide rl_none; the
        // else branch does the reverse, so a recycled row never keeps the other state's
        // visibility.
        if (data.get(position).isHasProduct()) {
            holder.layout_product.setVisibility(View.VISIBLE);
            holder.tv_update.setVisibility(View.VISIBLE);
            holder.rl_none.setVisibility(View.GONE);
            BridevioImageLoader.getLoaer(mContext).displayImage(data.get(position).getGoods_img(), holder.img_product);
            holder.tv_product_desc.setText(data.get(position).getGoods_name());
            // Shows the spec and quantity joined by an asterisk, e.g. spec "4L" and num 2 give
            // "4L*2".
            holder.tv_product_amt.setText(data.get(position).getSpec() + "*" + data.get(position).getGoods_num());
            // The line total is unit price times quantity: a price of "12.5" with goods_num 3
            // gives 37.5. A price string that Double.parseDouble cannot read throws
            // NumberFormatException here.
            double price = Double.parseDouble(data.get(position).getGoods_price()) * data.get(position).getGoods_num();
            // The "0.00" pattern always prints two decimals, so 37.5 is shown as "￥37.50"; the
            // decimal separator comes from the default locale's format symbols.
            DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
            dt.applyPattern("0.00");
            holder.tv_product_price.setText("￥" + dt.format(price).toString());
            holder.tv_store.setText("此商品由" + data.get(position).getShop_name() + "提供");
        } else {
            holder.layout_product.setVisibility(View.GONE);
            holder.tv_update.setVisibility(View.GONE);
            holder.rl_none.setVisibility(View.VISIBLE);
        }

        // Listeners are attached again on every call so that a recycled row reports its current
        // position rather than the one it was first built for.
        holder.tv_maintain_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.tip(position);
            }
        });
        holder.tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.update(position);
            }
        });
        holder.btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.change(position);
            }
        });
        holder.btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.buy(position);
            }
        });
        holder.img_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.toDdtail(position);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views in the convertView tag; the fields are filled once, when the
     * row is inflated.
     */
    private class ViewHolder {
        ImageView img_product;
        ImageView img_maintenance;
        TextView tv_maintain_name;
        TextView tv_update;
        TextView tv_product_desc;
        TextView tv_product_amt;
        TextView tv_product_price;
        TextView tv_store;
        Button btn_update, btn_buy;
        LinearLayout layout_product;
        RelativeLayout rl_none;
    }

    /**
     * Each method receives the adapter position of the tapped row: tip comes from the name text,
     * update from tv_update, change from btn_update, buy from btn_buy, and toDdtail from the
     * product image.
     */
    public interface Callback {
        void tip(int position);

        void update(int position);

        void buy(int position);

        void change(int position);

        void toDdtail(int position);
    }


}
