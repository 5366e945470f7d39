/*
 * Package-private holder that caches two text views for one list row.
 */
package com.bridevio.imall.adapter;

import android.widget.TextView;

class ViewHolder {
	TextView tv_distinguish, tv_distinguish_level;
}
