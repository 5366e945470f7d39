/*
 * Builds and sends a refund request for one order item. On creation it posts order_id and rec_id
 * to order/get_refund_options and fills two grids with the returned return_product and
 * return_reason options, selecting the first of each. It also shows the maximum refund amount. Up
 * to five photos can be attached: tapping a slot opens SelectPicActivity, the picked image is
 * downsampled and uploaded, and the returned file URL and file id are kept for that slot. Network
 * and upload callbacks only post a code through sendToHandler, and the handler does all view work.
 * photoTag links an upload result to its slot, so it must not change between picking and upload
 * completion.
 */
package com.bridevio.imall.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidlibrary.util.image.UploadUtil;
import com.androidlibrary.util.image.UploadUtil.OnUploadProcessListener;
import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.SelectPicActivity;
import com.bridevio.imall.adapter.RefundAdapter;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.PopOneList;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity implements View.OnClickListener, OnUploadProcessListener {
	/**
	 * gv_return_product lists the return_product codes and gv_return_season lists the
	 * return_reason entries from the options response.
	 */
	MyGridView gv_return_product, gv_return_season;
	EditText et_refund_price, et_return_desc;
	TextView tv_refund_amount;
	LinearLayout layout_return_season;
	Button btn_save, btn_cancel;
	
	RefundAdapter returnProductAdapter,returnSeasonAdapter;
	/**
	 * Both lists are cleared and rebuilt in the get_refund_options callback. They are handed to
	 * their adapters again when the handler receives code 1, and the grid callbacks mutate their
	 * selected flags.
	 */
	List<PopOneList> returnProducts = new ArrayList<PopOneList>();
	List<PopOneList> returnSeasons = new ArrayList<PopOneList>();
	
	int position;
	
	/**
	 * returnProduct and returnReason hold the ids sent on save: the first option of each list once
	 * options load, or the last tapped entry. refundAmount is only shown, never sent.
	 */
	private String returnProduct = "",returnReason = "",refundAmount = "";
	
	/**
	 * Each slot's uploaded file URL with a trailing "|", or empty when the slot has no photo. The
	 * handler strips the "|" before displaying it.
	 */
	private String img_productStr1 = "", img_productStr2 = "",
			img_productStr3 = "", img_productStr4 = "", img_productStr5 =  "";
	/**
	 * Each slot's uploaded file id with a trailing "|", or empty. refundOrder concatenates all
	 * five in slot order.
	 */
	private String img_productId1 = "", img_productId2 = "", img_productId3 = "",
			img_productId4 = "", img_productId5 = "";
	ImageView product_img, img_product1, img_product2, img_product3, img_product4, img_product5;
	Button btn_product_del1, btn_product_del2, btn_product_del3, btn_product_del4, btn_product_del5;
	private int photoTag;// 图片标志，标识选择的是第几张图片
	/**
	 * Request code passed to SelectPicActivity and matched in onActivityResult.
	 */
	public final static int TO_SELECT_PHOTO = 3;
	private Intent intent;
	private Bitmap bitmap = null;// 选择后的图片
	/**
	 * Holds the picked file's path until getBitmap replaces it with MyApplication's
	 * getCurrentTime() value, the same value given to compressToFile. That replaced value is what
	 * uploadFile sends.
	 */
	String upPath;
	boolean isSeason = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_refund);
		MyApplication.getInstance().addActivity(this);
		initUI();
	}
	
	UploadUtil uploadUtil;
	/**
	 * The adapters start on the still-empty lists. getFundOptions fills them and the handler
	 * refreshes both grids, so the grids appear empty until the response arrives.
	 */
	private void initUI() {
		gv_return_product = (MyGridView)findViewById(R.id.gv_return_product);
		gv_return_season = (MyGridView)findViewById(R.id.gv_return_season);
		et_refund_price = (EditText)findViewById(R.id.et_refund_price);
		et_return_desc = (EditText)findViewById(R.id.et_return_desc);
		tv_refund_amount = (TextView)findViewById(R.id.tv_refund_amount);
		layout_return_season = (LinearLayout)findViewById(R.id.layout_return_season);
		
		btn_save = (Button)findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		
		returnProductAdapter = new RefundAdapter(this,new RefundAdapter.RefundAdapterCallBack() {
			
			@Override
			public void select(String id, String name, int position2) {
				returnProduct = id;
				for(int i = 0;i<returnProducts.size();i++)
				{
					returnProducts.get(i).setSelected(false);
				}
				returnProducts.get(position2).setSelected(true);
				if("2".equals(id))
				{
					isSeason = false;
				}else{
					isSeason = true;
				}
			}
		});
		
		// Both amount views are prefilled from the refundPrice extra. tv_refund_amount is
		// overwritten with the server's maximum once options load.
		et_refund_price.setText(getIntent().getStringExtra("refundPrice"));
		et_return_desc.setText(getIntent().getStringExtra("returnDesc"));
		tv_refund_amount.setText(getIntent().getStringExtra("refundPrice"));
		
		returnProductAdapter.setLayoutInflater(getLayoutInflater());
		returnProductAdapter.update(returnProducts);
		gv_return_product.setAdapter(returnProductAdapter);
		
		returnSeasonAdapter = new RefundAdapter(this,new RefundAdapter.RefundAdapterCallBack() {
			
			@Override
			public void select(String id, String name, int position2) {
				returnReason = id;
				for(int i = 0;i<returnSeasons.size();i++)
				{
					returnSeasons.get(i).setSelected(false);
				}
				returnSeasons.get(position2).setSelected(true);
			}
		});

        // Upload progress and results for this screen arrive in the OnUploadProcessListener
        // methods below.
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadProcessListener(this);

		returnSeasonAdapter.setLayoutInflater(getLayoutInflater());
		returnSeasonAdapter.update(returnSeasons);
		gv_return_season.setAdapter(returnSeasonAdapter);
		
		img_product1 = (ImageView)findViewById(R.id.img_product1);
		img_product2 = (ImageView)findViewById(R.id.img_product2);
		img_product3 = (ImageView)findViewById(R.id.img_product3);
		img_product4 = (ImageView)findViewById(R.id.img_product4);
		img_product5 = (ImageView)findViewById(R.id.img_product5);
		
		img_product1.setOnClickListener(this);
		img_product2.setOnClickListener(this);
		img_product3.setOnClickListener(this);
		img_product4.setOnClickListener(this);
		img_product5.setOnClickListener(this);
		
		btn_product_del1 = (Button)findViewById(R.id.btn_product_del1);
		btn_product_del2 = (Button)findViewById(R.id.btn_product_del2);
		btn_product_del3 = (Button)findViewById(R.id.btn_product_del3);
		btn_product_del4 = (Button)findViewById(R.id.btn_product_del4);
		btn_product_del5 = (Button)findViewById(R.id.btn_product_del5);
		
		btn_product_del1.setOnClickListener(this);
		btn_product_del2.setOnClickListener(this);
		btn_product_del3.setOnClickListener(this);
		btn_product_del4.setOnClickListener(this);
		btn_product_del5.setOnClickListener(this);
		
		// The loading indicator stays up until the handler receives code 0 or 1.
		showLoading();
		getFundOptions();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_save:
			// The entered amount may not exceed the price passed in as refundPrice, when one is
			// passed. That is the same extra that prefills the field.
			String maxPrice = getIntent().getStringExtra("refundPrice");
			// Float.parseFloat throws NumberFormatException, a RuntimeException, for empty or
			// non-numeric text, which gives the error toast. Example: maxPrice "99.00" and entry
			// "120" is rejected. With no maxPrice the check short-circuits, so any text, even
			// empty, goes to refundOrder.
			try {
				if(!TextUtils.isEmpty(maxPrice) && Float.parseFloat(et_refund_price.getText().toString())>Float.parseFloat(maxPrice))
				{
					ToastUtil.showToast(this, "退款金额不能大于商品价格");
					return;
				}
			} catch (RuntimeException e) {
				ToastUtil.showToast(this, "请输入正确的退款金额");
				return;
			}
			refundOrder();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.img_product1:
			// Each image slot records its number in photoTag before opening the picker.
			// onUploadDone and the handler use it to choose which slot receives the result.
			photoTag = 1;
			intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.btn_product_del1:
			// Clearing a slot resets it to the camera icon and empties both strings, so
			// refundOrder leaves it out of product_img.
			img_product1.setImageResource(R.drawable.icon_camera);
			img_productStr1 = "";
			img_productId1 = "";
			btn_product_del1.setVisibility(View.GONE);
			break;
		case R.id.img_product2:
			photoTag = 2;
			intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.btn_product_del2:
			img_product2.setImageResource(R.drawable.icon_camera);
			img_productStr2 = "";
			img_productId2 = "";
			btn_product_del2.setVisibility(View.GONE);
			break;
		case R.id.img_product3:
			photoTag = 3;
			intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.btn_product_del3:
			img_product3.setImageResource(R.drawable.icon_camera);
			img_productStr3 = "";
			img_productId3 = "";
			btn_product_del3.setVisibility(View.GONE);
			break;
		case R.id.img_product4:
			photoTag = 4;
			intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.btn_product_del4:
			img_product4.setImageResource(R.drawable.icon_camera);
			img_productStr4 = "";
			img_productId4 = "";
			btn_product_del4.setVisibility(View.GONE);
			break;
		case R.id.img_product5:
			photoTag = 5;
			intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.btn_product_del5:
			img_product5.setImageResource(R.drawable.icon_camera);
			img_productStr5 = "";
			img_productId5 = "";
			btn_product_del5.setVisibility(View.GONE);
			break;
		default:
			finish();
			break;
		}
	}
	/**
	 * On errcode 0 both option lists are rebuilt from scratch, so calling this again does not
	 * duplicate entries. Errcode 106 leads to login, and any other errcode shows errmsg.
	 */
	protected void getFundOptions()
	{
		showLoading();
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("order_id", getIntent().getStringExtra("order_id"));
		mHashMap.put("rec_id", getIntent().getStringExtra("rec_id"));
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url
				+ "order/get_refund_options", "POST", mHashMap,
				RefundActivity.this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								returnProducts.clear();
								returnSeasons.clear();
								refundAmount = jsonObject.getJSONObject("data").getString("refund_amount");
								// The array is read with getString and parsed again from that
								// text. A missing data, return_product or field throws
								// JSONException, which ends in the parse-error toast.
								JSONArray jsonArray1 = new JSONArray(jsonObject.getJSONObject("data").getString("return_product"));
								if(jsonArray1.length()>0)
								{
									// Defaults the sent code to the first entry, matching the
									// entry marked selected below. An empty array leaves the
									// previous value in place.
									returnProduct = jsonArray1.getJSONObject(0).getString("code");
								}
								for(int i = 0;i<jsonArray1.length();i++)
								{
									PopOneList returnProduct = new PopOneList();
									returnProduct.setId(jsonArray1.getJSONObject(i).getString("code"));
									returnProduct.setName(jsonArray1.getJSONObject(i).getString("text"));
									if(i == 0)
									{
										returnProduct.setSelected(true);
									}
									returnProducts.add(returnProduct);
								}
								JSONArray jsonArray2 = new JSONArray(jsonObject.getJSONObject("data").getString("return_reason"));
								if(jsonArray2.length()>0)
								{
									// Same defaulting for the reason id. An empty array keeps the
									// old returnReason.
									returnReason = jsonArray2.getJSONObject(0).getString("reason_id");
								}
								for(int i = 0;i<jsonArray2.length();i++)
								{
									PopOneList returnSeason = new PopOneList();
									returnSeason.setId(jsonArray2.getJSONObject(i).getString("reason_id"));
									returnSeason.setName(jsonArray2.getJSONObject(i).getString("name"));
									if(i == 0)
									{
										returnSeason.setSelected(true);
									}
									returnSeasons.add(returnSeason);
								}
								sendToHandler(1, "成功");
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
	 * Sends the current selections, the typed amount and description, and the uploaded photo ids.
	 * Success posts code 2, which closes the screen.
	 */
	public void refundOrder()
	{
		showLoading();
		// Each filled slot contributes an id ending in "|". Example: slots 1 and 3 with "11|" and
		// "37|" give "11|37|", and dropping the last character sends "11|37". With no photos, img
		// is empty and "" is sent.
		String img = img_productId1 + img_productId2 + img_productId3
				+ img_productId4 + img_productId5;
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		mHashMap.put("order_id", getIntent().getStringExtra("order_id"));
		mHashMap.put("return_product", returnProduct);
		mHashMap.put("refund_id", getIntent().getStringExtra("refund_id"));
		mHashMap.put("rec_id", getIntent().getStringExtra("rec_id"));
		mHashMap.put("return_reason", returnReason);
		mHashMap.put("refund_price", et_refund_price.getText().toString());
		mHashMap.put("return_desc", et_return_desc.getText().toString());
		if (img.length() > 1)
			mHashMap.put("product_img", img.substring(0, img.length() - 1));
		else
			mHashMap.put("product_img", "");
		mHashMap.put("api_version", "1.550");
		HttpRequest.getInstance().request(Constant.server_url
				+ "order/refund_request", "POST", mHashMap,
				RefundActivity.this, new AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						sendToHandler(0, "网络异常");
					}

					@Override
					public void onComplete(String values) {
						try {
							JSONObject jsonObject = new JSONObject(values);
							if (jsonObject.getString("errcode").equals("0")) {
								sendToHandler(2, "成功");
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
	 * The message codes are 0 for an error toast, 1 for options loaded, 2 for a submitted refund,
	 * 3 for a photo uploaded, and 106 for a login redirect. msg is only displayed for code 0.
	 */
	public void sendToHandler(int what,String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}
	
	/**
	 * The Handler is created with no Looper argument, so it runs handleMessage on the thread that
	 * constructed the activity. View updates from network callbacks are done here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(RefundActivity.this, msg.obj.toString());
				hideLoading();
				break;
			case 1:
				// The adapters receive the same list objects that the options callback rebuilt,
				// and are then told to redraw.
				returnProductAdapter.update(returnProducts);
				returnProductAdapter.notifyDataSetChanged();
				returnSeasonAdapter.update(returnSeasons);
				returnSeasonAdapter.notifyDataSetChanged();
				
				tv_refund_amount.setText("最多￥"+refundAmount+"(所退金额包括)");
				hideLoading();
				break;
			case 2:
				// Result code 2 tells the caller that the refund request was accepted.
				setResult(2);
				finish();
				break;
			case 3://图片	
				// The slot whose URL was just filled by onUploadDone loads the image without its
				// trailing "|" and shows its delete button.
				if(photoTag == 1)
				{
					BridevioImageLoader.getLoaer(RefundActivity.this).displayImage(img_productStr1
							.substring(0, img_productStr1.length() - 1), img_product1);
				    btn_product_del1.setVisibility(View.VISIBLE);
				}
				else if(photoTag == 2)
				{
					BridevioImageLoader.getLoaer(RefundActivity.this).displayImage(img_productStr2
							.substring(0, img_productStr2.length() - 1), img_product2);
					 btn_product_del2.setVisibility(View.VISIBLE);
				}
				else if(photoTag == 3)
				{
					BridevioImageLoader.getLoaer(RefundActivity.this).displayImage(img_productStr3
							.substring(0, img_productStr3.length() - 1), img_product3);
					btn_product_del3.setVisibility(View.VISIBLE);
				}
				else if(photoTag == 4)
				{
					BridevioImageLoader.getLoaer(RefundActivity.this).displayImage(img_productStr4
							.substring(0, img_productStr4.length() - 1), img_product4);
					btn_product_del4.setVisibility(View.VISIBLE);
				}
				else if(photoTag == 5)
				{
					BridevioImageLoader.getLoaer(RefundActivity.this).displayImage(img_productStr5
							.substring(0, img_productStr5.length() - 1), img_product5);
					btn_product_del5.setVisibility(View.VISIBLE);
				}
				break;
			// Code 106 is the server's errcode for this case. The user is sent to LoginActivity
			// and the other activities are finished.
			case 106:// 跳转到登录页
				gotoActivityWithFinishOtherAll(RefundActivity.this,
						LoginActivity.class, false);
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void initUpload(int fileSize) {
	}
	@Override
	public void onUploadProcess(String uploadSize) {
	}
	@Override
	public void onUploadDone(int responseCode, String message) {
		hideLoading();
		if(responseCode==1){
            try {
				JSONObject jsonObj = new JSONObject(message);
				String errcode = jsonObj.getString("errcode");
				if (errcode.equals("0")) {
					if(photoTag == 1)
					{
						img_productStr1 = jsonObj.getJSONObject("data").getString("file") + "|";
						img_productId1 = jsonObj.getJSONObject("data").getString("fileid") + "|";
					}else if(photoTag == 2)
					{
						img_productStr2 = jsonObj.getJSONObject("data").getString("file") + "|";
						img_productId2 = jsonObj.getJSONObject("data").getString("fileid") + "|";
					}else if(photoTag == 3)
					{
						img_productStr3 = jsonObj.getJSONObject("data").getString("file") + "|";
						img_productId3 = jsonObj.getJSONObject("data").getString("fileid") + "|";
					}else if(photoTag == 4)
					{
						img_productStr4 = jsonObj.getJSONObject("data").getString("file") + "|";
						img_productId4 = jsonObj.getJSONObject("data").getString("fileid") + "|";
					}else if(photoTag == 5)
					{
						img_productStr5 = jsonObj.getJSONObject("data").getString("file") + "|";
						img_productId5 = jsonObj.getJSONObject("data").getString("fileid") + "|";
					}
					sendToHandler(3, "上传成功");
				}else{
					 sendToHandler(0, jsonObj.getString("errmsg"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				sendToHandler(0, "上传失败");
			}

		}else{
			sendToHandler(0, "上传失败");
		}
	}
	@Override
	public void onUploadFileEnd(String fileName) {
	}
	/**
	 * Decodes the image twice: once for bounds only, then downsampled by an integer factor from
	 * the longer side over 550, kept between 1 and 3. Example: a 1100-wide, 2200-high image gives
	 * 2200/550 = 4, clamped to 3. An 800-wide, 600-high image gives 1.45, truncated to 1.
	 */
	private Bitmap getBitmap(String picPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int hh = 550;
		int ow = 0;

		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(picPath, options);
		ow = options.outHeight * 100 / options.outWidth;

		int be = 1;
		// Images with a longer side below 550 keep be = 1 and are decoded at full size.
		if (options.outHeight >= options.outWidth) {
			if (options.outHeight >= hh)
				be = (int) (options.outHeight / (float) hh);// inSampleSize表示的是缩放的比例，取整数若设为2，则表示图片高宽均是原来的二分之一
		} else {
			if (options.outWidth >= hh)
				be = (int) (options.outWidth / (float) hh);// 设置inSampleSize=2，图片的面积为原始图片的四分之一
		}
		if (be <= 0) {
			be = 1;
		} else if (be > 3) {
			be = 3;
		}
		options.inSampleSize = be;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// ARGB_4444 uses two bytes per pixel instead of four for ARGB_8888, halving the decoded
		// bitmap's memory.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;// 设置可清除，设置颜色模式

		bitmap = BitmapFactory.decodeFile(picPath, options);

		// upPath is overwritten here, so the caller's next use of upPath refers to the compressed
		// output name, not the picked file.
		upPath = MyApplication.getInstance().getCurrentTime();
		MyApplication.getInstance().imgManager.compressToFile(bitmap, null,
				upPath, 0);
		return bitmap;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker answers 1 with one photo under "photo_path".
		if (resultCode == 1) {
			switch (requestCode) {
			case TO_SELECT_PHOTO:// 选择图片
				// upPath must be set before getBitmap, which reads it through its argument and
				// then replaces it.
				upPath = data.getStringExtra("photo_path");
				bitmap = getBitmap(upPath);
				
				// With no upload token the photo is decoded but not uploaded. The slot stays empty
				// and no loading indicator is shown.
				if (TextUtils.isEmpty(Constant.UPLOAD_TOKEN)) {
					ToastUtil.showToast(getApplicationContext(), "UPLOAD_TOKEN 为空");
					return;
				}
				uploadFile(upPath,Constant.UPLOAD_TOKEN);
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * The token is URL-encoded because it goes into the query string as upload_auth. If encoding
	 * throws, the raw token is used. The file sent is the upPath field, which equals filePath for
	 * the only caller. The loading indicator shown here is hidden in onUploadDone.
	 */
	private void uploadFile(String filePath,String upload_token)
	{
		showLoading();
		try {
			upload_token = URLEncoder.encode(upload_token, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HashMap<String, String> params = new HashMap<String, String>();

		uploadUtil.uploadFile(upPath,"fileData",Constant.upload_url
				+ "upload.php?app=rest&act=upload_in_files&upload_auth="+upload_token+"&image_version=1",params);
	}

}
