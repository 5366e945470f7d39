/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI: only handleIntent. WeChat
 * is not on the device; an intent stands for a WeChat response when its extras hold the int
 * "_wxapi_baseresp_errcode" (a BaseResp.ErrCode value), with the sign-in code, if any, under
 * "_wxapi_sendauth_resp_token". Then the handler's onResp gets a SendAuth.Resp read from them
 * and true is returned; any other intent is ignored (false).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
