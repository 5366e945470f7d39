/*
 * Shows the installation store tied to an order and lets the user rate it and submit a review with
 * up to five photos. onCreate builds the views and calls getComment, which fetches the store
 * details; a network callback posts code 3 to the handler, which fills in the header. Photos
 * picked in SelectPicActivity come back through onActivityResult and are uploaded one at a time by
 * uploadFile, and onUploadDone starts the next upload. Pressing save computes a verdict text and
 * calls saveComment, whose result reaches the handler. The handler is the only place that touches
 * the UI after a request, and imgsList is shared by the upload callbacks, the grid adapter and the
 * JSON builder.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidlibrary.util.image.UploadUtil;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.SelectPicActivity;
import com.bridevio.imall.activity.home.ImagePagerActivity;
import com.bridevio.imall.adapter.OrderAppraiseProductImgAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallOrderAppraiseActivity extends BaseActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {

    /**
     * Sent unchanged as comment_level in every evaluation object; only the comment text varies
     * with the ratings.
     */
    private String comment_level = "3";
    private String img_shopStr1 = "", img_shopStr2 = "", img_shopStr3 = "", img_shopStr4 = "", img_shopStr5 = "";
    private String comment = "";
    private String shopType;
    private String shopImage;
    private String shopPrice;
    private String shopDesc;
    private String shopRecId;
    private String service_order_code;
    private String service_evaluation_status;

    /**
     * Click handling in onClick covers only btn_back and btn_shop_save; the three btn_app_*
     * buttons are registered but match no case.
     */
    Button btn_back, btn_app_l, btn_app_c, btn_app_r, btn_shop_save;

    Button btn_shop_del1, btn_shop_del2, btn_shop_del3, btn_shop_del4, btn_shop_del5;
    TextView tv_shop_name, tv_shop_price, tv_title, tv_right, tv_type;
    RatingBar rb_env, rb_attitude, rb_tech;
    EditText et_shop_content;
    private Intent intent;
    GridView gv_img_products;

    /**
     * Uploaded file paths, newest first, normally followed by the placeholder string that the
     * adapter shows as the add-photo tile; every other method detects that tile by string equality
     * with the same literal.
     */
    List<String> imgsList;
    OrderAppraiseProductImgAdapter imgAdapter;
    private Bitmap bitmap = null;

    ImageView shop_img;
    /**
     * Request code for SelectPicActivity, checked together with the result code in
     * onActivityResult.
     */
    public int TO_SELECT_PHOTO = 3;
    private int photoTag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_order_appraise);

        MyApplication.getInstance().addActivity(this);

        // initUI ends by showing the loading view and starting getComment, so the loading view
        // stays up until the handler receives code 3 or an error code.
        initUI();
    }

    private void initUI() {

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_app_l = (Button) findViewById(R.id.btn_app_l);
        btn_app_c = (Button) findViewById(R.id.btn_app_c);
        btn_app_r = (Button) findViewById(R.id.btn_app_r);


        btn_back.setOnClickListener(this);
        btn_app_l.setOnClickListener(this);
        btn_app_c.setOnClickListener(this);
        btn_app_r.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("评价安装店");
        btn_shop_save = (Button) findViewById(R.id.btn_shop_save);
        btn_shop_save.setOnClickListener(this);


        et_shop_content = (EditText) findViewById(R.id.et_shop_content);
        et_shop_content.setHintTextColor(Color.parseColor("#c8c8c8"));
        et_shop_content.clearFocus();

        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_shop_price = (TextView) findViewById(R.id.tv_shop_price);

        rb_env = (RatingBar) findViewById(R.id.rb_env);
        rb_attitude = (RatingBar) findViewById(R.id.rb_attitude);
        rb_tech = (RatingBar) findViewById(R.id.rb_tech);

        tv_type = (TextView) findViewById(R.id.tv_type);

        // All three bars start at zero, so saving without touching them gives an average of 0 and
        // the low verdict.
        rb_env.setRating(0);
        rb_attitude.setRating(0);
        rb_tech.setRating(0);

        shop_img = (ImageView) findViewById(R.id.shop_img);
        gv_img_products = (GridView) findViewById(R.id.gv_img_products);
        // The list starts with just the placeholder, so the grid first shows a single add-photo
        // tile.
        imgsList = new ArrayList<String>();
        imgsList.add("默认图标");
        imgAdapter = new OrderAppraiseProductImgAdapter(this, imgsList, productImgCallback);
        gv_img_products.setAdapter(imgAdapter);

        // This activity is the upload listener, so each finished upload comes back through
        // onUploadDone.
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadProcessListener(this);


        showLoading();
        getComment();
    }

    /**
     * Loads the store for the order id passed in the intent extra "orderId". The fields are stored
     * on this activity and drawn only when the handler gets code 3; errcode 106 sends the user to
     * login, and other errors or malformed JSON show a toast through code 0.
     */
    private void getComment() {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("order_id", getIntent().getStringExtra("orderId"));
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/get_sstore_comments", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    if (jsonObject.getString("errcode").equals("0")) {

                        // Every value read here is required: a missing key throws JSONException
                        // and lands in the parse-error branch, so no partial header is shown.
                        shopRecId = jsonObject.getJSONObject("data").getString("rec_id");
                        shopDesc = jsonObject.getJSONObject("data").getString("store_name");
                        shopType = jsonObject.getJSONObject("data").getString("service_type");
                        shopPrice = jsonObject.getJSONObject("data").getString("service_price");
                        shopImage = jsonObject.getJSONObject("data").getString("image");
                        service_order_code = jsonObject.getJSONObject("data").getString("service_order_code");
                        service_evaluation_status = jsonObject.getJSONObject("data").getString("evaluation_status");
                        sendToHandler(3, "成功");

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;


            case R.id.btn_shop_save:
                // The sum of the three ratings is cast to int before dividing by 3, so the average
                // is truncated. For example, 4, 5 and 5 give 14 / 3 = 4, which falls in the middle
                // band; only an average of exactly 5 gives the top verdict.
                int average = (int) ((rb_attitude.getRating() + rb_env.getRating() + rb_tech.getRating())) / 3;
                if (average >= 0 && average <= 1) {
                    comment = "差评!";
                } else if (average > 1 && average < 5) {
                    comment = "中评!";
                } else if (average == 5) {
                    comment = "好评!";
                }
                // The argument only comes back as the text of the success message, which the
                // handler does not read.
                saveComment(2);
                break;
        }
    }


    /**
     * Builds the "evaluation" parameter: a JSON array holding one object for this store. Image
     * paths are joined with "|" and the trailing separator is cut off, so ["a", "b", placeholder]
     * becomes "a|b". With no images the field is an empty string. If a put fails, the object is
     * never added and the result is "[]".
     */
    public String setShopJsonData() {
        JSONArray jsonArr = new JSONArray();// 数组
        try {
            JSONObject jsonObjArr = new JSONObject();// 对象
            StringBuilder img = new StringBuilder();
            for (String imgFile:imgsList){
                if(!imgFile.equals("默认图标")){
                    img.append(imgFile+"|");
                }
            }
            jsonObjArr.put("rec_id", shopRecId);
            jsonObjArr.put("comment", comment);
            jsonObjArr.put("comment_level", comment_level);
            if (img.length() > 0) {
                jsonObjArr.put("img", img.substring(0, img.length() - 1));
            } else {
                jsonObjArr.put("img", "");
            }
            jsonArr.put(jsonObjArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArr.toString();
    }

    /**
     * Sends the review and the three ratings, each truncated to an int, for the order. The
     * express-delivery fields are sent as empty strings and the review is never anonymous. Success
     * posts code 1, which closes the screen.
     */
    private void saveComment(final int type) {
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("order_id", getIntent().getStringExtra("orderId"));
        mHashMap.put("evaluation", setShopJsonData());
        mHashMap.put("service_attitude", (int) rb_attitude.getRating());
        mHashMap.put("technical_level", (int) rb_tech.getRating());
        mHashMap.put("store_environment", (int) rb_env.getRating());
        mHashMap.put("description", "");
        mHashMap.put("speed", "");
        mHashMap.put("express_service", "");
        mHashMap.put("is_anonymous", "0");
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/post_comments", "POST", mHashMap, this, new AsyncListener() {
            @Override
            public void onException(Object exceptionInfo) {
                sendToHandler(0, "网络异常");
            }

            @Override
            public void onComplete(String values) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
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

    /**
     * Created on the thread that builds the activity, so every network and upload callback changes
     * views only after passing through here. Codes: 0 error toast, 1 review saved, 2 upload batch
     * finished, 3 store data loaded, 106 login required.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(InstallOrderAppraiseActivity.this, msg.obj.toString());
                    hideLoading();
                    btn_shop_save.setClickable(true);
                    break;
                case 1:
                    ToastUtil.showToast(InstallOrderAppraiseActivity.this, "评价成功");
                    hideLoading();
                    // Result code 3 lets the calling screen tell that a review was submitted.
                    setResult(3);
                    btn_shop_save.setClickable(true);
                    onBackPressed();
                    break;
                case 2:
                    hideLoading();
                    ToastUtil.showToast(InstallOrderAppraiseActivity.this, msg.obj.toString());
                    // Uploads insert at the front, so the placeholder stays last. Once five photos
                    // are in, it sits at index 5 and is dropped, which removes the add tile.
                    if(imgsList.size()>5) {
                        imgsList.remove(5);
                    }
                    imgAdapter.notifyDataSetChanged();

                    break;
                case 3:

                    tv_shop_name.setText(shopDesc);
                    tv_shop_price.setText("￥" + shopPrice);
                    tv_type.setText(shopType);
                    BridevioImageLoader.getLoaer(InstallOrderAppraiseActivity.this).displayImage(shopImage, shop_img);
                    hideLoading();
                    break;
                case 106:
                    // Session rejected by the server: opens the login screen with the false flag
                    // passed to gotoActivityWithFinishOtherAll.
                    gotoActivityWithFinishOtherAll(InstallOrderAppraiseActivity.this, LoginActivity.class, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callers pass the code and text; the text becomes msg.obj and is shown as toast text by codes
     * 0 and 2.
     */
    public void sendToHandler(int what, String msg) {
        Message message = handler.obtainMessage();
        message.obj = msg;
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Has the same value as the handler code for a finished upload, though the handler switches on
     * the literal.
     */
    public final static int CASE_UPLOADDOWN = 2;

    @Override
    public void initUpload(int formId) {

    }

    @Override
    public void onUploadProcess(String responseMsg) {

    }

    /**
     * Each successful upload puts the returned file path at the head of imgsList. When a
     * multi-select batch is running, upPaths[0] is the file just sent, so it is removed and the
     * next one starts; code 2 is posted only after the last file succeeds. A failed or unparseable
     * response shows an error toast but still moves on to the next file, so a batch whose last
     * file fails never posts code 2.
     */
    @Override
    public void onUploadDone(int responseCode, String values) {
        try {
            JSONObject jsonObject = new JSONObject(values);
            if (jsonObject.getString("errcode").equals("0")) {
                imgsList.add(0, jsonObject.getJSONObject("data").getString("file"));
                if (upPaths != null && upPaths.size() > 0) {
                    upPaths.remove(0);
                    if (upPaths.size() > 0) {
                        uploadFile(upPaths.get(0), Constant.UPLOAD_TOKEN);
                        Log.e("ljt", "1张上传完成");
                    } else {
                        sendToHandler(2, "上传成功");
                    }
                } else {
                    sendToHandler(2, "上传成功");
                }
            } else {
                sendToHandler(0, jsonObject.getString("errmsg"));
                if (upPaths != null && upPaths.size() > 0) {
                    upPaths.remove(0);
                    if (upPaths.size() > 0) {
                        uploadFile(upPaths.get(0), Constant.UPLOAD_TOKEN);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            sendToHandler(0, "解析异常");
            if (upPaths != null && upPaths.size() > 0) {
                upPaths.remove(0);
                if (upPaths.size() > 0) {
                    uploadFile(upPaths.get(0), Constant.UPLOAD_TOKEN);
                }
            }
        }
    }

    @Override
    public void onUploadFileEnd(String responseInfo) {

    }

    /**
     * Decodes only the bounds first, then picks a sample factor from the longer side divided by
     * 550, limited to 1 through 3. For example, 1600×1200 gives 1600/550 = 2.9, cast to 2, and
     * 2000×1000 gives 3.6, cast to 3. The full decode uses ARGB_4444, which takes two bytes per
     * pixel instead of four. The bitmap is then compressed to a file named by getCurrentTime, and
     * that name is stored in upPath.
     */
    private Bitmap getBitmap(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int scalerate = options.outHeight * 100 / options.outWidth;

        int be = 1;
        if (options.outHeight >= options.outWidth) {
            if (options.outHeight >= 550) {
                be = (int) (options.outHeight / (float) 550);
            }
        } else {
            if (options.outWidth >= 550) {
                be = (int) (options.outWidth / (float) 550);
            }
        }
        if (be <= 0) {
            be = 1;
        } else if (be > 3) {
            be = 3;
        }
        options.inSampleSize = be;

        //重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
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
     * Result code 1 carries one path in "photo_path"; result code 3 carries a list in
     * "photo_paths", and only its first entry is uploaded here, with onUploadDone chaining the
     * rest. No upload starts while the shared upload token is empty. The super call is made only
     * when data is non-null.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            if (resultCode == 1 && requestCode == TO_SELECT_PHOTO) {
                upPath = data.getStringExtra("photo_path");
                if (TextUtils.isEmpty(Constant.UPLOAD_TOKEN)) {
                    ToastUtil.showToast(getApplicationContext(), "UPLOAD_TOKEN 为空");
                    return;
                }
                uploadFile(upPath, Constant.UPLOAD_TOKEN);
            } else if (resultCode == 3 && requestCode == TO_SELECT_PHOTO) {
                upPaths = new ArrayList<String>();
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

    //上传图片
    private void uploadFile(String bt, String upload_token) {
        showLoading();
        try {
            upload_token = URLEncoder.encode(upload_token, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HashMap<String, String> par = new HashMap<String, String>();
        uploadUtil.uploadFile(bt, "fileData", Constant.upload_url + "upload.php?app=rest&act=upload_in_files" + "&upload_auth=" + upload_token + "&image_version=1", par);
    }


    /**
     * upPath holds the latest single path, and upPaths is the queue for the current multi-photo
     * batch, whose head is the file being uploaded.
     */
    String upPath;
    UploadUtil uploadUtil;
    List<String> upPaths;


    //产品图片的选择、删除、查看回调
    OrderAppraiseProductImgAdapter.ProductImgCallback productImgCallback = new OrderAppraiseProductImgAdapter.ProductImgCallback() {
        @Override
        public void uploadProImg(int position) {
            Intent intent = new Intent(InstallOrderAppraiseActivity.this, SelectPicActivity.class);
            // The list size minus one is passed as the count already uploaded, which assumes the
            // placeholder is still the last entry.
            intent.putExtra("hadUploadCount", imgsList.size() - 1);
            intent.putExtra("maxUploadCount", 5);
            startActivityForResult(intent, TO_SELECT_PHOTO);
        }

        @Override
        public void delProImg(int position) {
            imgsList.remove(position);
            if (imgsList.size() < 5) {
                if (!imgsList.get(imgsList.size() - 1).equals("默认图标")) {
                    imgsList.add("默认图标");
                }
            }
            imgAdapter.notifyDataSetChanged();
        }

        @Override
        public void clickProImg(int position) {
            String[] urls;
            // When the last entry is the placeholder, it is left out of the viewer's URLs.
            if (imgsList.get(imgsList.size() - 1).equals("默认图标")) {
                urls = new String[imgsList.size() - 1];
                for (int i = 0; i < imgsList.size() - 1; i++) {
                    urls[i] = imgsList.get(i);
                }
            } else {
                urls = imgsList.toArray(new String[imgsList.size()]);
            }
            Bundle bundle = new Bundle();
            // The tapped position is used directly as the start index, which matches urls because
            // the placeholder only ever sits after the photos.
            bundle.putInt("image_index", position);
            bundle.putStringArray("image_urls", urls);
            gotoActivityWithData(InstallOrderAppraiseActivity.this, ImagePagerActivity.class, bundle, false);
        }


    };


}
