package my.cyh.dota2baby;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;

import java.util.function.BooleanSupplier;

import my.cyh.dota2baby.common.App;

/**
 * Base of the app's tests: the web stand-in on the port the build reserved (the JVM proxy points there),
 * a wait that runs the main looper until Volley's answer has been handled, and App's statics reset after
 * each test, so that the next test's application fills them anew.
 */
public abstract class AppTest {

	@BeforeClass
	public static void startWeb() throws Exception {
		webstub.WebStub.startFromProperty();
	}

	@After
	public void resetApp() {
		App.requestQueue.stop();
		App.context = null;
		App.baby = null;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
