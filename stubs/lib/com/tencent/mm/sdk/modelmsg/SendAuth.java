/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth: only the sign-in
 * response, whose auth code is read from the Bundle under "_wxapi_sendauth_resp_token" (null when
 * absent, as for a share response) and its error code as BaseResp reads it.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Resp extends BaseResp {

		public String code;

		public Resp(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString("_wxapi_sendauth_resp_token");
		}
	}
}
