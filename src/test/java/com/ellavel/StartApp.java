/*
 * Runs InitAcitvity, waits for it to finish, and starts whatever activity its next intent resolves
 * to, as a real launch would. Once the section list has rows, it advances real time and looper
 * time together. It then prints the text views of the menu and of the visible section list, and
 * saves a drawing of the whole window.
 */
package com.ellavel;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.hqrw.ui.InitAcitvity;
import com.hqrw.R;

/**
 * Starts the app as a phone does (README: the start command): the launcher, then the intent it sends,
 * resolved through the manifest. Prints the main screen's menu and the open section's titles and
 * writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		waitFor(init::isFinishing);
		Intent next = shadowOf(init).getNextStartedActivity();
		// resolveActivity maps the intent to the class declared in the manifest, so the test never
		// names the main activity itself.
		Class<?> main = Class.forName(init.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		Activity screen = Robolectric.buildActivity(main.asSubclass(Activity.class), next).setup().get();
		ListView menu = (ListView) screen.findViewById(R.id.list_part);
		// The list is polled through listOf because the view may not exist yet when the screen is
		// first built.
		waitFor(() -> listOf(screen) != null && listOf(screen).getChildCount() > 0);
		// the images arrive, then the first tiles flip to their titles (timers at 5 s)
		for (int i = 0; i < 70; i++) {
			// 70 steps of 100 ms move both the wall clock and the paused looper 7 s on. Background
			// loads run in real time, while the timers run on looper time.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}

		System.out.println("Menu:");
		print(menu, "  ", false);
		System.out.println("Section " + ((TextView) screen.findViewById(R.id.title_text)).getText() + ":");
		print(listOf(screen), "  ", true);

		View window = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap)); // starts the pictures' fade-in
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Drawing again after 300 ms of looper time captures the pictures once the fade-in has
		// run.
		window.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static ListView listOf(Activity screen) {
		return (ListView) screen.findViewById(R.id.list_id_list);
	}

	private static void print(View view, String indent, boolean shownOnly) {
		// A TextView with text is printed and not descended into. shownOnly skips hidden views, so
		// the section prints only rows on screen, while the menu prints everything.
		if (view instanceof TextView && (view.isShown() || !shownOnly) && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent, shownOnly);
		}
	}
}
