/*
 * Builds each row of an order list: a store header, then either one service summary block or a
 * nested product list, a total line, and action buttons chosen from the order's status codes.
 * getView reuses rows through a ViewHolder, and setData picks one of three rendering paths. The
 * first is an order whose own type is "service", the second a list opened on the
 * "wait_for_service" tab, and the third any other order, shown as goods through a child adapter.
 * Every path clears all buttons through resetBtnStatus before showing the ones its status allows.
 * setListener then wires each button to the host's MyOrderCallBack with the row position, and
 * product taps from the nested list come back through toDetail.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.OrderList;
import com.google.gson.Gson;

import java.text.DecimalFormat;

/**
 * Implements the child adapter's callback so that taps inside a row's nested product list reach
 * this adapter, which relays them to the host.
 */
public class OrderListAdapter extends BaseListAdapter<OrderList.DataEntity.OrderListEntity> implements OrderListChildAdapter.OrderProductCallBack {

    /**
     * Receives every button action along with the row index. Each listener calls it directly, so
     * the constructor must be given a non-null instance.
     */
    MyOrderCallBack mCallBack;
    Context mContext;
    private Gson gson;

    /**
     * The list tab this adapter was created for. setData and setBtnVisible compare it with
     * "wait_for_service", "wait_for_payment" and "all". It is separate from each order's own
     * getOrder_type value.
     */
    private String orderType;

    public OrderListAdapter(Context context, String orderType, MyOrderCallBack callBack) {
        this.mCallBack = callBack;
        this.mContext = context;
        this.orderType = orderType;
        // Used only in setData, to re-map a product's fc_service value into an FcService object.
        gson = new Gson();
    }

    /**
     * The host activity implements these actions. Each receives the adapter position, and the host
     * looks the order up by that index.
     */
    public interface MyOrderCallBack {
        /**
         * 评价
         *
         * @param position
         */
        void appraise(int position);

        /**
         * 取消订单
         *
         * @param position
         */
        void cancelOrder(int position);

        /**
         * 跳转到商家详情
         *
         * @param position
         */
        void gotoShop(int position);

        /**
         * 运营商确认安装
         *
         * @param position
         */
        void confirmStoreInstall(int position);

        /**
         * 运营商取消服务
         *
         * @param position
         */
        void cancelStoreInstall(int position);

        /**
         * 确认安装
         *
         * @param position
         */
        void confirmInstall(int position);

        /**
         * 确认收货
         *
         * @param position
         */
        void confirmDelivery(int position);

        /**
         * 物流详情
         *
         * @param position
         */
        void checkLogistics(int position);

        /**
         * 付款
         *
         * @param position
         */
        void pay(int position);

        /**
         * 查看订单详情
         *
         * @param position
         */
        void toDetail(int position);

        /**
         * 退单
         *
         * @param position
         * @param mPosition
         */
        void refund(int position, int mPosition);

        /**
         * 服务单详情
         *
         * @param position
         */
        void toServiceOrderDetail(int position);

        /**
         * 退单详情
         */
        void refundDetail(int position);

        /**
         * 删除订单
         * @param position
         */
        void delOrder(int position);

        /**
         * 延迟收货
         * @param position
         */
        void delayReceive(int position);
    }

