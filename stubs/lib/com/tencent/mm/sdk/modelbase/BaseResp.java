/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: a response from
 * WeChat with its error code, read from the Bundle of the intent that carries it under the key
 * "_wxapi_baseresp_errcode" (an int; ErrCode.ERR_OK when absent).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public int errCode;

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode", ErrCode.ERR_OK);
	}

	public interface ErrCode {
		int ERR_OK = 0;
	}
}
