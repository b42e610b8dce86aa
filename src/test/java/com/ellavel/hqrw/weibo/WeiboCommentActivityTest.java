/*
 * Opens the screen of status 3605 before each test, then writes comments and forwards through
 * WeiboCommentActivity by hand. write taps a button on the status screen, keeps the intent it
 * asked for in asked and builds the comment screen from it; send taps send and returns that
 * screen's result to info under asked. The fields are shared across these steps, so write must
 * come before send. The tests cover the bind prompt, the refusal of an empty comment, the repost
 * count, a first comment showing under the status, and a recreated status screen holding one list.
 */
package com.ellavel.hqrw.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.AppTest;
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.hqrw.ui.ShareActivityTest;
import com.hqrw.R;
import com.utils.PerfHelper;

/** Commenting on and forwarding a weibo status from its screen. */
public class WeiboCommentActivityTest extends AppTest {
	WeiBoInfoActivity info;
	ListView list;
	Intent asked;

	@Before
	public void openStatus() {
		// A fresh user id, so no account state is left from earlier tests.
		PerfHelper.setInfo("p_user_setting", "" + System.nanoTime());
		WeiboItemInfo item = new WeiboItemInfo();
		item.id = "3605"; // no comments yet
		item.name = "环球快讯";
		info = Robolectric.buildActivity(WeiBoInfoActivity.class, new Intent().putExtra("item", item)).setup().get();
		list = (ListView) info.findViewById(R.id.list_id_list);
		// Ready once the adapter is set and row 0, the status, shows its repost label.
		waitFor(() -> list.getAdapter() != null && text(0, R.id.wb_zhuanfa_count).startsWith("转发("));
	}

	/**
	 * Builds a new row view from the adapter each time, with no recycled view, and reads the
	 * TextView with the given id; this throws if the row has no such view.
	 */
	String text(int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Taps comment or forward on the status screen and opens the screen it asks for, with a text. */
	WeiboCommentActivity write(int button, String content) {
		info.things(info.findViewById(button));
		// Pops the request to open the comment screen; the next line pops its plain
		// started-activity entry, so later checks on info start empty.
		asked = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).getNextStartedActivity();
		// Builds from a copy of the asked intent, so asked itself is left as it was for
		// receiveResult.
		WeiboCommentActivity c = Robolectric.buildActivity(WeiboCommentActivity.class, new Intent(asked)).setup().get();
		((EditText) c.findViewById(R.id.wb_pinglun_conmment)).setText(content);
		return c;
	}

	/** Sends, waits for the screen to close, hands its result back to the status screen. */
	void send(WeiboCommentActivity c) {
		// title_forword is the screen's send button.
		c.things(c.findViewById(R.id.title_forword));
		waitFor(c::isFinishing);
		// The comment screen's result code and data go back to info under the original request, as
		// Android would return them.
		shadowOf(info).receiveResult(asked, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	@Test
	public void unboundOpensBindScreenAndEmptyCommentIsRefused() {
		WeiboCommentActivity c = write(R.id.title_comment, "");
		c.things(c.findViewById(R.id.title_forword));
		// Unbound, the send leads to the bind screen for sina.
		Intent bind = shadowOf(c).getNextStartedActivity();
		assertEquals("com.hqrw.activity_share_bind", bind.getAction());
		assertEquals("sina", bind.getStringExtra("sname"));

		PerfHelper.setInfo("p_share_state_settingsina", true); // bound here, unknown to the stand-in
		c.things(c.findViewById(R.id.title_forword));
		// Once bound, an empty comment gives not_null_tip and starts nothing.
		waitFor(() -> c.getString(R.string.not_null_tip).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(c).getNextStartedActivity());

		((EditText) c.findViewById(R.id.wb_pinglun_conmment)).setText("好");
		c.things(c.findViewById(R.id.title_forword));
		// With text, the send still leads to the bind screen, and the comment screen stays open.
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals("com.hqrw.activity_share_bind", shadowOf(c).getNextStartedActivity().getAction());
		assertFalse(c.isFinishing());
	}

	@Test
	public void forwardIsCountedAndFirstCommentShowsUnderTheStatus() throws Exception {
		assertEquals("【图集】南极科考纪实，冰山与科考船。", text(0, R.id.wb_text));
		// One row only: the status, with no comments yet.
		assertEquals(1, list.getAdapter().getCount());
		WeiboCommentActivity c = write(R.id.title_comment, "");
		c.things(c.findViewById(R.id.title_forword));
		// Binds sina for real through the shared helper, so the sends below are accepted.
		ShareActivityTest.bind(shadowOf(c).getNextStartedActivity());

		// \D strips every non-digit, so a label such as 转发(12) gives 12.
		int reposts = Integer.parseInt(text(0, R.id.wb_zhuanfa_count).replaceAll("\\D", ""));
		send(write(R.id.title_forwoarding, "转发一下"));
		// After the forward returns, the count must be exactly one higher.
		waitFor(() -> text(0, R.id.wb_zhuanfa_count).equals("转发(" + (reposts + 1) + ")"));

		// nanoTime makes the comment unique, so the row matched is this run's.
		String said = "说得好 " + System.nanoTime();
		send(write(R.id.title_comment, said));
		// The new comment must appear at position 1, directly under the status.
		waitFor(() -> list.getAdapter().getCount() > 1 && said.equals(text(1, R.id.wb_comment)));
		ListAdapter rows = list.getAdapter();
		// Rows without a wb_comment view are skipped; the forward's text must not show up as a
		// comment.
		for (int i = 1; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			if (row.findViewById(R.id.wb_comment) != null) {
				assertFalse("转发一下".equals(((TextView) row.findViewById(R.id.wb_comment)).getText().toString()));
			}
		}
	}

	@Test
	public void recreatedStatusScreenHoldsOneList() {
		// A second status screen is built from the same intent and recreated; its part_content
		// must hold exactly one child afterwards.
		var c = Robolectric.buildActivity(WeiBoInfoActivity.class, info.getIntent()).setup();
		c.recreate();
		waitFor(() -> true);
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.part_content)).getChildCount());
	}
}
