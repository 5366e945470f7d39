/*
 * Binds each product of an order evaluation into a row with its description, price, thumbnail and
 * a nested list of its comments. Each bind creates a new OrderEvaluationChildAdapter with this
 * adapter's inflater and that product's comment list, then attaches it to the row's MyListView.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.OrderEvaluation;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.view.MyListView;

public class OrderEvaluationAdapter extends BaseListAdapter<OrderEvaluation.DataEntity.ProductEntity> {
    /**
     * Refers only to the child adapter created by the latest getView call.
     */
    OrderEvaluationChildAdapter adapter;
    private Context context;

    public OrderEvaluationAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolders mViewHolders;
        if (convertView == null) {
            mViewHolders = new ViewHolders();
            // Passing the parent with attachToRoot false gives the row layout params that suit the
            // parent without adding the view to it; the list adds the returned row itself.
            convertView = inflater.inflate(R.layout.item_order_evaluation, parent, false);
            mViewHolders.tv_evaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);
            mViewHolders.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            mViewHolders.img_imgthumb = (ImageView) convertView.findViewById(R.id.img_imgthumb);
            mViewHolders.lv_evaluation = (MyListView) convertView.findViewById(R.id.lv_evaluation);
            convertView.setTag(mViewHolders);
        } else {
            mViewHolders = (ViewHolders) convertView.getTag();
        }
        mViewHolders.tv_evaluate.setText(data.get(position).getDesc());
        mViewHolders.tv_price.setText("¥ " + data.get(position).getPrice());
        BridevioImageLoader.getLoaer(context).displayImage(data.get(position).getImage(), mViewHolders.img_imgthumb);
        adapter = new OrderEvaluationChildAdapter(context);
        adapter.setLayoutInflater(inflater);
        adapter.update(data.get(position).getComment_list());
        mViewHolders.lv_evaluation.setAdapter(adapter);
        return convertView;
    }
}
