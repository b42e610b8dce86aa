/*
 * Drives the settings screen and then the screens opened after it, checking that each row's change
 * reaches them. Night mode shows in the theme colours and in the article WebView's URL, no-picture
 * mode leaves list images empty, and push lands in PerfHelper. A second test seeds a cache row, a
 * read article and a 3072-byte image, then clears the cache through the confirm dialog. A third
 * binds and then unbinds the sina share row through the bind screen. The static helpers search
 * view trees, read text, confirm the latest dialog and build article intents.
 */
package com.ellavel.hqrw.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.ellavel.AppTest;
import com.ellavel.dao.DBHelper;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.hqrw.other.LeftAndRightActivity;
import com.hqrw.R;
import com.utils.*;

/** The settings rows and what the next screens see of them, clear cache, the share accounts. */
public class SettingActivtyTest extends AppTest {
	/**
	 * The listitem_title colour expected once night mode is on; it is checked against both the
	 * settings screen's theme and the main screen's.
	 */
	static final int NIGHT = 0xffdddddd;

	/**
	 * Depth-first, pre-order search: the view itself is tested first, then each child in index
	 * order, recursing into every ViewGroup. The first match wins, and null comes back when
	 * nothing in the tree matches.
	 */
	public static View find(View v, Predicate<View> p) {
		if (p.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), p);
			if (r != null) return r;
		}
		return null;
	}

	/**
	 * Gives null for anything that is not a TextView, so callers write "0kb".equals(text(size)) to
	 * avoid a NullPointerException.
	 */
	public static String text(View v) {
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/**
	 * Clicks the positive button of the dialog Robolectric recorded last; if no dialog has been
	 * shown, getLatestAlertDialog gives null and this throws.
	 */
	public static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Calls waitFor with a condition that holds at once before reading the latest toast's text.
	 */
	public static String toast() {
		waitFor(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * nid and sa are set before getMark is called, the same order PicInfoTest follows before it
	 * reads n_mark.
	 */
	public static Listitem item(String nid, String sa) {
		Listitem li = new Listitem();
		li.nid = nid;
		li.sa = sa;
		li.getMark();
		return li;
	}

	/**
	 * The item goes in twice, alone under "item" and as the only entry of "items"; setup takes the
	 * activity through create, start and resume before it is returned.
	 */
	public static AnimArticleActivity openArticle(Listitem li) {
		Intent i = new Intent().putExtra("item", li).putExtra("items", new ArrayList<Listitem>(Arrays.asList(li)));
		return Robolectric.buildActivity(AnimArticleActivity.class, i).setup().get();
	}

	/**
	 * Resolves listitem_title against the context's current theme; 0 is the default, so a theme
	 * without the attribute fails the NIGHT comparison instead of throwing.
	 */
	static int titleColour(android.content.Context c) { // listitem_title of the screen's theme
		return c.getTheme().obtainStyledAttributes(new int[] { R.attr.listitem_title }).getColor(0, 0);
	}

	@Test
	public void rowsChangeWhatTheNextScreensShow() {
		PerfHelper.setInfo("pic_mode_state", true); // as the first start leaves it
		SettingActivty st = Robolectric.buildActivity(SettingActivty.class).setup().get();
		// The big font choice is what the article URL later carries as fontsize=b.
		st.findViewById(R.id.big_content).performClick();
		// Night mode is switched first, so the toast read next and the theme colour both reflect
		// it.
		st.things(st.findViewById(R.id.setting_mode));
		assertEquals("已开启夜间模式", toast());
		assertEquals(NIGHT, titleColour(st));
		// The first child of android.R.id.content is the root of the inflated layout; the cast on
		// the next line throws if its background is not a plain ColorDrawable.
		View page = ((ViewGroup) st.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(st.getColor(R.color.layout_night), ((ColorDrawable) page.getBackground()).getColor());
		st.things(st.findViewById(R.id.setting_mode_img));
		assertEquals("已开启无图模式", toast());
		st.things(st.findViewById(R.id.setting_push));
		assertTrue(PerfHelper.getBooleanData("p_push_setting"));
		st.things(st.findViewById(R.id.title_back));
		// 1 is Activity.RESULT_FIRST_USER, not RESULT_OK (-1).
		assertEquals(1, shadowOf(st).getResultCode());

		// The article's WebView sits somewhere under view_pager, so it is found by type through
		// the tree search rather than by id.
		WebView wv = (WebView) find(openArticle(item("1001", "guonei_0")).findViewById(R.id.view_pager), v -> v instanceof WebView);
		waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
		// All three settings must show in one URL: fontsize=b from big_content, mode=night and
		// picMode=hide.
		assertTrue(shadowOf(wv).getLastLoadedUrl().contains("id=1001&fontsize=b&mode=night&picMode=hide"));

		LeftAndRightActivity main = Robolectric.buildActivity(LeftAndRightActivity.class).setup().get();
		assertEquals(NIGHT, titleColour(main));
		ListView list = (ListView) main.findViewById(R.id.list_id_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The check below proves that no image appears, so it waits 600 ms of wall-clock time
		// after the list fills to give images a chance to arrive.
		long end = System.currentTimeMillis() + 600;
		waitFor(() -> System.currentTimeMillis() > end);
		// No ImageView anywhere under the list may hold a drawable while no-picture mode is on.
		assertNull(find(list, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null));
	}

	@Test
	public void clearCacheEmptiesTablesAndFiles() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		db.insert("k0", "{}", "guonei_0");
		DNDataSource.insertRead("guonei_0_1001", "<p>");
		// The image goes under FileUtils.sdPath + "image/", the place whose size the st_clear_size
		// label is expected to report.
		File f = new File(FileUtils.sdPath + "image/x.png");
		f.getParentFile().mkdirs();
		// 3072 zero bytes, which the label must show as "3kb".
		try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[3072]); }
		SettingActivty st = Robolectric.buildActivity(SettingActivty.class).setup().get();
		View size = st.findViewById(R.id.st_clear_size);
		assertEquals("3kb", text(size));

		st.things(st.findViewById(R.id.setting_clear));
		yes();
		// The label is polled until it reads "0kb" before the file and tables are checked.
		waitFor(() -> "0kb".equals(text(size)));
		assertFalse(f.exists());
		// Every table named in app_sql_delete must be empty; the table name is the assert message,
		// so a failure names it.
		for (String t : st.getResources().getStringArray(R.array.app_sql_delete)) assertEquals(t, 0, db.counts(t, null));
	}

	@Test
	public void shareRowBindsThenUnbinds() throws Exception {
		// A fresh id on each run, so the bound name ("读者" plus this id) cannot be left over from
		// an earlier run.
		PerfHelper.setInfo("p_user_setting", "i7-" + System.nanoTime());
		ActivityController<SettingActivty> c = Robolectric.buildActivity(SettingActivty.class).setup();
		ViewGroup rows = (ViewGroup) c.get().findViewById(R.id.manager_content);
		assertEquals(2, rows.getChildCount()); // sina, qq; no wx rows
		rows.getChildAt(0).performClick();
		// The click starts the bind screen; its extras carry the account (sname) and the sign-in
		// URL (m_mainurl).
		Intent bind = shadowOf(c.get()).getNextStartedActivity();
		assertEquals("sina", bind.getStringExtra("sname"));

		// the sign-in stand-in's confirm link leads to the result the bind screen reads
		HttpURLConnection con = (HttpURLConnection) new URL(bind.getStringExtra("m_mainurl") + "&confirm=1").openConnection();
		// With redirects not followed, the Location header keeps the result URL that is handed to
		// the WebView client below.
		con.setInstanceFollowRedirects(false);
		WebView wv = (WebView) Robolectric.buildActivity(ShareBindActivity.class, bind).setup().get().findViewById(R.id.wb_bind_webview);
		// onPageStarted is called directly with the redirect target, as the WebView would call it
		// when that page begins to load.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, con.getHeaderField("Location"), null);
		// The row is expected to show the new name only after the settings screen has paused and
		// resumed.
		c.pause().resume();
		assertTrue(text(rows.getChildAt(0).findViewById(R.id.manager_name)).startsWith("读者i7-"));

		// A second click on the now-bound row unbinds it.
		rows.getChildAt(0).performClick();
		waitFor(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(rows.getChildAt(0).findViewById(R.id.manager_name)));
		// Unbinding must clear the bound flag for sina, not only the name in the row.
		assertFalse(PerfHelper.getBooleanData("p_share_state_settingsina"));
	}
}
