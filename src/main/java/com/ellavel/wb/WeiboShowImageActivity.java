/*
 * Builds a full-screen ImageView on a black background and has the shared image worker fill it
 * from the intent's "path" extra; any tap finishes the activity.
 */
package com.ellavel.wb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;

/**
 * Shows the weibo picture of the "path" extra over the whole screen; a tap closes it.
 */
public class WeiboShowImageActivity extends Activity {
	ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before any content is set, which is why it comes ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		image = new ImageView(this);
		image.setBackgroundColor(0xff000000);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
		ShareApplication.mImageWorker.loadImage(getIntent().getStringExtra("path"), image);
	}
}
