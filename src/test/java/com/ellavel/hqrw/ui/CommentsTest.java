/*
 * Tests writing comments in AritcleCommentActivity and listing them in ArticleCommentsActivity
 * against the server. send fills mEditText and presses send_btn through things. A successful post
 * toasts 评论成功, sets result 1 and finishes the form; the list reloads when it receives that result,
 * shows the newest comment first and its total as "<n>条" in how_text. The author is 游客 unless a
 * sina or qq account is bound in PerfHelper, and sina wins. Empty, overlong or rejected posts
 * leave mLoad hidden and the form open.
 */
package com.ellavel.hqrw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.AppTest;
import com.ellavel.entity.Items;
import com.ellavel.entity.Listitem;
import com.ellavel.hqrw.fragment.CommentsFragment;
import com.hqrw.R;
import com.utils.PerfHelper;

/** The comment list with its total, and writing a comment. */
public class CommentsTest extends AppTest {

	static AritcleCommentActivity form(Intent i) {
		return Robolectric.buildActivity(AritcleCommentActivity.class, i).setup().get();
	}

	/**
	 * Returns at once; the post completes later, so callers wait for isFinishing or a toast.
	 */
	static AritcleCommentActivity send(String id, String text) {
		AritcleCommentActivity a = form(new Intent().putExtra("id", id));
		a.mEditText.setText(text);
		a.things(a.findViewById(R.id.send_btn));
		return a;
	}

	static String row(ListView lv, int pos, int id) {
		// Builds the row through the adapter's getView with no view to reuse, so the text can be
		// read without laying out the ListView.
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	static String toastAfterIdle() {
		// The toast may only appear after the request finishes, so the latest toast is polled
		// before it is read.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void listShowsStoredCommentsAndAWrittenOneAfterRefresh() {
		AritcleCommentActivity first = send("1003", "第一条评论");
		// The form finishes only after the server accepts the post, so the list opened next
		// already contains it.
		waitFor(first::isFinishing);

		Intent open = new Intent("com.hqrw.activity_article_comment_list").putExtra("id", "1003");
		ArticleCommentsActivity list = Robolectric.buildActivity(ArticleCommentsActivity.class, open).setup().get();
		ListView lv = list.findViewById(R.id.list_id_list);
		// The adapter is set once the data arrives, so its presence and count are polled together.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		assertEquals("第一条评论", row(lv, 0, R.id.article_comment_des));
		assertEquals("游客", row(lv, 0, R.id.article_comment_title));
		// how_text reads "<n>条"; the suffix is stripped before parsing.
		int n = Integer.parseInt(list.how_text.getText().toString().replace("条", ""));
		assertTrue(n >= 1);

		list.things(list.findViewById(R.id.article_comment_img));
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		// Request code 1 together with result 1 below is what makes the list reload.
		assertEquals(1, started.requestCode);
		assertEquals(AritcleCommentActivity.class.getName(),
				list.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);
		AritcleCommentActivity write = form(new Intent(started.intent));
		write.mEditText.setText("新评论");
		write.things(write.findViewById(R.id.send_btn));
		waitFor(write::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(write).getResultCode());

		shadowOf(list).receiveResult(started.intent, 1, null);
		// After the reload the total is n + 1 and the new comment is row 0, pushing the first one
		// to row 1.
		waitFor(() -> (n + 1 + "条").equals(list.how_text.getText().toString()));
		waitFor(() -> "新评论".equals(row(lv, 0, R.id.article_comment_des)));
		assertEquals("第一条评论", row(lv, 1, R.id.article_comment_des));

		// the article screen's count follows
		ArrayList<Listitem> items = new ArrayList<Listitem>();
		items.add(new Listitem());
		items.get(0).nid = "1003";
		// The intent carries only an item with nid 1003; the count label must show the same n + 1.
		ArticleActivity art = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("items", items)).setup().get();
		TextView num = art.findViewById(R.id.title_comment_num);
		waitFor(() -> (n + 1 + "").equals(num.getText().toString()));
	}

	@Test
	public void counterWeighsWideCharactersDoubleAndRefusesOver140() {
		AritcleCommentActivity a = form(new Intent().putExtra("id", "1004"));
		TextView left = a.findViewById(R.id.zishu_textView);
		a.mEditText.setText("a中");
		assertEquals("138", left.getText().toString()); // (280 - 3) / 2
		a.mEditText.setText("中".repeat(140));
		// 140 wide characters weigh 280 units, leaving (280 - 280) / 2 = 0.
		assertEquals("0", left.getText().toString());
		a.mEditText.setText("中".repeat(141));
		// 141 wide characters weigh 282 units, so the counter goes negative, (280 - 282) / 2 = -1,
		// and sending is refused.
		assertEquals("-1", left.getText().toString());
		a.things(a.findViewById(R.id.send_btn));
		assertEquals(View.GONE, a.mLoad.getVisibility()); // nothing posted
		assertEquals("字数不能超过140个，请编辑后再发送", toastAfterIdle());
		assertFalse(a.isFinishing());
	}

	@Test
	public void emptyCommentPostsNothing() {
		AritcleCommentActivity a = send("1004", "");
		assertEquals(View.GONE, a.mLoad.getVisibility());
		assertEquals("评论不能为空", toastAfterIdle());
		assertFalse(a.isFinishing());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void guestPostsAsGuestAndBoundAccountUnderItsName() throws Exception {
		waitFor(send("1005", "游客的话")::isFinishing);
		PerfHelper.setInfo("p_share_state_settingqq", true);
		PerfHelper.setInfo("p_share_name_settingqq", "腾讯用户");
		waitFor(send("1005", "腾讯的话")::isFinishing);
		PerfHelper.setInfo("p_share_state_settingsina", true);
		PerfHelper.setInfo("p_share_name_settingsina", "新浪用户");
		waitFor(send("1005", "新浪的话")::isFinishing); // sina wins over qq

		// The rows come back newest first, so the sina post is row 0 and the guest's is row 2.
		List<Items> rows = CommentsFragment.newInstance("1005").getDataFromNet(null, null, 0, 3, true, null).list;
		assertEquals("新浪用户:新浪的话", rows.get(0).title + ":" + rows.get(0).des);
		assertEquals("腾讯用户:腾讯的话", rows.get(1).title + ":" + rows.get(1).des);
		assertEquals("游客:游客的话", rows.get(2).title + ":" + rows.get(2).des);
	}

	@Test
	public void serverCodeZeroFailsThePostAndTheList() {
		// The server answers code 0 for an id it does not know, which the form reports as 评论失败 and
		// stays open.
		AritcleCommentActivity a = send("nosuch", "有内容");
		assertEquals("评论失败", toastAfterIdle());
		assertEquals(View.GONE, a.mLoad.getVisibility());
		assertFalse(a.isFinishing());

		// Clears the form's toast so the list's own toast is the one read.
		ShadowToast.reset();
		ArticleCommentsActivity list = Robolectric.buildActivity(ArticleCommentsActivity.class,
				new Intent().putExtra("id", "nosuch")).setup().get();
		assertEquals("文章不存在: nosuch", toastAfterIdle());
		assertEquals("0条", list.how_text.getText().toString());
	}
}
