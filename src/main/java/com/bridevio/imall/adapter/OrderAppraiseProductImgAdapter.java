/*
 * Shows one row's review images in a grid, reading from a string list that the caller owns and
 * refills. An entry equal to the placeholder string marks the add-image slot. Tapping that slot
 * asks the ProductImgCallback to upload, and the slot hides its delete button, while real entries
 * offer delete and click-to-view. Images load through the shared universal-image-loader instance,
 * with a camera icon shown while loading or on failure.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.bridevio.imall.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderAppraiseProductImgAdapter  extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ProductImgCallback productImgCallback;
    List<String> imgsList = new ArrayList<>();
    DisplayImageOptions options;

    public OrderAppraiseProductImgAdapter(Context context, List<String> imgsList, ProductImgCallback productImgCallback) {
        this.context = context;
        // The default empty list is replaced by the caller's list object, so the caller's changes
        // appear after notifyDataSetChanged without passing a new list.
        this.imgsList = imgsList;
        this.productImgCallback = productImgCallback;

        // With a null context no inflater is created, and getView would then fail on its first
        // inflate.
        if(null!= context)
        {
            this.inflater = LayoutInflater.from(context);
        }
        // options is always null at this point in the constructor, so every instance builds its
        // own options with in-memory caching.
        if(null== options) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_camera)
                    .showImageOnFail(R.drawable.icon_camera)
                    .cacheInMemory(true)
                    .build();

        }
    }


    @Override
    public int getCount() {
        return imgsList.size();
    }

    @Override
    public Object getItem(int position) {
        return imgsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_appraise_img, null);
            holder = new ViewHolder();
            holder.img_product = (ImageView) convertView.findViewById(R.id.img_product);
            holder.btn_product_del = (Button) convertView.findViewById(R.id.btn_product_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are attached again on every bind so a recycled cell reports its current
        // position rather than the one it was created for.
        holder.btn_product_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productImgCallback.delProImg(position);
            }
        });
        holder.img_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder comparison runs at click time, against the list as it is then.
                if((imgsList.get(position)).equals("默认图标")) {
                    productImgCallback.uploadProImg(position);
                } else {
                    productImgCallback.clickProImg(position);
                }

            }
        });

        if(0 != imgsList.size()) {
            if ((imgsList.get(position)).equals("默认图标")) {
                holder.btn_product_del.setVisibility(View.GONE);
            } else {
                holder.btn_product_del.setVisibility(View.VISIBLE);
            }
            ImageLoader.getInstance().displayImage((imgsList.get(position)), holder.img_product, options);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView img_product;
        Button btn_product_del;
    }



    /**
     * imgAdapter上传图片回调
     */
    public interface UploadProductImgCallback {
        void uploadProImg(int position);
    }

    /**
     * imgAdapter删除图片回调
     */
    public interface DelProductImgCallback {
        void delProImg(int position);
    }

    /**
     * imgAdapter回调
     */
    public interface ProductImgCallback {
        void uploadProImg(int position);
        void delProImg(int position);
        void clickProImg(int position);
    }
}
