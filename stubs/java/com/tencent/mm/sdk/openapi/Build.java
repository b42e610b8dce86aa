// Stands in for the WeChat Open SDK (libammsdk.jar), the bridge to the WeChat app, which is not
// here. Only the members the app calls.
package com.tencent.mm.sdk.openapi;

public final class Build {
	/** The first WeChat API level that can post to the timeline (WeChat Moments). */
	public static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;
}
