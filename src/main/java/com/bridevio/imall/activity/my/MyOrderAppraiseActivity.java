/*
 * Collects a rating, comment and images for each product of one order, along with shop-level star
 * ratings, and posts them to the server. The `appraises` list comes from the launching intent and
 * feeds the adapter. The adapter calls back into this activity to set levels and comments and to
 * add, remove or view images. Picked photos are uploaded one at a time through `UploadUtil`, and
 * each returned file name is appended to the entry chosen in `updateImage`. Network and upload
 * results are turned into `what` codes by `sendToHandler` and acted on in `handler`.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.androidlibrary.util.image.UploadUtil;
import com.androidlibrary.util.image.UploadUtil.OnUploadProcessListener;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.SelectPicActivity;
import com.bridevio.imall.activity.home.ImagePagerActivity;
import com.bridevio.imall.adapter.OrderAppraiseAdapter;
import com.bridevio.imall.adapter.OrderAppraiseAdapter.OrderAppraiseCallBack;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.OrderAppraise;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价订单
 */
public class MyOrderAppraiseActivity extends BaseActivity implements OnClickListener, OnRatingBarChangeListener,
        OnUploadProcessListener, OrderAppraiseCallBack {

    /*
     * @Fields btn_back : 后退按钮
     */
    Button btn_back;
    /*
     * @Fields tv_title : 消息标题
     */
    TextView tv_title;
    TextView tv_type;
    /*
     * @Fields btn_product_save : 产品保存按钮
     */
    Button btn_product_save;
    LinearLayout layout_product;
    /*
     * @Fields RatingBar : 评分条
     */
    RatingBar rb_logistics;
    RatingBar rb_delivery;
    RatingBar rb_dec;
    private int Tag;
    TextView tv_right;
    TextView tv_shop_name, tv_shop_price;
    MyListView lv_product;
    /**
     * Holds the single photo path returned by the picker; `getBitmap` overwrites it with a
     * time-based output name.
     */
    String upPath;
    private Bitmap bitmap = null;
    /**
     * Handler code for "all uploads finished"; it must stay distinct from the other codes 0, 1, 3
     * and 106 that `handler` switches on.
     */
    public static final int CASE_UPLOADDOWN = 0x02;// 上传结束
    /**
     * Request code for `SelectPicActivity`; `onActivityResult` expects result code 1 for one photo
     * and 3 for several.
     */
    public int TO_SELECT_PHOTO = 3;// 选择图片的请求码，在onActivityResult()中返回图片
    OrderAppraiseAdapter adapter;
    /**
     * One entry per product; every adapter callback indexes into this list by position, so the
     * adapter and this list must stay in the same order.
     */
    List<OrderAppraise> appraises = new ArrayList<OrderAppraise>();

    /*
     * @Title: onCreate @Description: 初始化参数配置
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_appraise);
        MyApplication.getInstance().addActivity(this); // activity加入到application进行管理

        initUI();
    }

    /*
     * @Title: initUI @Description: 初始化UI
     */

    private void initUI() {
        // 参数初始化
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // 消息标题初始化
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("评价订单");
        btn_product_save = (Button) findViewById(R.id.btn_product_save);
        btn_product_save.setOnClickListener(this);
        layout_product = (LinearLayout) findViewById(R.id.layout_product);

        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_shop_price = (TextView) findViewById(R.id.tv_shop_price);

        rb_logistics = (RatingBar) findViewById(R.id.rb_logistics);
        rb_delivery = (RatingBar) findViewById(R.id.rb_delivery);
        rb_dec = (RatingBar) findViewById(R.id.rb_dec);
        tv_type = (TextView) findViewById(R.id.tv_type);
        // The listener is set here so that `onUploadDone` on this activity receives every upload
        // result.
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadProcessListener(this);
        lv_product = (MyListView) findViewById(R.id.lv_product);
        adapter = new OrderAppraiseAdapter(this, this);
        adapter.setLayoutInflater(getLayoutInflater());

        // Without extras the list stays empty, so the list view shows nothing and a save posts an
        // empty JSON array.
        if (null != getIntent().getExtras())
            appraises = (ArrayList<OrderAppraise>) getIntent().getExtras().getSerializable("appraises");
        adapter.update(appraises);
        lv_product.setAdapter(adapter);
    }

    /*
     * @Title: onClick @Description: View属性点击事件
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            this.onBackPressed();
            break;
        case R.id.btn_product_save:
            // 未填写评论时按评价等级补上默认评论
            for (OrderAppraise ap : appraises) {
                if (TextUtils.isEmpty(ap.getComment())) {
                    if (ap.getAppraise().equals("1")) {
                        ap.setComment("差评!");
                    } else if (ap.getAppraise().equals("2")) {
                        ap.setComment("中评!");
                    } else if (ap.getAppraise().equals("3")) {
                        ap.setComment("好评!");
                    }
                }

            }
            // Refreshes the rows so the filled-in default comments are shown.
            adapter.notifyDataSetChanged();
            // Blocks a second submit while the request is in flight; handler cases 0 and 1
            // re-enable the button, while case 106 leaves it disabled as it moves to login.
            btn_product_save.setClickable(false);
            // The argument is echoed back as the message text on success; case 1 of the handler
            // does not read it.
            saveComment(1);
            break;
        default:
            break;
        }

    }

    /*
     * @methodsName: setProductJsonData @description: 转json
     */

    public String setProductJsonData() {

        JSONArray jsonArr = new JSONArray();
        try {

            for (int i = 0; i < appraises.size(); i++) {
                JSONObject jsonObjArr = new JSONObject();
                StringBuilder img = new StringBuilder();
                for (String t : appraises.get(i).getImgsList()) {
                    img.append(t + "|");
                }
                jsonObjArr.put("rec_id", appraises.get(i).getProduct_id());
                jsonObjArr.put("comment", appraises.get(i).getComment());
                jsonObjArr.put("comment_level", appraises.get(i).getAppraise());
                if (img.length() > 0)
                    jsonObjArr.put("img", img.substring(0, img.length() - 1));
                else
                    jsonObjArr.put("img", "");
                jsonArr.put(jsonObjArr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArr.toString();

    }

    /*
     * @methodsName: saveComment @description: 保存评论
     */

    private void saveComment(final int type) {
        // The loading dialog is hidden again in handler cases 0 and 1.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("order_id", getIntent().getStringExtra("orderId"));

        mHashMap.put("evaluation", setProductJsonData());
        // Star ratings are truncated to whole numbers, so 4.5 stars is sent as 4.
        mHashMap.put("service_attitude", (int) rb_dec.getRating());
        mHashMap.put("technical_level", "");
        mHashMap.put("store_environment", "");
        // `description` is always sent as "3", and `technical_level` and `store_environment` are
        // sent as empty strings.
        mHashMap.put("description", "3");
        mHashMap.put("speed", (int) rb_delivery.getRating());
        mHashMap.put("express_service", (int) rb_logistics.getRating());
        mHashMap.put("is_anonymous", "0");
        mHashMap.put("api_version", "1.550");
        // Both callbacks only post to `handler`, so all UI changes happen in `handleMessage`.
        HttpRequest.getInstance().request(Constant.server_url + "order/post_comments", "POST", mHashMap,
                this, new AsyncListener() {

                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @Override
                    public void onComplete(String values) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(values);
                            // errcode "0" maps to handler case 1, "106" maps to the login
                            // redirect, and any other code shows `errmsg`. A reply without these
                            // keys throws and is reported as 解析异常.
                            if (jsonObject.getString("errcode").equals("0")) {
                                sendToHandler(1, type + "");
                            } else if (jsonObject.getString("errcode").equals("106")) {
                                sendToHandler(106, jsonObject.getString("errmsg"));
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

    /*
     * @methodsName: sendToHandler @description: 发送消息到handler
     */

    public void sendToHandler(final int what, final String msg) {
        // `obtainMessage` takes a pooled message bound to this handler; `obj` carries the text
        // that is toasted in cases 0 and `CASE_UPLOADDOWN`.
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Created on the main thread during activity construction, so messages posted from network or
     * upload callbacks run on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                ToastUtil.showToast(MyOrderAppraiseActivity.this, msg.obj.toString());
                hideLoading(); // 隐藏评论前的读取框
                btn_product_save.setClickable(true);
                break;
            case 1:
                ToastUtil.showToast(MyOrderAppraiseActivity.this, "评价成功");
                hideLoading(); // 隐藏评论前的读取框
                // The result code 3 is set before `onBackPressed` finishes the activity, so the
                // caller receives it.
                setResult(3);
                btn_product_save.setClickable(true);
                onBackPressed();
                break;
            case CASE_UPLOADDOWN: // 图片上传完成
                hideLoading();
                // The list is rebuilt so that the new file names added in `onUploadDone` appear in
                // the grids.
                ToastUtil.showToast(MyOrderAppraiseActivity.this, msg.obj.toString());
                adapter.update(appraises);
                adapter.notifyDataSetChanged();
                break;
            case 3:
                adapter.update(appraises);
                adapter.notifyDataSetChanged();
                Log.e("adapter", "3");
                hideLoading();
                break;
            case 106:
                // Code 106 sends the user to `LoginActivity` and finishes the other activities.
                gotoActivityWithFinishOtherAll(MyOrderAppraiseActivity.this, LoginActivity.class, false);
                break;
            default:
                break;
            }
        }
    };
    UploadUtil uploadUtil;

    /*
     * @Title: onRatingChanged @Description: 滑动条触发事件处理
     */

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        switch (ratingBar.getId()) {
        case R.id.rb_dec:
            break;
        default:

            break;
        }
    }

    /*
     * @Title: initUpload @Description: 在上传的过程中获得要上传的大小
     */

    @Override
    public void initUpload(int fileSize) {

    }

    /*
     * @Title: onUploadProcess @Description: 上传过程中的进度回调
     */

    @Override
    public void onUploadProcess(String message) {
    }

    /*
     * @Title: onUploadDone @Description: 上传完成后的调用回调，多张图片时继续上传下一张
     */

    private int position;

    /**
     * Only `responseCode` 1 is parsed. `upPaths` acts as a queue whose head is the file that just
     * finished: it is removed, and the next head is uploaded. For example, with three paths, each
     * completion shrinks the queue from 3 to 2 to 1 to 0, and only when it reaches 0 is
     * `CASE_UPLOADDOWN` sent.
     */
    @Override
    public void onUploadDone(int responseCode, String message) {
        JSONObject jsonObject;
        if (responseCode == 1) {
            try {
                jsonObject = new JSONObject(message);
                if (jsonObject.getString("errcode").equals("0")) {
                    // The server's `data.file` value is what gets stored and later sent in the
                    // `img` field.
                    appraises.get(position).getImgsList().add(jsonObject.getJSONObject("data").getString("file"));
                    // A single-photo upload leaves `upPaths` null or empty, so it goes straight to
                    // the finished message.
                    if (null != upPaths && upPaths.size() > 0) {
                        upPaths.remove(0);
                        if (upPaths.size() > 0) {
                            uploadFile(upPaths.get(0), Constant.UPLOAD_TOKEN);
                            Log.e("ljt", "1张上传完成");
                        } else {
                            // The handler hides the loading dialog and refreshes the list.
                            sendToHandler(CASE_UPLOADDOWN, "上传成功");
                        }
                    } else {
                        sendToHandler(CASE_UPLOADDOWN, "上传成功");
                    }
                } else {
                    // On a server error the queue still advances to the next file. If the failing
                    // file was the last one, no `CASE_UPLOADDOWN` is sent; case 0 hides the dialog
                    // instead.
                    sendToHandler(0, jsonObject.getString("errmsg"));
                    if (null != upPaths && upPaths.size() > 0) {
                        upPaths.remove(0);
                        if (upPaths.size() > 0) {
                            uploadFile(upPaths.get(0), Constant.UPLOAD_TOKEN);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendToHandler(0, "解析异常");
                if (null != upPaths && upPaths.size() > 0) {
                    upPaths.remove(0);
                    if (upPaths.size() > 0) {
                        uploadFile(upPaths.get(0), Constant.UPLOAD_TOKEN);
                    }
                }
            }
        } else {
            // The same skip-ahead applies when the upload itself did not report code 1.
            sendToHandler(0, "上传失败");
            if (null != upPaths && upPaths.size() > 0) {
                upPaths.remove(0);
                if (upPaths.size() > 0) {
                    uploadFile(upPaths.get(0), Constant.UPLOAD_TOKEN);
                }
            }

        }
    }

    @Override
    public void onUploadFileEnd(String endFile) {

    }

    /*
     * @methodsName: uploadFile @description: 上传单个文件
     */

    private void uploadFile(String filepath, String token) {
        showLoading();
        try {
            // The token goes into the query string, so it is URL-encoded; if encoding throws, the
            // raw token is used.
            token = URLEncoder.encode(token, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        // The file is sent under the form field "fileData" with no extra parameters; the result
        // arrives in `onUploadDone`.
        uploadUtil.uploadFile(filepath, "fileData", Constant.upload_url + "upload.php?app=rest&act=upload_in_files&upload_auth="
                + token + "&image_version=1", mHashMap);

    }

    /*
     * @Title: getBitmap @Description: 按较长边缩小图片（最多缩小3倍）并压缩保存
     */

    private Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int raito = 1;
        if (options.outHeight >= options.outWidth) {
            if (options.outHeight >= 550)
                raito = (int) (options.outHeight / 550f);

        } else {
            if (options.outWidth >= 550)
                raito = (int) (options.outWidth / 550f);

        }
        // Clamps the ratio to 1..3, which also covers images whose longer side is under 550 px.
        raito = raito <= 0 ? 1 : raito;
        raito = raito > 3 ? 3 : raito;
        options.inSampleSize = raito;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        bitmap = BitmapFactory.decodeFile(path, options);
        upPath = MyApplication.getInstance().getCurrentTime();
        MyApplication.getInstance().imgManager.compressToFile(bitmap, null, upPath, 0);
        return bitmap;
    }

    /**
     * Queue of paths still to upload from a multi-photo pick; it is consumed from the front by
     * `onUploadDone`.
     */
    List<String> upPaths;

    /*
     * @Title: onActivityResult @Description: 选择照片后返回图片路径时调用，开始上传
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null result, such as a cancelled picker, does nothing and also skips the `super` call.
        if (data != null) {
            if (resultCode == 1 && requestCode == TO_SELECT_PHOTO) {
                upPath = data.getStringExtra("photo_path");
                // With an empty upload token nothing is uploaded, and only a toast is shown.
                if (TextUtils.isEmpty(Constant.UPLOAD_TOKEN)) {
                    ToastUtil.showToast(getApplicationContext(), "UPLOAD_TOKEN 为空");
                    return;
                }
                uploadFile(upPath, Constant.UPLOAD_TOKEN);
            } else if (resultCode == 3 && requestCode == TO_SELECT_PHOTO) {
                upPaths = new ArrayList<>();
                // The picker's list becomes the queue; only its first path is uploaded here, and
                // `onUploadDone` continues with the rest.
                upPaths = data.getStringArrayListExtra("photo_paths");
                if (TextUtils.isEmpty(Constant.UPLOAD_TOKEN)) {
                    ToastUtil.showToast(getApplicationContext(), "UPLOAD_TOKEN 为空");
                    return;
                }
                uploadFile(upPaths.get(0), Constant.UPLOAD_TOKEN);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * @methodsName: updateImage @description: 选择对应评价(position)的图片
     */

    @Override
    public void updateImage(int appraisePosition) {
        // Remembers which entry the picked images belong to before the picker returns.
        position = appraisePosition;
        Intent intent = new Intent(MyOrderAppraiseActivity.this, SelectPicActivity.class);
        // Passes the entry's current image count together with a limit of 5 to the picker.
        intent.putExtra("hadUploadCount", appraises.get(appraisePosition).getImgsList().size());
        intent.putExtra("maxUploadCount", 5);
        startActivityForResult(intent, TO_SELECT_PHOTO);
    }

    /*
     * @methodsName: delImage @description: 删除对应的GridView图片(position)
     */

    @Override
    public void delImage(int appraisePosition, int griditemPosition) {
        // Indexes the grid position directly into the entry's image list, so grid order must match
        // list order.
        appraises.get(appraisePosition).getImgsList().remove(griditemPosition);
        adapter.update(appraises);
        adapter.notifyDataSetChanged();

    }

    /*
     * @methodsName: clickImage @description: 点击对应的GridView图片(position)的时候查看大图
     */

    @Override
    public void clickImage(int appraisePosition, int griditemPosition) {
        // The array keeps list order, so `griditemPosition` selects the tapped image in the pager.
        String[] urls = appraises.get(appraisePosition).getImgsList()
                .toArray(new String[appraises.get(appraisePosition).getImgsList().size()]);

        Bundle bundle = new Bundle();
        bundle.putInt("image_index", griditemPosition);
        bundle.putStringArray("image_urls", urls);
        gotoActivityWithData(MyOrderAppraiseActivity.this, ImagePagerActivity.class, bundle, false);
    }

    /*
     * 点击好评，对应的Adapter赋值
     */

    @Override
    public void appL(int position) {
        // Level "3" here, "2" in `appC` and "1" in `appR` are the same values `onClick` maps to
        // default comments.
        appraises.get(position).setAppraise("3");
        adapter.update(appraises);
        adapter.notifyDataSetChanged();
    }

    /*
     * 点击中评，对应的Adapter赋值
     */

    @Override
    public void appC(int position) {
        appraises.get(position).setAppraise("2");
        adapter.update(appraises);
        adapter.notifyDataSetChanged();
    }

    /*
     * 点击差评，对应的Adapter赋值
     */

    @Override
    public void appR(int position) {
        appraises.get(position).setAppraise("1");
        adapter.update(appraises);
        adapter.notifyDataSetChanged();
    }

    /*
     * 评论的时候，对应的评价赋值
     */

    @Override
    public void setComment(int position, String msg) {
        // Any exception, such as an out-of-range position, is swallowed, and the comment is then
        // not stored.
        try {
            appraises.get(position).setComment(msg);
        } catch (Exception e) {

        }

    }
}
