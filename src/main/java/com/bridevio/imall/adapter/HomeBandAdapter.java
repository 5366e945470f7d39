package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.HomeBrand;
import com.bridevio.imall.imageloader.ImageLoader;

/**
 * Draws each HomeBrand as a card with a title, four tabs and an image. The item's check value, 1
 * to 4, picks which tab is highlighted and which image and URL are used. Taps are only reported,
 * through CallBack: tab n calls check(position, n), the image calls selectBand with the current
 * check, and the title calls toType. The adapter never changes check itself. The highlight moves
 * only after the owner updates the item and the list is redrawn.
 */
public class HomeBandAdapter extends BaseListAdapter<HomeBrand> {
    Context mContext;
    CallBack mCallBack;
    ImageLoader imageLoader;
    /**
     * Overwritten on each bind with the URL of the highlighted tab, so it holds the value from the
     * last row drawn.
     */
    String url;

    public HomeBandAdapter(Context context, CallBack callBack) {
        this.mContext = context;
        this.mCallBack = callBack;
        // One loader per adapter, shared by every row.
        imageLoader = new ImageLoader(context, "band");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when none is recycled. The holder in the tag gives later binds
        // direct access to the title, tabs and image.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_band, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_tag1 = (TextView) convertView.findViewById(R.id.tv_tag1);
            holder.tv_tag2 = (TextView) convertView.findViewById(R.id.tv_tag2);
            holder.tv_tag3 = (TextView) convertView.findViewById(R.id.tv_tag3);
            holder.tv_tag4 = (TextView) convertView.findViewById(R.id.tv_tag4);
            holder.img_band = (ImageView) convertView.findViewById(R.id.img_band);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_title.setText(data.get(position).getTitle());
        // A tab gets text and is made visible only when its name is non-empty. Tabs with empty
        // names are hidden.
        if (!"".equals(data.get(position).getGoods_type1())) {
            holder.tv_tag1.setText(data.get(position).getGoods_type1());
            holder.tv_tag1.setVisibility(View.VISIBLE);
        } else {
            holder.tv_tag1.setVisibility(View.GONE);
        }
        if (!"".equals(data.get(position).getGoods_type2())) {
            holder.tv_tag2.setText(data.get(position).getGoods_type2());
            holder.tv_tag2.setVisibility(View.VISIBLE);
        } else {
            holder.tv_tag2.setVisibility(View.GONE);
        }
        if (!"".equals(data.get(position).getGoods_type3())) {
            holder.tv_tag3.setText(data.get(position).getGoods_type3());
            holder.tv_tag3.setVisibility(View.VISIBLE);
        } else {
            holder.tv_tag3.setVisibility(View.GONE);
        }
        if (!"".equals(data.get(position).getGoods_type4())) {
            holder.tv_tag4.setText(data.get(position).getGoods_type4());
            holder.tv_tag4.setVisibility(View.VISIBLE);
        } else {
            holder.tv_tag4.setVisibility(View.GONE);
        }
        // Image 1 is shown first. A check of 1 to 4 makes a branch below show that tab's image, so
        // for any other value image 1 stays.
        imageLoader.DisplayImage(data.get(position).getImage1(), "1", mContext, holder.img_band);
        // The chosen tab gets a red background and white text; the other three get a white
        // background and black text. For example, check 3 highlights tv_tag3, shows getImage3 and
        // stores getUrl3. Each branch sets all four tabs because a recycled row keeps the colours
        // of the item it showed before.
        if (1 == data.get(position).getCheck()) {
            url = data.get(position).getUrl1();
            holder.tv_tag1.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            holder.tv_tag1.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag2.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_tag3.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag3.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_tag4.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag4.setTextColor(mContext.getResources().getColor(R.color.black));
            imageLoader.DisplayImage(data.get(position).getImage1(), "1", mContext, holder.img_band);
        } else if (2 == data.get(position).getCheck()) {
            url = data.get(position).getUrl2();

            holder.tv_tag1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag1.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_tag2.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            holder.tv_tag2.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag3.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag3.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_tag4.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag4.setTextColor(mContext.getResources().getColor(R.color.black));
            imageLoader.DisplayImage(data.get(position).getImage2(), "1", mContext, holder.img_band);
        } else if (3 == data.get(position).getCheck()) {
            url = data.get(position).getUrl3();

            holder.tv_tag1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag1.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_tag2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag2.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_tag3.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            holder.tv_tag3.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag4.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag4.setTextColor(mContext.getResources().getColor(R.color.black));
            imageLoader.DisplayImage(data.get(position).getImage3(), "1", mContext, holder.img_band);
        } else if (4 == data.get(position).getCheck()) {
            url = data.get(position).getUrl4();

            holder.tv_tag1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag1.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_tag2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag2.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_tag3.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_tag3.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_tag4.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            holder.tv_tag4.setTextColor(mContext.getResources().getColor(R.color.white));
            imageLoader.DisplayImage(data.get(position).getImage4(), "1", mContext, holder.img_band);
        }

        // Listeners are set on every bind, not only at inflation, so a recycled row reports its
        // current position rather than an old one.
        holder.tv_tag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.check(position, 1);
            }
        });
        holder.tv_tag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.check(position, 2);
            }
        });
        holder.tv_tag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.check(position, 3);
            }
        });
        holder.tv_tag4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.check(position, 4);
            }
        });
        holder.img_band.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current check tells the receiver which tab the shown image belongs to.
                mCallBack.selectBand(position, data.get(position).getCheck());
            }
        });
        holder.tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.toType(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tv_title;
        TextView tv_tag1;
        TextView tv_tag2;
        TextView tv_tag3;
        TextView tv_tag4;
        ImageView img_band;
    }

    /**
     * Positions are indexes into this adapter's data list. In check, the second argument is the
     * tapped tab's number, 1 to 4.
     */
    public interface CallBack {
        void check(int position, int check);

        void selectBand(int position, int check);

        void toType(int position);
    }
}
