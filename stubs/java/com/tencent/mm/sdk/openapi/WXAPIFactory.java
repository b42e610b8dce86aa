// Stands in for the WeChat Open SDK (libammsdk.jar), the bridge to the WeChat app, which is not
// here. Only the members the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the stand-in API: WeChat counts as installed and able to post to the timeline, and every
 * request sent is kept in lastRequest instead of reaching WeChat.
 */
public class WXAPIFactory {
	/** The last request sent through any stand-in API, null before the first. */
	public static volatile BaseReq lastRequest;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return Build.TIMELINE_SUPPORTED_SDK_INT;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Every request is taken and true comes back with no argument check, whereas the
				// SDK's sendReq returns false when the request's checkArgs fails.
				lastRequest = req;
				return true;
			}
		};
	}
}
