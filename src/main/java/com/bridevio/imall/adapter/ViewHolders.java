/*
 * Package-private holder caching one row's thumbnail, price, evaluation list and evaluation text
 * views.
 */
package com.bridevio.imall.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bridevio.imall.view.MyListView;

class ViewHolders {
	ImageView img_imgthumb;
	TextView tv_price;
	MyListView lv_evaluation;
	TextView tv_evaluate;
}
