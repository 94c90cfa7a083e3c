/*
 * Runs the launcher activity under Robolectric with native graphics and advances the main looper
 * past the splash. It then reports the screen: the activity class, the text of every shown
 * TextView, and a PNG of the decor view. Extending AppTest gives it the running server and the
 * reset after the test.
 */
package my.cyh.dota2baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import my.cyh.dota2baby.main.StartActivity;

/**
 * The start (README): launches the launcher activity under Robolectric with the web stand-in running, runs
 * past the splash, prints the activity shown and its visible texts, and writes target/start.png.
 * Not part of the test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Runs the delayed main-looper messages that fall due within 3100 ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		System.out.println("activity shown: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's size as laid out by setup(). GraphicsMode NATIVE lets
		// drawing into it produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must already
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void printTexts(View view) {
		// Depth-first walk. Buttons and EditTexts are TextViews too, so their text is printed.
		// TextViews that are not shown are skipped.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
