/*
 * Runs the splash InitAcitvity to its end and checks the hand-over to the main screen, the stored
 * sections and the preferences it writes. It then reruns initNetPart against per-call answers:
 * sections renders part_list as part_sa:part_type pairs in stored order, and classes answers
 * /class.php with a lastupdate and every other path with the given list.
 */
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

/** Splash, client registration, the section list into part_list, hand-over to the main screen. */
public class StartTest extends AppTest {

	@Test
	public void startStoresSectionsAndOpensMainScreen() throws Exception {
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		waitFor(init::isFinishing);

		Intent next = shadowOf(init).getNextStartedActivity();
		assertEquals("com.hqrw.activity_main", next.getAction());
		// The action is resolved through the package manager, so the test checks that it really
		// leads to LeftAndRightActivity.
		assertEquals(LeftAndRightActivity.class.getName(),
				init.getPackageManager().resolveActivity(next, 0).activityInfo.name);

		// zuixin_2 keeps its seeded subscription, new sections arrive unsubscribed, weibo_2 comes last
		assertEquals("[zuixin_2:1, guonei_0:0, guoji_0:0, tupian_1:0, fengmian_2:0, weibo_2:1]", sections());
		assertFalse(PerfHelper.getStringData("p_user_setting").isEmpty());
		assertEquals(true, PerfHelper.getBooleanData("pic_mode_state"));

		// a new list that names weibo: weibo_2 once, subscribed as it was
		classes(init, "7", "[{sa:'zuixin',name:'最新',type:'zuixin'},{sa:'weibo',name:'微博',type:'weibo'},{sa:'guoji',name:'国际',type:'list'}]");
		assertEquals("[zuixin_2:1, weibo_2:1, guoji_0:0]", sections());
		// an entry without its type: the sections stay, and so does the lastupdate, to be asked again
		classes(init, "8", "[{sa:'guonei',name:'国内'}]");
		assertEquals("[zuixin_2:1, weibo_2:1, guoji_0:0]", sections());
		assertEquals("7", PerfHelper.getStringData("p_second_time_setting"));
	}

	/**
	 * Reads up to 100 rows of part_list from offset 0, in the order select returns them; any rows
	 * past 100 would be left out.
	 */
	static String sections() throws Exception {
		List<String> sections = new ArrayList<String>();
		for (part p : DBHelper.getDBHelper().select("part_list", part.class, null, 0, 100)) {
			sections.add(p.part_sa + ":" + p.part_type);
		}
		return sections.toString();
	}

	/** The start's section update against a server whose class.php gives lastupdate and the class file list. */
	static void classes(InitAcitvity init, String lastupdate, String list) throws Exception {
		// Every path other than /class.php gets the list, and that is how c.json is served;
		// try-with-resources closes the Answer when initNetPart returns or throws.
		try (Answer a = new Answer(path -> path.equals("/class.php")
				? "{code:1,class_file:'c.json',lastupdate:'" + lastupdate + "'}" : list)) {
			init.initNetPart();
		}
	}
}
