/*
 * Binds a list of MyCart records to rows of the item_my_cart layout and passes each row's select,
 * delete and update taps to a MyCartCallBack, identified by row position. Views are reused through
 * a ViewHolder kept in the row's tag, so every bind must reset the text, the button state and the
 * listeners on the holder's views. The adapter only reports taps; acting on them and refreshing
 * the data is left to whoever implements the callback.
 */
package com.bridevio.imall.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.MyCart;

public class MyCartAdapter extends BaseListAdapter<MyCart> {

    /**
     * Receiver for every row action; it is set once in the constructor and dereferenced inside
     * each click listener, so a null callback only fails when a row is tapped.
     */
    MyCartCallBack callBack;

    /**
     * 我的爱车列表
     */
    public MyCartAdapter(MyCartCallBack callBack){
        super();
        this.callBack = callBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child lookups are cached once; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_cart, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_cart_no);
            holder.tv_cart_brand = (TextView) convertView.findViewById(R.id.tv_cart_brand);
            holder.tv_cart_framenum = (TextView) convertView.findViewById(R.id.tv_cart_framenum);
            holder.tv_cart_enginenum = (TextView) convertView.findViewById(R.id.tv_cart_enginenum);
            holder.btn_select = (Button) convertView.findViewById(R.id.btn_select);
            holder.layout_del = (LinearLayout) convertView.findViewById(R.id.layout_del);
            holder.layout_update = (LinearLayout) convertView.findViewById(R.id.layout_update);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyCart cart = data.get(position);
        // Plain string concatenation with no separator, so a short code "A" and a number "12345"
        // show as "A12345", and a null field prints as "null".
        holder.tv_title.setText(cart.getCars_short() + cart.getCars_num());
        holder.tv_cart_brand.setText(cart.getCars_brand() + " " + cart.getCars_born());
        holder.tv_cart_framenum.setText(cart.getCars_framenum());
        holder.tv_cart_enginenum.setText(cart.getCars_enginenum());

        // Only the exact string "1" marks the default car: its button gets the pressed drawable
        // and is made unclickable, while any other value, null included, gets the normal drawable
        // and a listener that reports this position.
        if("1".equals(cart.getIsdefault())){
            holder.btn_select.setBackgroundResource(R.drawable.select_pre);
            holder.btn_select.setClickable(false);
        }else{
            holder.btn_select.setBackgroundResource(R.drawable.select_nol);
            holder.btn_select.setClickable(true);
            holder.btn_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.setDefault(position);
                }
            });
        }

        // Listeners are replaced on every bind, so a recycled row reports the position it
        // currently shows rather than the one it was first bound to.
        holder.layout_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.delCar(position);
            }
        });

        holder.layout_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.updateCar(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tv_title;
        TextView tv_cart_brand;
        TextView tv_cart_framenum;
        TextView tv_cart_enginenum;
        Button btn_select;
        LinearLayout layout_del;
        LinearLayout layout_update;
    }

    /**
     * 逻辑处理接口类
     */
    public interface MyCartCallBack{
        void setDefault(int position);
        void delCar(int position);
        void updateCar(int position);
    }
}
