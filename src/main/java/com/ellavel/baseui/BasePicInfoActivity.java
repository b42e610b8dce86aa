/*
 * Picture-set base with two background jobs on one picture. sendToWeixin downloads it from
 * Urls.main plus its icon path and sends it as a WeChat image with a 100-by-100 thumbnail.
 * downloadImage downloads it and posts the result to downloadHandler. The subclass must set api
 * and downloadHandler before these are called.
 */
package com.ellavel.baseui;

import android.graphics.Bitmap;
import android.os.Handler;

import com.ellavel.dao.Urls;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.ImageFetcher;
import com.ellavel.loadimage.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

/** Base of the picture-set screens: sharing a picture to WeChat and downloading it. */
public abstract class BasePicInfoActivity extends BaseActivity {
	/** Made and registered by the subclass. */
	public IWXAPI api;
	/** 0 sends to a WeChat chat, 1 to the WeChat timeline. */
	protected int weixin_type;
	/** Where downloadImage answers: what 99, obj = the Bitmap or null; the subclass sets it. */
	protected Handler downloadHandler;

	/** Downloads the picture (a path under Urls.main) and sends it to WeChat. */
	public void sendToWeixin(final Listitem picture) {
		// The scene is chosen now, so a later change of weixin_type does not affect this share.
		final int scene = weixin_type == 1 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		new Thread() {
			@Override
			public void run() {
				Bitmap b = ImageFetcher.downloadBitmap(Urls.main + picture.icon);
				// On a failed download, nothing is sent to WeChat.
				if (b == null) {
					Utils.showToast("图片下载失败");
					return;
				}
				WXMediaMessage msg = new WXMediaMessage(new WXImageObject(b));
				msg.title = picture.title;
				msg.description = picture.des;
				msg.setThumbImage(Bitmap.createScaledBitmap(b, 100, 100, true));
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "img" + System.currentTimeMillis();
				req.message = msg;
				req.scene = scene;
				api.sendReq(req);
			}
		}.start();
	}

	/** Downloads the picture (a path under Urls.main) in the background and sends it to downloadHandler. */
	public void downloadImage(final Listitem picture) {
		new Thread() {
			@Override
			public void run() {
				// Sent whether or not the download worked, so the handler gets exactly one answer
				// per call.
				downloadHandler.obtainMessage(99, ImageFetcher.downloadBitmap(Urls.main + picture.icon))
						.sendToTarget();
			}
		}.start();
	}
}
