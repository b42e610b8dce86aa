/*
 * Opens the main screen, picks the weibo section from the side list and checks the WeiboFragment's
 * timeline rows and the dialog that a row's image opens. A row click starts the status screen,
 * which is built from the started intent and checked for its comments and for the full-image
 * screen that the status image starts. Row views are built new from the adapter, and text reads a
 * TextView by id from them.
 */
package com.ellavel.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.AppTest;
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.hqrw.other.LeftAndRightActivity;
import com.ellavel.hqrw.weibo.WeiBoInfoActivity;
import com.hqrw.R;

/** The weibo section's timeline, its image dialog, a status with its comments, the full image. */
public class WeiboFragmentTest extends AppTest {

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void sectionListsTimelineAndOpensStatusWithComments() {
		LeftAndRightActivity main = Robolectric.buildActivity(LeftAndRightActivity.class).setup().get();
		shadowOf((ListView) main.findViewById(R.id.list_part)).performItemClick(1); // seeded weibo_2
		// The section's fragment arrives later, so content_frame is polled until it holds a
		// WeiboFragment.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WeiboFragment);
		View section = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		ListView list = (ListView) section.findViewById(R.id.list_id_list);
		// At least five statuses must be in, since rows 0 and 2 are read below.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);

		// newest first, only this account's statuses
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("【春耕】多地农田开始播种，一起看田野里的春天。", text(row, R.id.wb_text));
		assertEquals("环球快讯", text(row, R.id.wb_user_name));
		assertEquals("来自网页", text(row, R.id.wb_source));
		View retweet = list.getAdapter().getView(2, null, list); // 3602 forwards 3502
		assertEquals("@城市交通：地铁新线路试运行顺利完成，开通日期将另行公布。", text(retweet, R.id.wb_zf_username));

		main.things(row.findViewById(R.id.wb_myimageview_img));
		// Tapping the row's image must show a dialog.
		assertNotNull(ShadowDialog.getLatestDialog());

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// A row-0 click starts the status screen with status 3601 as its "item" extra.
		assertEquals("3601", ((WeiboItemInfo) open.getSerializableExtra("item")).id);

		WeiBoInfoActivity info = Robolectric.buildActivity(WeiBoInfoActivity.class, open).setup().get();
		ListView comments = (ListView) info.findViewById(R.id.list_id_list);
		// At least three rows are awaited: the status and its comments.
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() >= 3);
		View head = comments.getAdapter().getView(0, null, comments);
		// The same head view is polled, so its text is filled after getView has returned it.
		waitFor(() -> text(head, R.id.wb_text).startsWith("【春耕】"));
		// The last row, at position count - 1, must hold this comment.
		assertEquals("照片很美。", text(comments.getAdapter().getView(comments.getCount() - 1, null, comments), R.id.wb_comment));

		info.things(head.findViewById(R.id.wb_myimageview_img));
		Intent image = shadowOf(info).getNextStartedActivity();
		assertEquals(WeiboShowImageActivity.class.getName(), image.getComponent().getClassName());
		// The full image's URL goes in the "path" extra.
		assertEquals("http://hq2.cms.example/upload/img1.png", image.getStringExtra("path"));
	}
}
