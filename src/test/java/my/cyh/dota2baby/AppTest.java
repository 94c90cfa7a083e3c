/*
 * Shared base for the Robolectric tests. waitFor is the polling loop under both settled and
 * resetApp: it runs the main looper until a condition holds. http reaches the server directly, so
 * tests can set up or check data outside the app.
 */
package my.cyh.dota2baby;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import my.cyh.dota2baby.common.App;

/**
 * Base of the app's tests: the web stand-in on the port the build reserved (the JVM proxy points there),
 * a wait that runs the main looper until Volley's answer has been handled, and App's statics reset after
 * each test (once its background work is done), so that the next test's application fills them anew.
 */
public abstract class AppTest {

	@BeforeClass
	public static void startWeb() throws Exception {
		// Runs once per test class, before any of its tests.
		webstub.WebStub.startFromProperty();
	}

	@After
	public void resetApp() {
		// answers still under way would reach the next test: drop Volley's, let the app's AsyncTasks finish here
		App.requestQueue.cancelAll(request -> true);
		// App's statics are cleared only after the AsyncTask pool has no active task and an empty
		// queue.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		// Stopping the queue ends its dispatcher threads, so they do not outlive the test.
		App.requestQueue.stop();
		App.context = null;
		App.baby = null;
	}

	/** GETs (form null) or POSTs a form to a URL through the proxy, that is to the web stand-in; the body as text. */
	public static String http(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A non-null form turns the call into a POST through setDoOutput. The caller must
		// URL-encode the form; it is sent as UTF-8.
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws on an HTTP error status, so such a reply fails the caller instead
		// of returning a body.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper until no request is in flight, no AsyncTask runs and nothing is left to handle. */
	public static void settled() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		java.util.List<Object> pending = new java.util.ArrayList<Object>();
		waitFor(() -> {
			pending.clear();
			// Lists the queued requests without cancelling any: the filter records each one, and
			// "&& false" makes it reject every one.
			App.requestQueue.cancelAll(request -> pending.add(request) && false);
			// All four conditions must hold in the same pass. A task that just finished may have
			// posted to the main looper, and the idle check catches that.
			return pending.isEmpty() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 10000 ms of wall-clock time. Each pass runs the due main-looper messages
		// and then sleeps 20 ms so background threads can progress, giving about 500 passes before
		// failing.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption is turned into a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}
}
