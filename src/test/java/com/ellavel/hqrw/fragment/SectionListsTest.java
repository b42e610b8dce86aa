/*
 * Drives each section of the main screen against the test server and checks what the lists show
 * and what a tap starts. Sections are chosen by menu row with pick from MainScreenTest. The
 * helpers rebuild rows through the adapter instead of reading laid-out children, and tapped takes
 * and checks the next started intent. Private fields are set by reflection to force a small page
 * size or a refreshed head.
 */
package com.ellavel.hqrw.fragment;

import static com.ellavel.hqrw.other.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.*;

import org.json.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.ellavel.AppTest;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.*;
import com.ellavel.hqrw.other.LeftAndRightActivity;
import com.ellavel.hqrw.ui.FmInfoActivity;
import com.hqrw.R;

/** Articles, newest, picture sets, covers; the list rules. */
public class SectionListsTest extends AppTest {

	static Intent tapped(Activity a, String action) {
		// This takes the intent off the shadow's queue, so each call checks the start after the
		// one checked before.
		var it = shadowOf(a).getNextStartedActivity();
		assertEquals(action, it.getAction());
		return it;
	}

	static View row(AdapterView<?> l, int i) {
		// A null convertView makes the adapter inflate a fresh row, so rows off screen can be
		// checked too.
		return l.getAdapter().getView(i, null, l);
	}

	static String text(Object v, int id) {
		return "" + ((TextView) (v instanceof Activity a ? a.findViewById(id) : ((View) v).findViewById(id))).getText();
	}

	@Test
	public void articlesWithGalleryHead() throws Exception {
		var main = openMain();
		pick(main, 1);
		var l = list(main);
		assertEquals(6, l.getCount()); // gallery, 5 rows
		assertEquals(3, ((Gallery) row(l, 0).findViewById(R.id.gallery)).getCount());
		var big = ""; // rows 0 and 4 big (4 has no picture)
		// A visibility of 0 is VISIBLE, so each row adds B when its big picture shows and s
		// otherwise.
		for (int i = 1; i < 6; i++) big += row(l, i).findViewById(R.id.listitem_icon_b).getVisibility() == 0 ? "B" : "s";
		assertEquals("Bssss", big);
		var item = (Listitem) l.getItemAtPosition(2);
		DNDataSource.insertRead(item.n_mark, "");
		DNDataSource.updateRead("readitem", item.n_mark, "read", "true");
		// The item at row 2 was just marked read in the read table, so only that title should take
		// the readed colour.
		for (int i = 1; i < 4; i++)
			assertEquals(i == 2, ((TextView) row(l, i).findViewById(R.id.listitem_title)).getCurrentTextColor() == main.getColor(R.color.readed));
		l.performItemClick(null, 2, 0);
		var it = tapped(main, "com.hqrw.activity_article");
		var items = (List<?>) it.getSerializableExtra("items"); // 3 heads, 5 rows
		assertEquals(8, items.size());
		assertEquals(item, it.getSerializableExtra("item"));
		// position must point at the same item inside items, so the article screen can page
		// through all eight.
		assertEquals(item, items.get(it.getIntExtra("position", -1)));

		// a refresh brings two heads while the third was chosen; an empty head array is no head
		var f = (SinglerListFragment) main.getSupportFragmentManager().findFragmentByTag("国内_guonei_0");
		// headindx 2 points at a third head that the new data lacks; the caption falls back to the
		// first head, A.
		f.headindx = 2;
		// mData is private in BaseFragment, so the refreshed data is injected without a network
		// round trip.
		var data = BaseFragment.class.getDeclaredField("mData");
		data.setAccessible(true);
		data.set(f, f.parseJson("{list:[],head:[{id:'a',title:'A',des:'',icon:''},{id:'b',title:'B',des:'',icon:''}]}"));
		f.fillHead();
		f.getListHeadview(null, 2);
		assertEquals("A", f.Gallery_text.getText().toString());
		assertEquals(-1, f.parseJson("{list:[],head:[]}").headtype);
	}

