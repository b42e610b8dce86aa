// Stands in for the WeChat Open SDK (libammsdk.jar), the bridge to the WeChat app, which is not
// here. Only the members the app uses.
package com.tencent.mm.sdk.openapi;

/** A request to WeChat; transaction lets the app match WeChat's answer to it. */
public abstract class BaseReq {
	public String transaction;
}
