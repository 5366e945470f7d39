/*
 * Shows a list of strings as rows and highlights the row whose index equals the stored selection.
 * setData copies the strings and refreshes the list. setLevel and setselectIndex only store their
 * values, so the caller must refresh afterwards for the change to show. The level chooses the
 * styling in getView: level two colours only the text, level one also swaps a red frame and a gray
 * frame, and any other level, including the initial -1, only sets the text.
 */
package com.bridevio.imall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridevio.imall.activity.R;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {
    /**
     * The adapter's own list of rows; setData refills it, so later changes to the caller's list
     * are not seen here.
     */
    private List<String> mData = new ArrayList<>();
    /**
     * Starts at 0, so the first row is highlighted until another index is set.
     */
    private int select_index = 0;
    private int mLevel = -1;


    /**
     * These values are only compared for equality with mLevel; LEVEL_THREE has no branch in
     * getView.
     */
    public static final int LEVEL_ONE = 10086;
    public static final int LEVEL_TWO = 10010;
    public static final int LEVEL_THREE = 10000;

    /**
     * Passing null makes addAll throw after the old rows have already been cleared.
     */
    public void setData(List<String> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public void setselectIndex(int index) {
        select_index = index;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public int getSelectIndex() {
        return select_index;
    }


    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_area_adapter, parent, false);
            holder.tv = (TextView) convertView.findViewById(R.id.text_view);
            holder.line = convertView.findViewById(R.id.line);
            holder.frame_red = convertView.findViewById(R.id.frame_red);
            holder.frame_gray = convertView.findViewById(R.id.frame_gray);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv.setText(mData.get(position));

        if (mLevel == LEVEL_TWO) {
            if (select_index == position) {
                holder.tv.setTextColor(Color.parseColor("#e60014"));
            } else {
                holder.tv.setTextColor(Color.parseColor("#666666"));
            }

        }
        // Example: with select_index 2, row 2 gets #e60014 text, a visible frame_red and a gone
        // frame_gray; row 0 gets #666666 text, a frame_red that is INVISIBLE but keeps its space,
        // and a visible frame_gray.
        if (mLevel == LEVEL_ONE) {
            if (select_index == position) {
                holder.tv.setTextColor(Color.parseColor("#e60014"));
                holder.frame_red.setVisibility(View.VISIBLE);
                holder.frame_gray.setVisibility(View.GONE);
            } else {
                holder.tv.setTextColor(Color.parseColor("#666666"));
                holder.frame_red.setVisibility(View.INVISIBLE);
                holder.frame_gray.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    private Context mContext;

    public AreaAdapter(Context context) {
        mContext = context;
    }

    class ViewHolder {
        TextView tv;
        View line;
        View frame_red;
        View frame_gray;
    }
}
