/*
 * Lists the comments for the article id passed in the intent through a CommentsFragment and shows
 * their total in how_text. The fragment reports totals through mOnReflashTotal, which updates the
 * label. Tapping the comment image starts the activity named by activity_article_comment with
 * request code 1; a result of 1 makes the fragment reload on a new thread.
 */
package com.ellavel.hqrw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.entity.Data;
import com.ellavel.hqrw.fragment.CommentsFragment;

public class ArticleCommentsActivity extends BaseActivity {
	private CommentsFragment fragment;
	public View comment_view;
	public TextView how_text;
	public FragmentManager fragmentManager = null;
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mId = getIntent().getStringExtra("id");
		setContentView(R.layout.article_comments);
		comment_view = findViewById(R.id.article_comment_img);
		how_text = (TextView) findViewById(R.id.how_comments);
		// The label starts at "0条" until the fragment reports a total.
		how_text.setText("0条");
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragment = CommentsFragment.newInstance(mId);
		fragment.nodata_tip = R.string.comment_list_no;
		fragment.mOnReflashTotal = mOnReflashTotal;
        fragmentTransaction.add(R.id.content, fragment);
        fragmentTransaction.commit();
	}

	public CommentsFragment.OnReflashTotal mOnReflashTotal = new CommentsFragment.OnReflashTotal() {

		@Override
		public void onReflash(Data data) {
			// data.date holds the total shown here; an empty value keeps the previous label.
			if (!"".equals(data.date)) {
				how_text.setText(String.valueOf(data.date) + "条");
			}
		}
	};

	@Override
	public void things(View v) {
		int ids = v.getId();
		if (R.id.comment_back == ids) {
			finish();

		} else if (R.id.article_comment_img == ids) {
			Intent intent = new Intent();
			intent.putExtra("id", mId);
			intent.setAction(getResources().getString(R.string.activity_article_comment));
			startActivityForResult(intent, 1);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result 1 triggers the reload, and only then is super called.
		if(requestCode==1){
			if(resultCode==1){
				if (fragment!=null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							fragment.reFlush();
						}
					}).start();
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

}