	@Test
	public void singleHeadAndOffline() throws Exception {
		var main = openMain();
		pick(main, 2);
		var l = list(main);
		// Section 2 has no gallery; its first row is the single head, titled from the first item.
		assertNull(row(l, 0).findViewById(R.id.gallery));
		assertEquals(((Listitem) l.getItemAtPosition(0)).title, text(row(l, 0), R.id.head_title));
		// Section 1 was not loaded earlier in this test, so offline it shows nothing. Section 2
		// was loaded, so it shows the same number of stored rows.
		offline(() -> {
			var again = Robolectric.buildActivity(LeftAndRightActivity.class).setup().get();
			pick(again, 1);
			waitFor(() -> ShadowToast.shownToastCount() == 2); // newest's and this one's
			assertEquals(again.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
			assertEquals(0, ((ListView) again.findViewById(R.id.list_id_list)).getCount());
			pick(again, 2);
			assertEquals(l.getCount(), list(again).getCount());
		});
	}

	@Test
	public void pagingAndFooter() throws Exception {
		var main = Robolectric.buildActivity(LeftAndRightActivity.class).setup().get();
		var f = SinglerListFragment.newInstance("guonei", "guonei_0");
		var size = LoadMoreListFragment.class.getDeclaredField("mLength");
		size.setAccessible(true);
		// This is set before the fragment is attached, so the very first request asks for 3 rows.
		size.setInt(f, 3); // first pages of 3 rows
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
		var l = list(main);
		assertEquals(1, l.getFooterViewsCount()); // head + 3 rows: more may come
		// The list is laid out 3000 px tall so that all rows and the footer are on screen when the
		// idle scroll event fires.
		l.layout(0, 0, 480, 3000);
		shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(main.getString(R.string.list_footer_loading), ((TextView) main.findViewById(R.id.footer_text)).getText());
		waitFor(() -> l.getFooterViewsCount() == 0); // offset 3: the last 2 rows
		var all = new HashSet<>();
		for (int i = 0; i < l.getCount(); i++) all.add(l.getItemAtPosition(i));
		// A set keeps only distinct items, so 6 shows the second page added the remaining rows
		// without repeating any.
		assertEquals(6, all.size());
	}

	@Test
	public void newestTiles() throws Exception {
		var main = openMain();
		var l = list(main);
		Thread.sleep(5500); // first flips at 5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int[] img = { R.id.listitem_icon_b, R.id.listitem_icon_s1, R.id.listitem_icon_s2 };
		var shown = "";
		// Cells c = 0..5 cover the first two rows: c / 3 picks the row, and c % 3 picks the big,
		// first small or second small picture.
		for (int c = 0; c < 6; c++) shown += l.getChildAt(c / 3).findViewById(img[c % 3]).getVisibility();
		assertTrue(shown, shown.contains("8")); // GONE
		// The stored reply under newest_zuixin0 keeps the order the server sent, before the screen
		// reorders it.
		var sent = new JSONObject(DBHelper.getDBHelper().select("listinfo", "json", "listkey=?",
				new String[] { "newest_zuixin0" })).getJSONArray("list");
		// order maps each shown slot to a sent index: slot 3, the big tile of row 1, shows sent
		// item 5. From index 6 on, slots and indexes match.
		int[] order = { 0, 1, 2, 5, 3, 4 }, title = { R.id.listitem_title_b, R.id.listitem_title_s1, R.id.listitem_title_s2 };
		int n = sent.length(); // all of them, the last row short
		assertEquals(2, n % 3);
		for (int r = 0; r < n; r++) assertEquals(sent.getJSONObject(r < 6 ? order[r] : r).getString("title"), text(row(l, r / 3), title[r % 3]));
		// n % 3 is 2, so the last row's third tile is hidden.
		assertEquals(View.GONE, row(l, n / 3).findViewById(R.id.listitem_small_2).getVisibility());
		l.getChildAt(1).findViewById(R.id.listitem_big).performClick();
		var it = tapped(main, "com.hqrw.activity_article");
		// The big tile of row 1 is shown slot 3, hence position 3, and it holds sent item 5.
		assertEquals(3, it.getIntExtra("position", -1));
		assertEquals(sent.getJSONObject(5).getString("id"), ((Listitem) it.getSerializableExtra("item")).nid);
		assertEquals(n, ((List<?>) it.getSerializableExtra("items")).size());
	}

	/** The ids of n parsed newest items as rows, e.g. "2:0123". */
	static String newest(int n) throws Exception {
		var json = new JSONArray();
		for (int i = 0; i < n; i++) json.put(new JSONObject().put("id", "" + i).put("title", ""));
		// Ids 0..n-1 with empty titles isolate the grouping. parseJson packs the items three to a
		// Pictorial, and unboxing flattens them back in shown order.
		List<Pictorial> rows = ListFragment_zuixin.newInstance("n", "z").parseJson("{list:" + json + "}").list;
		var ids = rows.size() + ":";
		for (Listitem i : PictorialOperate.unboxing(rows)) ids += i.nid;
		return ids;
	}

	@Test
	public void newestReorderAndPacking() throws Exception {
		assertEquals("4:01253467891011", newest(12)); // the 6th leads row 2, the rest follow
		assertEquals("2:0123", newest(4)); // fewer than six keep their order
	}

	@Test
	public void pictureSetsOfSix() {
		var main = openMain();
		pick(main, 3);
		var l = list(main);
		assertEquals(2, l.getCount()); // 7 sets: 6 + 1
		var last = ((Pictorial) l.getItemAtPosition(1)).piclist.get(0);
		var row = row(l, 1);
		// The row holding one set hides its second cell.
		assertEquals(View.GONE, row.findViewById(R.id.content_2).getVisibility());
		assertEquals(last.title, text(row, R.id.listitem_title1));
		row.findViewById(R.id.listitem_icon1).performClick();
		assertEquals(last, tapped(main, "com.hqrw.activity_pic").getSerializableExtra("item"));
	}

	static GridView grid(Activity fm, int count) {
		var g = (GridView) fm.findViewById(R.id.gridview);
		// The wait covers both the adapter and the exact count, because the issue loads off the
		// test thread.
		waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == count);
		return g;
	}

