/*
 * Stand-in for com.custom.vg.list.CustomAdapter: the adapter type a CustomListView takes, a plain
 * BaseAdapter. CustomListView rebuilds its items when it calls notifyDataSetChanged.
 */
package com.custom.vg.list;

import android.widget.BaseAdapter;

public abstract class CustomAdapter extends BaseAdapter {
}
