package com.ellavel.hqrw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import com.ellavel.AppTest;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.part;
import com.ellavel.hqrw.other.LeftAndRightActivity;
import com.utils.PerfHelper;

/** Job 1: splash, client registration, the section list into part_list, hand-over to the main screen. */
public class StartTest extends AppTest {

	@Test
	public void startStoresSectionsAndOpensMainScreen() throws Exception {
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		waitFor(init::isFinishing);

		Intent next = shadowOf(init).getNextStartedActivity();
		assertEquals("com.hqrw.activity_main", next.getAction());
		assertEquals(LeftAndRightActivity.class.getName(),
				init.getPackageManager().resolveActivity(next, 0).activityInfo.name);

		List<String> sections = new ArrayList<String>();
		for (part p : DBHelper.getDBHelper().select("part_list", part.class, null, 0, 100)) {
			sections.add(p.part_sa + ":" + p.part_type);
		}
		// zuixin_2 keeps its seeded subscription, new sections arrive unsubscribed, weibo_2 comes last
		assertEquals("[zuixin_2:1, guonei_0:0, guoji_0:0, tupian_1:0, fengmian_2:0, weibo_2:1]", sections.toString());
		assertFalse(PerfHelper.getStringData("p_user_setting").isEmpty());
		assertEquals(true, PerfHelper.getBooleanData("pic_mode_state"));
	}
}
