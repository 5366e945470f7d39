package com.bridevio.imall.util;

import android.os.Environment;

/**
 * App-wide settings and the state of the signed-in user.
 * Every server address comes from HOST, the system property imall.server (default: this
 * machine's loopback), read when the class loads.
 */
public class Constant {

	/** 服务器地址 */
	public static String HOST = System.getProperty("imall.server", "http://127.0.0.1:8080");

	/** 接口地址 */
	public static String server_url = HOST + "/mobile/";
	/** H5页面地址，后接 "#product/~goods_id=..." 等路由 */
	public static String html_url = HOST + "/h5/imall.html";
	/** 专题页地址，后接 id + ".html" */
	public static String subject_url = HOST + "/subject/";
	/** 图片上传地址，后接 "upload.php?..." */
	public static String upload_url = HOST + "/upload/";
	/** 安装店接口 */
	public static String icar_url_1 = HOST + "/icar/";
	/** 技师接口 */
	public static String icar_url_2 = HOST + "/api/rest.php/";
	/** 聊天图片上传凭证 */
	public static String IM_TOKEN_URL = HOST + "/im/token";
	/** 聊天图片上传 */
	public static String IM_UPLOAD_URL = HOST + "/im/upload";

	/** 是否打印接口返回 */
	public static boolean isShowLog = false;
	/** 是否在设置页显示测试模式入口 */
	public static boolean openTestMode = false;

	/** 启动图保存路径 */
	public static String SPLASH_IMG_FILE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/Bridevio_Mall/splash.jpg";

	// 当前登录用户
	public static String TOKEN = "";
	public static String USER_ID = "";
	public static String USER_NAME = "";
	public static String USER_HEAD = "";
	public static String USER_PHONE = "";
	/** 图片上传凭证(upload_auth) */
	public static String UPLOAD_TOKEN = "";
	/** 购物车商品数 */
	public static String SHOPPINGCART_NUM = "";

	// 定位结果
	public static String CITY = "";
	public static String CITY_CODE = "";
	public static String LAT = "";
	public static String LON = "";
}
