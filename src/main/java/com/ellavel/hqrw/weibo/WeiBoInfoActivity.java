/*
 * Shows one Weibo item, read from the serialized "item" extra, by placing a WeiboInfoFragment in
 * part_content. things(view) routes clicks to the image viewer, finish, or the comment screen.
 * Comment and forward start the same action with "sid" and "sname"; forward also adds type 0, a
 * title and an info line. When that screen returns, onActivityResult asks the fragment to refresh.
 * Back and title_back both go through finish, which plays the exit animation.
 */
package com.ellavel.hqrw.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.hqrw.R;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.wb.WeiboInfoFragment;
import com.ellavel.wb.WeiboShowImageActivity;

public class WeiBoInfoActivity extends BaseActivity{
@Override
public void onCreate(Bundle savedInstanceState) {
	// The no-title feature has to be requested before setContentView installs the layout.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_weibo_info);
	initFragment();
}
WeiboInfoFragment weibofragment = null;
Fragment frag = null;
public void initFragment() {
	WeiboItemInfo wii = (WeiboItemInfo) getIntent()
			.getSerializableExtra("item");
	Fragment findresult = getSupportFragmentManager()
			.findFragmentByTag(String.valueOf(R.id.part_content));
	FragmentTransaction fragmentTransaction = getSupportFragmentManager()
			.beginTransaction();
	// A fragment already registered under the part_content tag, such as one the manager recreated,
	// is reused instead of a second one being built.
	if (findresult != null) {
		weibofragment = (WeiboInfoFragment) findresult;
	}
	if (weibofragment == null) {
		// Needs the "item" extra; its id becomes the fragment's argument together with "wb_info".
		weibofragment = WeiboInfoFragment.newInstance(wii.getId(),
				"wb_info");
		weibofragment.layout_id = R.layout.list_weibo;
	}
	// frag is null on the first call. A later call removes the old fragment in the same
	// transaction.
	if (frag != null) {
		fragmentTransaction.remove(frag);
	}
	frag = weibofragment;
	// A fragment restored under this tag is already in part_content.
	if (findresult == null) {
		fragmentTransaction.add(R.id.part_content, frag, String.valueOf(R.id.part_content));
	}
	fragmentTransaction.commit();
}

@Override
public void things(View view) {
	int id = view.getId();
		// The tapped image view carries its image path as its tag, which is passed on as "path".
		if(id ==R.id.wb_myimageview_img || view.getId() ==R.id.wb_retweeted__myimageview_img ){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(this, WeiboShowImageActivity.class);
			intent.putExtra("path", view.getTag().toString());
			startActivity(intent);
		}else if(id ==R.id.title_back){
			finish();
		}else if (id == R.id.title_comment) {
			Intent intent = new Intent();
			WeiboItemInfo wii = (WeiboItemInfo) getIntent().getSerializableExtra("item");
			intent.setAction(getResources().getString(R.string.activity_wb_comment));
			intent.putExtra("sid", wii.getId());
			intent.putExtra("sname", "sina");
			startActivityForResult(intent, 1);
		} else if (id == R.id.title_forwoarding) {
			Intent intent = new Intent();
			WeiboItemInfo wii = (WeiboItemInfo) getIntent()
					.getSerializableExtra("item");
			intent.setAction(getResources().getString(
					R.string.activity_wb_comment));
			intent.putExtra("sid", wii.getId());
			intent.putExtra("sname", "sina");
			intent.putExtra("type", 0);
			intent.putExtra("title", "微博转发");
			intent.putExtra("info", "同时评论给" + wii.getName());
			// Request code 2 marks a forward and 1 marks a comment, but onActivityResult does not
			// tell them apart.
			startActivityForResult(intent, 2);
		}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	System.out.println("=============2");
	// Refreshes for every request and result code, cancellation included. It relies on
	// weibofragment having been set by initFragment in onCreate.
	weibofragment.wbreflash();
	super.onActivityResult(requestCode, resultCode, data);
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean res = false;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		res = true;
	} else {
		res = super.onKeyDown(keyCode, event);
	}
	return res;
}

@Override
public void finish() {
	super.finish();
	// Runs after super.finish so every exit path gets the same slide animation.
	overridePendingTransition(R.anim.come_up_in, R.anim.slide_right_out);
}

}
