/*
 * Tests SubscribeActivity against part_list rows in the DBHelper database. open inserts two extra
 * sections before the activity is built, so they appear in the list sorted by part_index. A list
 * click writes the row's part_type at once, "0" after an unsubscribe. The back key sets result 2
 * if anything changed and 1 if the toggles cancel out. The first test starts from
 * LeftAndRightActivity, whose menu drops the section only after it receives result 2.
 */
package com.ellavel.hqrw.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ellavel.AppTest;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.part;
import com.hqrw.R;

/** Subscriptions in part_index order, toggled at once, result 2 when changed, else 1. */
public class SubscribeActivityTest extends AppTest {

	/**
	 * Joins every adapter item's part_name with a trailing space, so expected strings end in a
	 * space.
	 */
	static String names(ListView lv) {
		String r = "";
		for (int i = 0; i < lv.getCount(); i++) r += ((part) lv.getItemAtPosition(i)).part_name + " ";
		return r;
	}

	/**
	 * Every built section starts with part_type "1", the subscribed state; the tests read "0"
	 * after an unsubscribe.
	 */
	static part p(String sa, String name, int index) {
		part p = new part();
		p.part_sa = sa;
		p.part_name = name;
		p.part_type = "1";
		p.part_index = index;
		return p;
	}

	static String type(String sa) {
		return DBHelper.getDBHelper().select("part_list", "part_type", "part_sa=?", new String[] { sa });
	}

	/**
	 * The rows must be inserted before buildActivity, because setup loads the list while the
	 * activity is created.
	 */
	static SubscribeActivity open(Intent i) throws Exception { // with 国内 at index 2 and 国际 at 10
		DBHelper.getDBHelper().insert(Arrays.asList(p("guonei_0", "国内", 2), p("guoji_0", "国际", 10)), "part_list", part.class);
		return Robolectric.buildActivity(SubscribeActivity.class, i).setup().get();
	}

	@Test
	public void unsubscribedSectionLeavesMainMenu() throws Exception {
		LeftAndRightActivity main = Robolectric.buildActivity(LeftAndRightActivity.class).setup().get();
		main.things(main.findViewById(R.id.menu_subscribe));
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		SubscribeActivity sub = open(new Intent(asked.intent));
		ListView lv = (ListView) sub.findViewById(R.id.listview);
		assertEquals("最新 微博 国内 国际 ", names(lv));
		// Position 1 is 微博 (part_sa weibo_2); its part_type becomes "0" immediately, before the
		// screen is left.
		lv.performItemClick(null, 1, 0);
		assertEquals("0", type("weibo_2"));
		sub.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(2, shadowOf(sub).getResultCode());

		ListView menu = (ListView) main.findViewById(R.id.list_part);
		assertTrue(names(menu).contains("微博"));
		// The menu still lists 微博 until result 2 reaches the opener, which then reloads only
		// subscribed sections.
		shadowOf(main).receiveResult(asked.intent, 2, null);
		assertEquals("最新 国内 国际 ", names(menu));
	}

	@Test
	public void sortIsNumericFirstRowStaysAndUndoneToggleGivesOne() throws Exception {
		// Giving weibo_2 index 5 puts the stored rows out of order, so the list only comes out
		// right if the activity sorts them.
		DBHelper.getDBHelper().update("part_list", "part_sa", "weibo_2", "part_index", "5"); // rows out of part_index order
		SubscribeActivity sub = open(new Intent());
		// part_index is compared as a number: 10, 2, 1 comes out 1, 2, 10, whereas a text sort
		// would put 10 before 2.
		ArrayList<part> ps = sub.sort(new ArrayList<part>(Arrays.asList(p("10", "", 10), p("2", "", 2), p("1", "", 1))));
		assertEquals("1 2 10", ps.get(0).part_sa + " " + ps.get(1).part_sa + " " + ps.get(2).part_sa);
		ListView lv = (ListView) sub.findViewById(R.id.listview);
		// The first row, zuixin_2, ignores the click and keeps part_type "1".
		lv.performItemClick(null, 0, 0);
		assertEquals("1", type("zuixin_2"));
		lv.performItemClick(null, 3, 0);
		assertEquals("0", type("guoji_0"));
		// A second click on row 3 puts guoji_0 back, so nothing changed in total and the result is
		// 1.
		lv.performItemClick(null, 3, 0);
		sub.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, shadowOf(sub).getResultCode());
	}
}