    /**
     * Caches a row's child views once per inflated row, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView img_shop_tag;

        ImageView img_shop_logo;
        TextView txt_shop_name;
        TextView txt_order_status;
        TextView txt_goods_name;
        TextView txt_goods_params;
        TextView tv_product_count;
        TextView txt_order_price;
        TextView txt_goods_refund_status;
        TextView txt_order_total;
        ListView list_view;
        RelativeLayout rl_shop_info;
        RelativeLayout rl_product_detail;

        Button btn_pay;
        Button btn_appraise;
        Button btn_logistics;
        Button btn_delivery;
        Button btn_install;
        Button btn_cancel;
        Button btn_service_code;
        Button btn_refund_detail;
        Button btn_del;
        Button btn_delay_receive;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder stored as the tag. Afterwards the recycled view
        // comes back still showing the previous order's texts and button states.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_order_list, null);
            holder = new ViewHolder();
            initView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs for new and recycled rows alike. Any view that one path changes must therefore be
        // set on every path, or stale state from an earlier order would remain visible.
        setData(holder, position);


        return convertView;
    }

    private void initView(View convertView, ViewHolder holder) {
        holder.img_shop_tag = (ImageView) convertView.findViewById(R.id.img_shop_tag);

        holder.img_shop_logo = (ImageView) convertView.findViewById(R.id.img_shop_logo);
        holder.txt_shop_name = (TextView) convertView.findViewById(R.id.txt_shop_name);
        holder.txt_order_status = (TextView) convertView.findViewById(R.id.txt_order_status);
        holder.txt_goods_name = (TextView) convertView.findViewById(R.id.txt_goods_name);
        holder.txt_goods_params = (TextView) convertView.findViewById(R.id.txt_goods_params);
        holder.tv_product_count = (TextView) convertView.findViewById(R.id.tv_product_count);
        holder.txt_order_price = (TextView) convertView.findViewById(R.id.txt_order_price);
        holder.txt_goods_refund_status = (TextView) convertView.findViewById(R.id.txt_goods_refund_status);
        holder.txt_order_total = (TextView) convertView.findViewById(R.id.txt_order_total);
        holder.list_view = (ListView) convertView.findViewById(R.id.list_view);
        holder.rl_shop_info = (RelativeLayout) convertView.findViewById(R.id.rl_shop_info);
        holder.rl_product_detail = (RelativeLayout) convertView.findViewById(R.id.rl_product_detail);

        holder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
        holder.btn_appraise = (Button) convertView.findViewById(R.id.btn_appraise);
        holder.btn_logistics = (Button) convertView.findViewById(R.id.btn_logistics);
        holder.btn_delivery = (Button) convertView.findViewById(R.id.btn_delivery);
        holder.btn_install = (Button) convertView.findViewById(R.id.btn_install);
        holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
        holder.btn_service_code = (Button) convertView.findViewById(R.id.btn_service_code);
        holder.btn_refund_detail = (Button) convertView.findViewById(R.id.btn_refund_detail);
        holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
        holder.btn_delay_receive = (Button) convertView.findViewById(R.id.btn_delay_receive);

    }

    private void setData(ViewHolder holder, final int position) {
        // data and inflater come from the base list adapter; position indexes straight into data.
        OrderList.DataEntity.OrderListEntity bean = data.get(position);
        holder.txt_shop_name.setText(bean.getStore_name());

        // An order's own "service" type takes priority over the tab: such an order always renders
        // as a service block, whatever orderType is.
        if (!TextUtils.isEmpty(bean.getOrder_type()) && "service".equals(bean.getOrder_type())) {
            holder.rl_product_detail.setVisibility(View.VISIBLE);
            holder.list_view.setVisibility(View.GONE);
            holder.img_shop_logo.setImageResource(R.drawable.ic_install_default_icon);
            holder.img_shop_tag.setImageResource(R.drawable.ic_install);
            holder.txt_order_status.setText(bean.getService_order_status());
            // Html.fromHtml colours the service description and appends the plain word for
            // "service" after it.
            holder.txt_goods_name.setText(Html.fromHtml("<font color='#F4A460'>" + bean.getDesc() + "</font><font>服务</font>"));
            holder.txt_order_price.setText("￥" + bean.getPrice());
            holder.tv_product_count.setText("数量: " + bean.getAmount());
            holder.txt_goods_refund_status.setText(bean.getRefund_status());
            holder.txt_order_total.setText(Html.fromHtml("<font>共" + bean.getAmount() + "</font><font>项服务，实付：" + "</font><font color='#E60014'>￥"
                    + bean.getService_order_total() + "</font>"));
            // The button reset and status rules run first, so the QR-code decision below overrides
            // whatever they set for btn_service_code.
            setBtnServiceVisible(holder, bean);

            //判断服务订单是否已有二维码的跳转
            if (bean.getIs_note() != null && bean.getIs_note().equalsIgnoreCase("1") && bean.getService_order_code().equalsIgnoreCase("32")) {
                holder.btn_service_code.setVisibility(View.VISIBLE);
            } else {
                holder.btn_service_code.setVisibility(View.GONE);
            }
        } else if ("wait_for_service".equals(orderType)) {

            // Reached only when the order's own type is not "service" but the list was opened on
            // the "wait_for_service" tab. The name comes from install_goods instead of desc.
            holder.txt_order_status.setText(bean.getService_order_status());
            holder.img_shop_tag.setImageResource(R.drawable.ic_install);
            holder.rl_product_detail.setVisibility(View.VISIBLE);
            holder.list_view.setVisibility(View.GONE);

            holder.img_shop_logo.setImageResource(R.drawable.ic_install_default_icon);
            holder.txt_goods_name.setText(Html.fromHtml("<font color='#F4A460'>" + bean.getInstall_goods() + "</font><font>服务</font>"));
            // The pattern "0.00" always prints two decimals: 12.5 becomes "12.50" and 0.333
            // becomes "0.33".
            DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
            dt.applyPattern("0.00");//保留两位小数
            Double totla = 0.00;
            // The unit price is the service order total divided by the number of services. For
            // example, "300" over 3 services gives 100.0, shown as "￥100.00".
            totla = Double.valueOf(bean.getService_order_total()) / bean.getService_total();
            holder.txt_order_price.setText("￥" + dt.format(totla).toString());
            holder.tv_product_count.setText("数量: " + bean.getAmount());
            holder.txt_goods_refund_status.setText(bean.getRefund_status());
            // This line counts services by service_total, while the first branch counts them by
            // amount.
            holder.txt_order_total.setText(Html.fromHtml("<font>共" + bean.getService_total() + "</font><font>项服务，实付：" + "</font><font color='#E60014'>￥"
                    + bean.getService_order_total() + "</font>"));

            setBtnServiceVisible(holder, bean);

            //判断服务订单是否已有二维码的跳转
            if (bean.getIs_note() != null && bean.getIs_note().equalsIgnoreCase("1")) {
                holder.btn_service_code.setVisibility(View.VISIBLE);
            } else {
                holder.btn_service_code.setVisibility(View.GONE);
            }

        } else {
            // Goods orders: the product list replaces the single service block, and a shop icon
            // replaces the install icon.
            holder.txt_order_status.setText(bean.getOrder_status());
            holder.rl_product_detail.setVisibility(View.GONE);
            holder.img_shop_tag.setImageResource(R.drawable.ic_shop);

            DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
            dt.applyPattern("0.00");//保留两位小数
            Double totla = 0.00;
            // Any exception is caught and the plain total line shown, whether it comes from
            // parsing the total, reading the first product or re-mapping fc_service. totla keeps
            // its last value: an unparsable order_total leaves it 0.00 and shows "￥0.00", while an
            // empty product list shows the already-parsed total.
            try {
                totla = Double.valueOf(bean.getOrder_total());
                // getFc_service is read as text, and the string "[]" marks a first product without
                // services.
                String obj = bean.getProducts().get(0).getFc_service().toString();
                // The line that counts services is used in two cases. One is the
                // "wait_for_payment" tab with a non-empty fc_service, the other the "all" tab with
                // an order of type "goods_service". Every other case uses the goods-only line.
                if ((("wait_for_payment".equals(orderType)) && (!"[]".equals(obj) && !TextUtils.isEmpty(obj)))
                        || (("all".equals(orderType))
                        && ("goods_service".equals(bean.getOrder_type()))
                )
                        ) {
                    // Serialises whatever fc_service holds and parses it back as FcService to read
                    // its amount. A value that doesn't parse as an object throws and lands in the
                    // catch below.
                    String str = gson.toJson(bean.getProducts().get(0).getFc_service());
                    OrderList.DataEntity.OrderListEntity.ProductsEntity.FcService fcService = gson.fromJson(str,
                            OrderList.DataEntity.OrderListEntity.ProductsEntity.FcService.class);
                    holder.txt_order_total.setText(Html.fromHtml("<font>共" + bean.getProduct_total() + "</font><font>件商品，"
                            + fcService.getAmount() + "项服务，"
                            + "实付：" + "</font><font color='#FF0000'>￥"
                            + dt.format(totla).toString() + "</font><font> (含运费￥</font><font>" + bean.getShip_fee() + ")</font>"));

                } else {
                    holder.txt_order_total.setText(Html.fromHtml("<font>共" + bean.getProduct_total() + "</font><font>件商品，实付："
                            + "</font><font color='#e60014'>￥"
                            + dt.format(totla).toString() + "</font><font> (含运费￥</font><font>" + bean.getShip_fee() + ")</font>"));
                }
            } catch (Exception ex) {
                holder.txt_order_total.setText(Html.fromHtml("<font>共" + bean.getProduct_total() + "</font><font>件商品，实付："
                        + "</font><font color='#e60014'>￥"
                        + dt.format(totla).toString() + "</font><font> (含运费￥</font><font>" + bean.getShip_fee() + ")</font>"));
            }

            // A new child adapter is built on every bind. It receives the order's status code and
            // this row's position, and setCallBack(this) routes product taps to toDetail.
            OrderListChildAdapter adapter = new OrderListChildAdapter(mContext, bean.getStatus_code(), position);
            adapter.setCallBack(this);
            holder.list_view.setVisibility(View.VISIBLE);
            // The child rows reuse the base adapter's layout inflater.
            adapter.setLayoutInflater(inflater);
            adapter.update(data.get(position).getProducts());
            holder.list_view.setAdapter(adapter);

            // Buttons are set after the nested list, from the order's status_code, and do not
            // depend on which total line was chosen.
            setBtnVisible(holder, bean);
        }
        // Listeners are rebound on every bind because a recycled row now shows a different
        // position, and each anonymous listener captures the final position of this bind.
        setListener(holder, position, bean);


    }

    /**
     * 控制Button显示状态
     *
     * @param holder
     * @param order
     */
    private void setBtnServiceVisible(ViewHolder holder, OrderList.DataEntity.OrderListEntity order) {
        //重置所有Button状态
        resetBtnStatus(holder);
        // Service code "33" with service evaluation "1" shows delete and refund detail, while "33"
        // with any other evaluation value shows the appraise button. Status "0", or service codes
        // "35" and "36", show delete only. Any other combination leaves all buttons hidden.
        if ("33".equals(order.getService_order_code())) {
            //已完成
            if ("1".equals(order.getService_evaluation_status())) {
                //已评价过，可以删除订单，可以查看退款详情
                holder.btn_del.setVisibility(View.VISIBLE);
                holder.btn_refund_detail.setVisibility(View.VISIBLE);
            } else {
                //可以评价，没有删除订单
                holder.btn_appraise.setText("评价服务");
                holder.btn_appraise.setVisibility(View.VISIBLE);
            }
        } else if ("0".equals(order.getStatus_code()) || "35".equals(order.getService_order_code()) || "36".equals(order.getService_order_code())) {//订单关闭
            holder.btn_del.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 控制Button显示状态
     *
     * @param holder
     * @param order
     */
    private void setBtnVisible(ViewHolder holder, OrderList.DataEntity.OrderListEntity order) {
        //重置所有Button状态
        resetBtnStatus(holder);
        // Status "11" shows cancel and pay. Status codes with no branch below, such as "50", leave
        // every button hidden after the reset.
        if ("11".equals(order.getStatus_code())) {//待付款
            //可以取消订单，可以付款
            holder.btn_cancel.setVisibility(View.VISIBLE);
            holder.btn_pay.setVisibility(View.VISIBLE);
        } else if ("20".equals(order.getStatus_code())) {//待安装
            //判断订单合并是否需要显示查看二维码
            if (!TextUtils.isEmpty(order.getOrder_type())
                    && ("service".equals(order.getOrder_type()))
                    || ("wait_for_service".equals(orderType))) {
                // && binds tighter than ||, so this reads as (order type "service") or (tab
                // "wait_for_service"). Either one alone shows the QR button.
                holder.btn_service_code.setVisibility(View.VISIBLE);
            } else {
                holder.btn_service_code.setVisibility(View.GONE);
            }

        } else if ("30".equals(order.getStatus_code())) {//待收货
            // For an order delivered to an install point with a service order id, the delivery
            // button appears only once remind_buyer_status is "1". Any other order always shows
            // it.
            if ("1".equals(order.getTo_sstore()) && !TextUtils.isEmpty(order.getService_order_id())) {//订单有安装服务，送货到安装点
                //是否有送货至安装点
                if ("1".equals(order.getRemind_buyer_status())) {
                    holder.btn_delivery.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_delivery.setVisibility(View.GONE);
                }
            } else {
                //可以确认收货
                holder.btn_delivery.setVisibility(View.VISIBLE);
                holder.btn_service_code.setVisibility(View.GONE);
            }

            // Orders that carry a service hide logistics, and all other orders show it.
            if(order.isHas_service()){
                holder.btn_logistics.setVisibility(View.GONE);
            }else{
                holder.btn_logistics.setVisibility(View.VISIBLE);
            }

            // Delay is offered only when can_delay_receive is not "0" and the order has no
            // services. For example, "1" with 0 services shows it, and "1" with 2 services hides
            // it.
            if(!order.getCan_delay_receive().equals("0") && order.getService_total() == 0){
                holder.btn_delay_receive.setVisibility(View.VISIBLE);
            }else{
                holder.btn_delay_receive.setVisibility(View.GONE);
            }

        } else if ("32".equals(order.getStatus_code())) {
            // Status "32" offers both confirming delivery and opening the service QR code.
            holder.btn_delivery.setVisibility(View.VISIBLE);
            holder.btn_service_code.setVisibility(View.VISIBLE);
        } else if ("45".equals(order.getStatus_code())) {//退款
            //可以查看退款详情,可以查看物流
            holder.btn_refund_detail.setVisibility(View.VISIBLE);
            // Status "45" shows refund detail and logistics.
            holder.btn_logistics.setVisibility(View.VISIBLE);
        } else if ("40".equals(order.getStatus_code())) {//已完成

            // Without a service, the four "0" branches all give the same result: any
            // evaluation_status of "0" shows appraise and hides refund detail and delete. Any
            // other value, such as "1", hides appraise and shows refund detail and delete.
            if (!order.isHas_service()) {
                holder.btn_appraise.setText("评价订单");

                if("0".equals(order.getEvaluation_status())  && "40".equals(order.getService_order_code())){
                    holder.btn_appraise.setVisibility(View.VISIBLE);
                    holder.btn_refund_detail.setVisibility(View.GONE);
                    holder.btn_del.setVisibility(View.GONE);
                }else if("0".equals(order.getEvaluation_status()) && "1".equals(order.getService_evaluation_status()) ){
                    holder.btn_appraise.setVisibility(View.VISIBLE);
                    holder.btn_refund_detail.setVisibility(View.GONE);
                    holder.btn_del.setVisibility(View.GONE);
                }else if("0".equals(order.getEvaluation_status()) && "0".equals(order.getService_evaluation_status()) ){
                    holder.btn_appraise.setVisibility(View.VISIBLE);
                    holder.btn_refund_detail.setVisibility(View.GONE);
                    holder.btn_del.setVisibility(View.GONE);
                }else if("0".equals(order.getEvaluation_status()) ){
                    holder.btn_appraise.setVisibility(View.VISIBLE);
                    holder.btn_refund_detail.setVisibility(View.GONE);
                    holder.btn_del.setVisibility(View.GONE);
                }
                else{
                    holder.btn_appraise.setVisibility(View.GONE);
                    holder.btn_refund_detail.setVisibility(View.VISIBLE);
                    holder.btn_del.setVisibility(View.VISIBLE);
                }

            } else {
                // With a service, only service order code "33" shows anything. Service evaluation
                // "0" shows appraise, and "1" shows refund detail and delete. For example, code
                // "32" hides all three. The first test also needs evaluation_status "1", but the
                // third test already covers its result.
                holder.btn_appraise.setText("评价服务");
                if("0".equals(order.getService_evaluation_status()) && "33".equals(order.getService_order_code()) && "1".equals(order.getEvaluation_status())){
                    //服务未评价，订单已经评价
                    holder.btn_appraise.setVisibility(View.VISIBLE);
                    holder.btn_refund_detail.setVisibility(View.GONE);
                    holder.btn_del.setVisibility(View.GONE);
                }else if("1".equals(order.getService_evaluation_status())  && "33".equals(order.getService_order_code())){
                    //服务已经评价，可以删除订单
                    holder.btn_appraise.setVisibility(View.GONE);
                    holder.btn_refund_detail.setVisibility(View.VISIBLE);
                    holder.btn_del.setVisibility(View.VISIBLE);
                }else if("0".equals(order.getService_evaluation_status())  && "33".equals(order.getService_order_code())){
                    //服务未评价
                    holder.btn_appraise.setVisibility(View.VISIBLE);
                    holder.btn_refund_detail.setVisibility(View.GONE);
                    holder.btn_del.setVisibility(View.GONE);
                }
                else{
                    holder.btn_appraise.setVisibility(View.GONE);
                    holder.btn_refund_detail.setVisibility(View.GONE);
                    holder.btn_del.setVisibility(View.GONE);
                }
            }

        } else if ("0".equals(order.getStatus_code())) {//订单关闭
            // A closed order can only be deleted.
            holder.btn_del.setVisibility(View.VISIBLE);
        }


    }

    /**
     * 重置Button所有状态
     *
     * @param holder
     */
    private void resetBtnStatus(ViewHolder holder) {
        // Hides all ten buttons, so each status rule only has to turn on what it allows. Without
        // this, a recycled row would keep buttons from the order it showed before. The appraise
        // button's text is not reset here; each rule sets it before showing the button.
        holder.btn_del.setVisibility(View.GONE);
        holder.btn_cancel.setVisibility(View.GONE);
        holder.btn_pay.setVisibility(View.GONE);
        holder.btn_appraise.setVisibility(View.GONE);
        holder.btn_logistics.setVisibility(View.GONE);
        holder.btn_delivery.setVisibility(View.GONE);
        holder.btn_install.setVisibility(View.GONE);
        holder.btn_service_code.setVisibility(View.GONE);
        holder.btn_refund_detail.setVisibility(View.GONE);
        holder.btn_delay_receive.setVisibility(View.GONE);

    }

    /**
     * 设置按钮事件
     *
     * @param holder
     * @param position
     * @param order
     */
    private void setListener(ViewHolder holder, final int position, OrderList.DataEntity.OrderListEntity order) {
        // Each listener only forwards the row position to the host callback, and nothing runs
        // locally.
        holder.btn_appraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.appraise(position);
            }
        });
        holder.btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.pay(position);
            }
        });
        holder.btn_logistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.checkLogistics(position);
            }
        });
        holder.btn_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.confirmDelivery(position);
            }
        });
        // A tap anywhere on the store header, not only on a button, opens the shop.
        holder.rl_shop_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.gotoShop(position);
            }
        });
        holder.btn_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.confirmInstall(position);
            }
        });

        holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.cancelOrder(position);
            }
        });

        holder.btn_refund_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.refundDetail(position);
            }
        });

        // The QR-code button opens the service order detail.
        holder.btn_service_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.toServiceOrderDetail(position);
            }
        });

        holder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.delOrder(position);
            }
        });

        // Delay-receive taps reach the host only when setBtnVisible made the button visible, which
        // happens only under status "30".
        holder.btn_delay_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.delayReceive(position);
            }
        });


    }

    /**
     * Called by the nested child adapter for a product tap, and forwards the index it reports
     * unchanged to the host's toDetail.
     */
    @Override
    public void toDetail(int position) {
        mCallBack.toDetail(position);
    }
}
