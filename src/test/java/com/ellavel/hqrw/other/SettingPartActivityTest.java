/*
 * Each test opens SettingPartActivity on the page picked by the intent's action, then presses
 * views through the activity's things handler. It reads the result from the latest toast or from
 * view text. The feedback tests check the order of refusals: empty text first, then a malformed
 * email, then success, which clears both fields. The counter counts a wide character as two units
 * out of 280. The about test checks the title, the hidden send button, content that loads later,
 * and back finishing the activity.
 */
package com.ellavel.hqrw.other;

import static org.junit.Assert.*;
import static com.ellavel.hqrw.ui.SettingActivtyTest.*;

import org.junit.Test;
import org.robolectric.*;

import android.content.Intent;
import android.view.View;

import com.ellavel.AppTest;
import com.hqrw.R;
import com.utils.RegularUtils;

/** The feedback form (counter, checks, send, clear) and the about page. */
public class SettingPartActivityTest extends AppTest {

	/**
	 * The action string is read from a resource and selects the page, feedback or about; setup
	 * runs create, start and resume so findViewById and a.feedback are ready.
	 */
	public static SettingPartActivity open(int action) {
		Intent i = new Intent(RuntimeEnvironment.getApplication().getString(action));
		return Robolectric.buildActivity(SettingPartActivity.class, i).setup().get();
	}

	@Test
	public void feedbackRefusesBadAddressAndSendsGoodOne() {
		SettingPartActivity a = open(R.string.activity_st_feedback);
		FaceBackFragment f = a.feedback;
		View send = a.findViewById(R.id.feedback_send);
		a.things(send); // empty
		assertEquals("请输入您的反馈意见", toast());
		f.info.setText("ab你");
		assertEquals("138", text(f.zishu_textView)); // (280 - 2 - 2) / 2
		f.email.setText("reader@example");
		a.things(send);
		assertEquals("请输出正确邮箱地址", toast());
		f.email.setText("reader@example.com");
		a.things(send);
		// Sending completes later, so waitFor polls until both fields are emptied, and only then
		// is the success toast read.
		waitFor(() -> f.info.getText().length() == 0 && f.email.getText().length() == 0);
		assertTrue(toast(), toast().startsWith("反馈已收到"));
	}

	@Test
	public void counterWeighsWideCharactersTwiceAndStopsAtLimit() {
		assertTrue(RegularUtils.getEmail("a.b+c@mail.example.org"));
		assertFalse(RegularUtils.getEmail("a@b"));
		assertFalse(RegularUtils.getEmail("a b@c.com"));

		SettingPartActivity a = open(R.string.activity_st_feedback);
		FaceBackFragment f = a.feedback;
		for (int i = 0; i < 140; i++) f.info.append("字"); // the 140th would reach 280 units: taken back
		// The 139 wide characters weigh 278 units, leaving (280 - 278) / 2 = 1, which is the next
		// assertion.
		assertEquals(139, f.info.length());
		assertEquals("1", text(f.zishu_textView));
		f.info.setText("");
		for (int i = 0; i < 280; i++) f.info.append("a");
		// The 280th narrow character is refused the same way; 279 units leave (280 - 279) / 2,
		// which integer division makes 0.
		assertEquals(279, f.info.length());
		assertEquals("0", text(f.zishu_textView));
		f.info.setText(new String(new char[1001]).replace('\0', 'a')); // pasted at once: kept whole
		// Setting the text in one go skips the per-character refusal, so the send check must
		// reject it with too_long_tip.
		a.things(a.findViewById(R.id.feedback_send)); // too long
		assertEquals(a.getString(R.string.too_long_tip), toast());
	}

	@Test
	public void aboutShowsItsPage() {
		SettingPartActivity a = open(R.string.activity_st_about);
		assertEquals("关于", text(a.findViewById(R.id.title_title)));
		assertEquals(View.GONE, a.findViewById(R.id.feedback_send).getVisibility());
		waitFor(() -> find(a.findViewById(R.id.setting_part_content), v -> a.getString(R.string.app_name).equals(text(v))) != null);
		a.things(a.findViewById(R.id.title_back));
		assertTrue(a.isFinishing());
	}
}
