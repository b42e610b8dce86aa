// Stands in for the WeChat Open SDK (libammsdk.jar), the bridge to the WeChat app, which is not
// here. Only the members the app calls.
package com.tencent.mm.sdk.openapi;

/** The app's handle on WeChat; WXAPIFactory makes one. */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
