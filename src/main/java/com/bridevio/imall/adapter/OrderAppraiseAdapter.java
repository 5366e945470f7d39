/*
 * Binds one product per row on an order-review screen: a rating chosen with three buttons, a
 * comment field and a grid of up to five image slots. Each ViewHolder keeps the row position it
 * currently shows, so its click listener, its image-grid callback and the comment watcher all
 * report the current row to the OrderAppraiseCallBack, not the row the view was first created for.
 * The grid's adapter shares the holder's imgsList. Every bind refills that list from the item and
 * may append a placeholder entry that the image adapter treats as an add-image slot.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.OrderAppraise;
import com.bridevio.imall.imageloader.BridevioImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderAppraiseAdapter extends BaseListAdapter<OrderAppraise> {

    private Context context;

    OrderAppraiseCallBack mCallBack;

    public OrderAppraiseAdapter(Context context, OrderAppraiseCallBack mCallBack) {
        this.context = context;
        this.mCallBack = mCallBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_appraise, null);
            // The holder's listener fields are created together with it, so they can be attached
            // as soon as the buttons are found.
            holder = new ViewHolder(position);
            holder.tv_product_desc = (TextView) convertView.findViewById(R.id.tv_product_desc);
            holder.tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);
            holder.product_img = (ImageView) convertView.findViewById(R.id.product_img);
            holder.btn_app_l = (Button) convertView.findViewById(R.id.btn_app_l);
            holder.btn_app_c = (Button) convertView.findViewById(R.id.btn_app_c);
            holder.btn_app_r = (Button) convertView.findViewById(R.id.btn_app_r);
            holder.btn_app_l.setOnClickListener(holder.clickListener);
            holder.btn_app_c.setOnClickListener(holder.clickListener);
            holder.btn_app_r.setOnClickListener(holder.clickListener);
            holder.et_product_content = (EditText) convertView.findViewById(R.id.et_product_content);
            holder.lla_all = (LinearLayout) convertView.findViewById(R.id.lla_all);
            holder.lla_all1 = (LinearLayout) convertView.findViewById(R.id.lla_all1);
            holder.layout_product = (LinearLayout) convertView.findViewById(R.id.layout_product);
            holder.lla_part = (LinearLayout) convertView.findViewById(R.id.lla_part);
            holder.gv_img_products = (GridView) convertView.findViewById(R.id.gv_img_products);

            holder.imgsList = new ArrayList<String>();
            // The image adapter keeps this same list object, so clearing and refilling imgsList on
            // later binds changes the grid after notifyDataSetChanged. productImgCallback is
            // already set here because field initializers run before the constructor body.
            holder.imgAdapter = new OrderAppraiseProductImgAdapter(context, holder.imgsList, holder.productImgCallback);
            holder.gv_img_products.setAdapter(holder.imgAdapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // a recycled holder must report the row it now shows
        holder.appraisePosition = position;
        OrderAppraise appraise = data.get(position);
        holder.tv_product_price.setText("￥" + appraise.getPrice());
        holder.tv_product_desc.setText(appraise.getDesc());
        // Watchers added by earlier binds of this view are still attached, so this setText makes
        // them report this row's stored comment back for the same position.
        holder.et_product_content.setText(appraise.getComment());
        holder.et_product_content.setHintTextColor(Color.parseColor("#c8c8c8"));
        BridevioImageLoader.getLoaer(context).displayImage(appraise.getImage(), holder.product_img);

        // getAppraise must be non-null. "3" highlights the left button, "2" the center one and "1"
        // the right one in red with white text, while the other two get the grey round background
        // and black text. Any other value leaves the buttons styled as the last bind left them.
        if (appraise.getAppraise().equals("3")) {
            holder.btn_app_l.setBackgroundColor(context.getResources().getColor(R.color.red));
            holder.btn_app_c.setBackgroundResource(R.drawable.round_hui_btn);
            holder.btn_app_r.setBackgroundResource(R.drawable.round_hui_btn);
            holder.btn_app_l.setTextColor(context.getResources().getColor(R.color.white));
            holder.btn_app_c.setTextColor(context.getResources().getColor(R.color.black));
            holder.btn_app_r.setTextColor(context.getResources().getColor(R.color.black));
        } else if (appraise.getAppraise().equals("2")) {
            holder.btn_app_l.setBackgroundResource(R.drawable.round_hui_btn);
            holder.btn_app_c.setBackgroundColor(context.getResources().getColor(R.color.red));
            holder.btn_app_r.setBackgroundResource(R.drawable.round_hui_btn);
            holder.btn_app_l.setTextColor(context.getResources().getColor(R.color.black));
            holder.btn_app_c.setTextColor(context.getResources().getColor(R.color.white));
            holder.btn_app_r.setTextColor(context.getResources().getColor(R.color.black));
        } else if (appraise.getAppraise().equals("1")) {
            holder.btn_app_l.setBackgroundResource(R.drawable.round_hui_btn);
            holder.btn_app_c.setBackgroundResource(R.drawable.round_hui_btn);
            holder.btn_app_r.setBackgroundColor(context.getResources().getColor(R.color.red));
            holder.btn_app_l.setTextColor(context.getResources().getColor(R.color.black));
            holder.btn_app_c.setTextColor(context.getResources().getColor(R.color.black));
            holder.btn_app_r.setTextColor(context.getResources().getColor(R.color.white));
        }

        // Example: an item with three images yields four entries, the three images and then the
        // placeholder; an item with five or more images gets no placeholder, so no add slot
        // appears.
        holder.imgsList.clear();
        ArrayList<String> arrayList = appraise.getImgsList();
        for (int i = 0; i < arrayList.size(); i++) {
            holder.imgsList.add(arrayList.get(i));
        }
        if (holder.imgsList.size() < 5) holder.imgsList.add("默认图标");
        holder.imgAdapter.notifyDataSetChanged();
        // Each edit reports the trimmed text for the row the holder shows now.
        final ViewHolder boundHolder = holder;
        // A new watcher is added on each bind and none are removed. Every watcher on this EditText
        // reads the same holder's appraisePosition, so all of them report the row currently shown.
        holder.et_product_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCallBack.setComment(boundHolder.appraisePosition, s.toString().trim());
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView tv_product_desc;
        TextView tv_product_price;
        ImageView product_img;
        Button btn_app_l;
        Button btn_app_c;
        Button btn_app_r;
        EditText et_product_content;
        LinearLayout lla_all;
        LinearLayout lla_all1;

        GridView gv_img_products;
        LinearLayout lla_part;
        LinearLayout layout_product;
        /**
         * Overwritten on every bind; the listeners read it when an event fires, not when they were
         * created.
         */
        int appraisePosition;
        List<String> imgsList;
        OrderAppraiseProductImgAdapter imgAdapter;

        public ViewHolder(int position) {
            this.appraisePosition = position;
        }

        /**
         * 描述：优良中按钮监听器
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_app_l:
                        mCallBack.appL(appraisePosition);
                        break;
                    case R.id.btn_app_c:
                        mCallBack.appC(appraisePosition);
                        break;
                    case R.id.btn_app_r:
                        mCallBack.appR(appraisePosition);
                        break;
                }
                // After the rating callback the current text is also pushed, untrimmed, so the
                // owner has the comment even if no edit event fired since the last bind.
                mCallBack.setComment(appraisePosition, et_product_content.getText().toString());

            }
        };

        /**
         * 描述：订单评价商品图片回调监听器
         */
        OrderAppraiseProductImgAdapter.ProductImgCallback productImgCallback = new OrderAppraiseProductImgAdapter.ProductImgCallback() {
            @Override
            public void uploadProImg(int position) {
                // The grid slot index is not passed on; only the row position tells the owner
                // which product the new image belongs to.
                mCallBack.updateImage(appraisePosition);
                mCallBack.setComment(appraisePosition, et_product_content.getText().toString());
            }

            @Override
            public void delProImg(int position) {
                // delImage gets both the row and the grid slot index so the owner can remove the
                // right image from that row's list.
                mCallBack.delImage(appraisePosition, position);
                mCallBack.setComment(appraisePosition, et_product_content.getText().toString());
            }

            @Override
            public void clickProImg(int position) {
                mCallBack.clickImage(appraisePosition, position);
            }
        };

    }

    /**
     * Every method takes the row position reported by the holder; delImage and clickImage also
     * take the index within that row's image grid.
     */
    public interface OrderAppraiseCallBack {
        void appL(int position);
        void appC(int position);
        void appR(int position);

        void updateImage(int position);
        void delImage(int position, int imgPosition);
        void clickImage(int position, int imgPosition);

        void setComment(int position, String comment);
    }

}
