/*
 * Exercises the pic module's PicInfoActivity. Opened with no item, it pages through six pictures
 * and stores one copy in listinfo under key _30 with type picture. Given an item, it stores the
 * set under the item's n_mark followed by 0 instead. With the connection refused, it toasts the
 * exception's message and stores nothing. shown, touch and DeadProxy come from the ui package's
 * test of the same name.
 */
package com.ellavel.pic;

import static com.ellavel.hqrw.ui.PicInfoTest.shown;
import static com.ellavel.hqrw.ui.PicInfoTest.touch;
import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.ellavel.AppTest;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.hqrw.ui.PicInfoTest.DeadProxy;

/** The pic module's viewer over the six pictures its own code defines. */
public class PicInfoTest extends AppTest {

	static String title(PicInfoActivity a) {
		return ((TextView) a.findViewById(R.id.draw_title)).getText().toString();
	}

	/**
	 * Counts the stored copies of the module's default set.
	 */
	static long copies() {
		return DBHelper.getDBHelper().counts("listinfo", "listkey='_30' and listtype='picture'");
	}

	@Test
	public void pagesThroughItsSixPictures() {
		PicInfoActivity a = Robolectric.buildActivity(PicInfoActivity.class).setup().get();
		// mAdapter stays null until a set is in, as the failure test asserts.
		waitFor(() -> a.mAdapter != null);
		assertEquals(6, a.mViewPager.getAdapter().getCount());
		String[] titles = { "neir ", "neir2 ", "neir1 ", "neir3 ", "neir 4", "neir 5" };
		for (int i = 0; i < 6; i++) {
			// From the second page on, a leftward drag from 0.8 to 0.1 of the pager width moves
			// one page forward.
			if (i > 0) touch(a.mViewPager, a.mViewPager.getWidth() * 0.8f, a.mViewPager.getWidth() * 0.1f);
			// A final copy of i, because the lambda cannot capture the changing loop variable.
			final int page = i;
			waitFor(() -> a.mViewPager.getCurrentItem() == page);
			assertEquals(titles[i], title(a));
			assertEquals("des", ((TextView) a.findViewById(R.id.draw_content)).getText().toString());
			// the page's picture is the stand-in's 160x240 placeholder under /upload/day_121105/
			waitFor(() -> shown(a.mViewPager) != null);
			assertEquals(240, ((BitmapDrawable) shown(a.mViewPager)).getBitmap().getHeight());
		}
		// Six pages leave a single copy, so the set is stored once and not once per page.
		assertEquals(1, copies());
		// Text with no link gives an empty string, not null.
		assertEquals("", a.geturl("没有链接"));
	}

	@Test
	public void givenSetIsShownAndPagesComeBackAfterRestore() {
		Listitem item = new Listitem();
		item.sa = "tupian_1";
		item.nid = "1";
		item.getMark();
		var c = Robolectric.buildActivity(PicInfoActivity.class, new Intent().putExtra("item", item)).setup();
		waitFor(() -> c.get().mAdapter != null);
		// asked for and stored as set 1, not the module's own 3
		assertEquals(1, DBHelper.getDBHelper().counts("listinfo", "listkey='" + item.n_mark + "0' and listtype='picture'"));
		// Nothing is stored under the default key, so the item replaced the module's own set.
		assertEquals(0, copies());
		c.recreate();
		// After recreation the adapter is set and a picture is shown again.
		waitFor(() -> c.get().mAdapter != null && shown(c.get().mViewPager) != null);
	}

	@Test
	public void databaseCopyFirstAndFailuresTo1007() throws Exception {
		// no network: the request fails (not a JSON error), 1007 shows the exception's message, nothing stored
		try (DeadProxy d = new DeadProxy()) {
			PicInfoActivity a = Robolectric.buildActivity(PicInfoActivity.class).setup().get();
			// Waits for any toast, because the failure is reported asynchronously.
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
			// A failed request leaves mAdapter null and stores no copy.
			assertNull(a.mAdapter);
			assertEquals(0, copies());
		}
		// first open fetches and stores the set, the second reads the stored copy and stores none
		PicInfoActivity first = Robolectric.buildActivity(PicInfoActivity.class).setup().get();
		waitFor(() -> first.mAdapter != null);
		PicInfoActivity second = Robolectric.buildActivity(PicInfoActivity.class).setup().get();
		waitFor(() -> second.mAdapter != null);
		// Two opens still leave exactly one copy.
		assertEquals(1, copies());
	}
}
