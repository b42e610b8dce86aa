package com.ellavel.hqrw.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ellavel.baseui.BaseActivity;

public class ShareActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before any content is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void things(View v) {
		
	}

}
