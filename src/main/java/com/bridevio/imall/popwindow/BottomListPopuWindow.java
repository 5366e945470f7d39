/*
 * Bottom-anchored popup with two linked lists for a two-step pick. Choosing an entry in the first
 * list stores its id and name and posts that id to the index/cars_letter endpoint, and the entries
 * it returns replace the second list's contents. Picking an entry in the second list passes the
 * stored first-list id and name, together with that entry, to the Callback and closes the popup.
 * Server replies reach the Handler through sendToHandler: a "what" of 1 refreshes the second
 * adapter, 0 shows a toast, and both hide the loading dialog that was shown when the request
 * started. setData must be called after construction to fill the first list and start the first
 * request.
 */
package com.bridevio.imall.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.PopOneListAdapter;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.dialog.LoadingDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomListPopuWindow extends PopupWindow implements
        View.OnClickListener {
    ListView list1;
    Button btn_cancel;
    /**
     * Starts empty and is replaced as a whole by setData; the item click listener indexes it by
     * position, so it must match what adapter1 shows.
     */
    List<PopOneList> lists1;
    PopOneListAdapter adapter1;
    List<PopOneList> lists2;
    PopOneListAdapter adapter2;
    ListView list2;
    Context context;
    /**
     * Id and name of the most recent first-list selection. They are set before each request and
     * read when a second-list entry is picked, and stay null until setData or a first-list click.
     */
    private String short_id, short_name;
    LoadingDialog loadingDialog;

    /**
     * Needs a non-empty list: it preselects element 0 and requests its letters at once, so an
     * empty list throws IndexOutOfBoundsException from get(0). The given reference itself is kept
     * in lists1.
     */
    public void setData(List<PopOneList> datas1) {
        lists1 = datas1;
        adapter1.update(lists1);
        short_id = lists1.get(0).getId();
        short_name = lists1.get(0).getName();
        getCarLetter(lists1.get(0).getId());
        adapter1.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener; any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    private Callback mCallback;

    /**
     * Builds both lists, wires up their click handling and the loading dialog, then configures the
     * popup window itself; the first list stays empty until setData is called.
     */
    public BottomListPopuWindow(Context context, Callback callback) {
        super(context);
        this.context = context;
        this.mCallback = callback;
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.popwindow_bottom_one_list,
                null);
        adapter1 = new PopOneListAdapter();
        adapter1.setLayoutInflater(mLayoutInflater);
        list1 = (ListView) view.findViewById(R.id.lv_list1);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        lists1 = new ArrayList<PopOneList>();
        list1.setAdapter(adapter1);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                short_id = lists1.get(position).getId();
                short_name = lists1.get(position).getName();
                getCarLetter(lists1.get(position).getId());
            }
        });
        lists2 = new ArrayList<PopOneList>();
        adapter2 = new PopOneListAdapter();
        adapter2.setLayoutInflater(mLayoutInflater);
        list2 = (ListView) view.findViewById(R.id.lv_list2);
        // This instance is the one handed to adapter2 and later refilled by the request callback.
        lists2 = new ArrayList<PopOneList>();
        adapter2.update(lists2);
        list2.setAdapter(adapter2);
        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The chosen entry is read from lists2 by position, and lists2 holds the letters
                // from the most recent successful request.
                mCallback.pop_Select(short_id, short_name, lists2.get(position));
                dismiss();
            }
        });

        loadingDialog = new LoadingDialog(context);

        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with the background drawable set above, let
        // touches outside the content close the popup.
        setFocusable(true);
        setOutsideTouchable(true);

    }

    /**
     * Shows the loading dialog, then posts short_id=sid to index/cars_letter; every outcome below
     * ends in sendToHandler with 0 or 1, both of which dismiss the dialog.
     */
    private void getCarLetter(String sid) {
        loadingDialog.show();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("short_id", sid);
        HttpRequest
                .getInstance()
                .request(Constant.server_url + "index/cars_letter", "POST",
                        mHashMap, context, new AsyncListener() {
                    @Override
                    public void onException(Object args) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String result) {
                        System.out.println("-------" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // An errcode of "0" means success: data.cars_letter is read as a
                            // string and parsed into a JSONArray, and each element's letter_id and
                            // letter_name become one PopOneList, so three elements yield three
                            // rows.
                            if (jsonObject.getString("errcode").equals("0")) {
                                // Cleared only on success, so a failed request leaves the previous
                                // letters in place.
                                lists2.clear();
                                JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("data")
                                        .getString("cars_letter"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    PopOneList c1 = new PopOneList();
                                    c1.setId(jsonArray.getJSONObject(i)
                                            .getString("letter_id"));
                                    c1.setName(jsonArray.getJSONObject(i)
                                            .getString("letter_name"));
                                    lists2.add(c1);
                                }
                                sendToHandler(1, "成功");

                            } else {
                                sendToHandler(0, jsonObject.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendToHandler(0, "解析异常");
                        }
                    }
                });
    }

    /**
     * Runs UI work on the thread whose looper this Handler was created on; the request callbacks
     * above only post messages to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // msg.obj always holds the String given to sendToHandler, which here is the
                    // error text.
                    ToastUtil.showToast(context, msg.obj.toString());
                    loadingDialog.dismiss();
                    break;
                case 1:
                    // Success branch: adapter2 receives the refilled lists2 and redraws.
                    adapter2.update(lists2);
                    adapter2.notifyDataSetChanged();
                    loadingDialog.dismiss();
                    break;
            }
        }

    };

    /**
     * type selects the branch in handleMessage (0 for the error toast, 1 for the refresh); any
     * other value matches no case and leaves the loading dialog showing.
     */
    public void sendToHandler(int type, String result) {
        Message msg = handler.obtainMessage();
        msg.obj = result;
        msg.what = type;
        handler.sendMessage(msg);
    }

    /**
     * Receives the first-list id and name stored at the moment of the tap, together with the
     * chosen second-list entry.
     */
    public interface Callback {
        void pop_Select(String id, String name, PopOneList type);
    }
}
