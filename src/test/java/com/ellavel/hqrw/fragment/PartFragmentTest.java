/*
 * Favourites an article through AnimArticleActivity and a picture set through PicInfoActivity,
 * then checks the favourites screen. The article tab has the one row and opens it, and a long
 * press deletes it from listitemfa. The picture tab opens the set, and the emptied article tab
 * shows its no-data view. A SinglerListFragment built with the favourite tags is also checked to
 * consume long presses.
 */
package com.ellavel.hqrw.fragment;

import static org.junit.Assert.*;
import static com.ellavel.hqrw.ui.SettingActivtyTest.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.ellavel.AppTest;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.hqrw.other.*;
import com.ellavel.hqrw.ui.*;
import com.hqrw.R;
import com.utils.PerfHelper;

/** Favourites made in the article and picture screens show in their tabs, open, and delete. */
public class PartFragmentTest extends AppTest {

	@Test
	public void favouritesShowInTabsOpenAndDelete() {
		PerfHelper.setInfo("pic_mode_state", true);
		Listitem art = item("1001", "guonei_0"), set = item("1", "tupian_1");
		set.icon = "/upload/img1.png";
		AnimArticleActivity aa = openArticle(art);
		aa.things(aa.findViewById(R.id.title_fav));
		PicInfoActivity pa = Robolectric.buildActivity(PicInfoActivity.class, new Intent().putExtra("item", set)).setup().get();
		pa.things(pa.findViewById(R.id.title_fav));

		SettingPartActivity fav = SettingPartActivityTest.open(R.string.activity_st_fav);
		ListView lv = (ListView) fav.findViewById(R.id.list_id_list);
		// Footer views are subtracted because getCount includes them.
		waitFor(() -> lv.getAdapter() != null && lv.getCount() - lv.getFooterViewsCount() == 1);
		lv.performItemClick(null, 0, 0);
		Intent read = shadowOf(fav).getNextStartedActivity();
		assertEquals(fav.getString(R.string.activity_article), read.getAction());
		assertEquals(art.n_mark, ((Listitem) read.getSerializableExtra("item")).n_mark);

		// the article list's favourites mode takes the long press too, so no item click follows it
		LeftAndRightActivity main = Robolectric.buildActivity(LeftAndRightActivity.class).setup().get();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, SinglerListFragment.newInstance("FAV_TAG0", "FAV_TAG"), "fav").commit();
		main.getSupportFragmentManager().executePendingTransactions();
		ListView single = (ListView) main.getSupportFragmentManager().findFragmentByTag("fav").getView().findViewById(R.id.list_id_list);
		waitFor(() -> single.getAdapter() != null && single.getCount() - single.getFooterViewsCount() == 1);
		assertTrue(single.getOnItemLongClickListener().onItemLongClick(single, null, 0, 0));

		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
		yes();
		// The database is polled for up to 10 s rather than checked at once; only after that is
		// the adapter expected to be empty.
		waitFor(() -> DBHelper.getDBHelper().counts("listitemfa", "show_type='0'") == 0);
		assertEquals(0, lv.getCount() - lv.getFooterViewsCount());

		View root = fav.getWindow().getDecorView();
		find(root, v -> "图片".equals(text(v))).performClick();
		// Switching tabs builds a new list view, so the wait needs an instance other than lv that
		// has rows.
		waitFor(() -> fav.findViewById(R.id.list_id_list) != lv && ((ListView) fav.findViewById(R.id.list_id_list)).getChildCount() > 0);
		ImageView icon = (ImageView) fav.findViewById(R.id.listitem_icon1);
		// This waits so the click lands on a row whose picture has arrived.
		waitFor(() -> icon.getDrawable() != null);
		icon.performClick();
		Intent show = shadowOf(fav).getNextStartedActivity();
		assertEquals(fav.getString(R.string.activity_pic), show.getAction());
		// nid "1" is the id given to set at the start.
		assertEquals("1", ((Listitem) show.getSerializableExtra("item")).nid);

		find(root, v -> "文章".equals(text(v))).performClick();
		// The deletion emptied the article tab, so its no-data view must appear.
		waitFor(() -> fav.findViewById(R.id.nodatadefault).getVisibility() == View.VISIBLE);
	}
}