	static Activity open(Object cover) {
		return Robolectric.buildActivity(FmInfoActivity.class, new Intent().putExtra("item", (Listitem) cover)).setup().get();
	}

	@Test
	public void coversAndIssue() throws Exception {
		var main = openMain();
		pick(main, 4);
		var l = list(main);
		assertEquals(2, l.getCount());
		l.performItemClick(null, 0, 0);
		var cover = (Listitem) l.getItemAtPosition(0);
		var tap = shadowOf(main).getNextStartedActivity();
		// Covers open FmInfoActivity by explicit component, while articles and pictures are opened
		// by action.
		assertEquals(FmInfoActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(cover, tap.getSerializableExtra("item"));
		var fm = Robolectric.buildActivity(FmInfoActivity.class, tap).setup().get();
		assertEquals(cover.author + "|" + cover.u_date, text(fm, R.id.fm_date));
		var g = grid(fm, 3);
		assertEquals(3, g.getNumColumns());
		// This passes row 1's view and id 1; the intent's position must point back at the same
		// item in the 3-item list.
		g.performItemClick(row(g, 1), 1, 1);
		var it = tapped(fm, "com.hqrw.activity_article");
		var items = (List<?>) it.getSerializableExtra("items");
		assertEquals(3, items.size());
		assertEquals(items.get(it.getIntExtra("position", -1)), it.getSerializableExtra("item"));

		// offline: a cover opened before shows its copy, another a reload
		var other = new Activity[1];
		offline(() -> {
			grid(open(cover), 3);
			// The one-element array lets the lambda hand this activity out of offline().
			other[0] = open(l.getItemAtPosition(1));
			waitFor(() -> "点击重新加载".equals(text(other[0], R.id.loading_text)));
		});
		// Back online, a tap on the reload prompt loads the issue.
		other[0].findViewById(R.id.loading_text).performClick();
		grid(other[0], 3);

		// the network's list comes back empty before the copy is shown: the copy stays
		FmInfoActivity again;
		try (var a = new Answer(path -> "{code:1,list:[]}")) {
			// Only create() runs, so the screen is not resumed. The loop polls mHandler for a
			// queued message with what 1007 while the empty reply is still being served, and fails
			// after 10 s.
			again = Robolectric.buildActivity(FmInfoActivity.class, tap).create().get();
			for (long end = System.currentTimeMillis() + 10000; !again.mHandler.hasMessages(1007); Thread.sleep(20))
				assertTrue(System.currentTimeMillis() < end);
		}
		// This is checked after the answer server has closed and the proxy port is restored; the
		// three stored covers remain.
		grid(again, 3);
	}
}
