/*
 * Holds the launch, menu, list and offline helpers that the section tests import. Its one test
 * walks the main screen's menu, its two buttons, the rebuilds that the subscribe and settings
 * results cause, and the exit dialog. Database rows are edited with raw SQL to change the
 * subscriptions without going through the screens.
 */
package com.ellavel.hqrw.other;

import static com.ellavel.baseui.BaseActivity.ACTIVITY_FINSH;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.ellavel.AppTest;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.part;
import com.ellavel.hqrw.ui.*;
import com.hqrw.R;
import com.utils.PerfHelper;

/** The main screen's menu, buttons, rebuilds, exit; helpers of the list tests. */
public class MainScreenTest extends AppTest {

	/** The app started from its launcher, every section subscribed. */
	public static LeftAndRightActivity openMain() {
		var init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		waitFor(init::isFinishing);
		// This runs after the init screen has finished, so whatever it wrote to part_list is
		// overwritten before the main screen reads it.
		sql("UPDATE part_list SET part_type='1'");
		return Robolectric.buildActivity(LeftAndRightActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
	}

	public static void pick(LeftAndRightActivity main, int row) {
		((ListView) main.findViewById(R.id.list_part)).performItemClick(null, row, 0);
		// Idling lets the fragment transaction started by the click run before the caller inspects
		// the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static ListView list(Activity a) {
		// The pattern match waits both for the view to exist and for it to be a ListView with
		// rows. The view is then looked up again, because a fragment change can replace it.
		waitFor(() -> a.findViewById(R.id.list_id_list) instanceof ListView l && l.getCount() > 0);
		return (ListView) a.findViewById(R.id.list_id_list);
	}

	/** Runs r as with the server stand-in stopped. */
	public static void offline(Runnable r) throws Exception {
		var port = System.getProperty("http.proxyPort");
		// A free port is taken and released, so connections to it are refused and every request
		// fails as if there were no network.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + s.getLocalPort());
		}
		// finally restores the port even when r throws an assertion error.
		try { r.run(); } finally { System.setProperty("http.proxyPort", port); }
	}

	static void sql(String s) {
		DBHelper.getDBHelper().getWritableDatabase().execSQL(s);
	}

	@Test
	public void menuButtonsRebuildsAndExit() {
		var main = openMain();
		var menu = (ListView) main.findViewById(R.id.list_part);
		var title = (TextView) main.findViewById(R.id.title_text);
		assertEquals(6, menu.getCount());
		assertEquals("最新", title.getText());
		var zuixin = main.frag;
		main.findViewById(R.id.title_choose).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		pick(main, 1);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals("国内", title.getText());
		assertEquals("国内_guonei_0", main.frag.getTag());
		pick(main, 0);
		// Going back to row 0 reuses the first fragment instead of building a new one.
		assertSame(zuixin, main.frag);

		main.findViewById(R.id.title_send).performClick();
		var settings = shadowOf(main).getNextStartedActivityForResult().intent;
		main.findViewById(R.id.menu_subscribe).performClick();
		var subscribe = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.hqrw.activity_setting com.hqrw.activity_st_part", settings.getAction() + " " + subscribe.getAction());
		pick(main, 5); // 微博, then three sections before it go: the list is shorter than its old row
		sql("UPDATE part_list SET part_type='0' WHERE part_sa IN ('guonei_0', 'guoji_0', 'tupian_1')");
		// Result code 2 from the subscribe screen rebuilds the menu from part_list. Six sections
		// minus the three switched off leave 3, and the open section stays marked chosen.
		shadowOf(main).receiveResult(subscribe, 2, null);
		assertEquals(3, menu.getCount());
		assertEquals("true", ((part) menu.getItemAtPosition(2)).part_choise);
		PerfHelper.setInfo(PerfHelper.P_DATE_MODE, "night");
		// A settings result after the switch to night mode rebuilds the screen, as the new title
		// view, the new fragment and the night background show.
		shadowOf(main).receiveResult(settings, 0, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotSame(title, main.findViewById(R.id.title_text));
		assertNotSame(zuixin, main.frag);
		View page = (View) main.findViewById(R.id.content_frame).getParent();
		assertEquals(main.getColor(R.color.layout_night), ((ColorDrawable) page.getBackground()).getColor());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// The first broadcast the application sent is the finish broadcast, and the statistics
		// service is stopped.
		assertEquals(ACTIVITY_FINSH, shadowOf(main.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName().endsWith("StatisticsService"));
	}
}
