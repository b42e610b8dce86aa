// Stands in for the WeChat Open SDK (libammsdk.jar), the bridge to the WeChat app, which is not
// here. Only the members the app uses.
package com.tencent.mm.sdk.openapi;

/** A shared web page. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String url) {
		webpageUrl = url;
	}
}
