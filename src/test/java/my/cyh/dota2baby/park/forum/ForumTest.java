/*
 * Helpers shared by the forum and guide tests. They sign a baby in by setting App.baby directly
 * and call backend methods over HTTP, reading the replies as JSON. They also bind and read a
 * device on the push channel and inspect the app's Volley queue. Accounts given a push user id
 * through bindPush are recorded in a static list, and unbindPush clears their ids after every test
 * so the shared store is left as it was found. pending and answered let a test wait on exactly the
 * network work its own action started.
 */
package my.cyh.dota2baby.park.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.po.Baby;
import my.cyh.dota2baby.po.Thread;

/**
 * Base of the forum tests: the signed-in baby, the store's own finds through the web stand-in, and the
 * author's device on the push service.
 */
public abstract class ForumTest extends AppTest {

	static final String PUSH = "http://channel.api.duapp.com/rest/2.0/channel/channel";
	/**
	 * Static so the static bindPush can record into it; emptied after each test.
	 */
	private static final List<String> bound = new ArrayList<String>();

	/** The push ids set in the shared store go again, so that other tests meet the accounts as they were. */
	@After
	public void unbindPush() throws Exception {
		for (String account : bound) {
			// An empty push_userid clears the id that bindPush stored for the account.
			backend("updateBaby", "account=" + account + "&push_userid=");
		}
		bound.clear();
	}

	static void signIn(String account, String nick) {
		// The values go into the JSON text unescaped, so they must contain no quote or backslash.
		App.baby = App.gson.fromJson("{\"account\":\"" + account + "\",\"nick_name\":\"" + nick + "\"}", Baby.class);
	}

	/** GET (form null) or POST a form through the proxy; the reply as JSON. */
	static JSONObject json(String url, String form) throws Exception {
		return new JSONObject(http(url, form));
	}

	static JSONObject backend(String method, String query) throws Exception {
		// Every backend method is called as a GET that asks for JSON, and its payload sits under
		// the return key.
		return json(App.BASE_URL + method + "?response=application/json&" + query, null).getJSONObject("return");
	}

	static Thread thread(int id) throws Exception {
		// Page 0 of type 0 narrowed to one id; the threads field holds that single thread, and its
		// text is parsed by Gson into a Thread.
		return App.gson.fromJson(backend("findThread", "type=0&page_index=0&thread_id=" + id).getString("threads"), Thread.class);
	}

	/** A new device bound on the push service as account's; its push user id. */
	static String bindPush(String account) throws Exception {
		// The bind reply's response_params.user_id is the id of the newly bound device.
		String id = json(PUSH, "method=bind&apikey=k").getJSONObject("response_params").getString("user_id");
		backend("updateBaby", "account=" + account + "&push_userid=" + id);
		bound.add(account);
		return id;
	}

	/** The messages queued for a push user id (taken off the queue). */
	static List<JSONObject> fetch(String id) throws Exception {
		JSONArray messages = json(PUSH, "method=fetch&user_id=" + id).getJSONObject("response_params").getJSONArray("messages");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < messages.length(); i++) {
			// Each queued message arrives as a JSON string, so each one is parsed again into its
			// own object.
			list.add(new JSONObject(messages.getString(i)));
		}
		return list;
	}

	/** The activity started last by a, which must be of the given class. */
	static Intent started(Activity a, Class<?> cls) {
		// The shadow hands out started intents one at a time, so each call consumes the next one.
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Fails both when nothing was started and when a different activity was.
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("expected " + cls.getName() + ", started " + intent);
		}
		return intent;
	}

	/** The requests sent and not yet answered. */
	static List<Request<?>> pending() {
		List<Request<?>> requests = new ArrayList<Request<?>>();
		// cancelAll visits every queued request with this filter, which records each one and
		// returns false, so nothing is cancelled and the queue is only listed.
		App.requestQueue.cancelAll(request -> requests.add(request) && false);
		return requests;
	}

	/** Runs a user's action and waits until the request it sends has been answered and handled. */
	public static void answered(Runnable action) {
		List<Request<?>> before = pending();
		boolean[] done = {false};
		// A finished request counts only if it was not already pending before the action, so older
		// requests finishing do not end the wait.
		RequestQueue.RequestFinishedListener<Object> listener = request -> done[0] |= !before.contains(request);
		App.requestQueue.addRequestFinishedListener(listener);
		action.run();
		// If the action sends no request, done never turns true.
		waitFor(() -> done[0]);
		// Removed afterwards so later requests no longer touch this call's flag.
		App.requestQueue.removeRequestFinishedListener(listener);
	}

	/** Scrolls the list to its last row and lets it stop there, as a fling to the end does. */
	public static void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) {
		// Selects the last row so the list moves there on its next layout.
		list.setSelection(list.getCount() - 1);
		// Measuring and laying out at a fixed 480 by 800 gives the list real children, so the
		// visible positions the listener reads reflect the selection.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The listener is called directly with the idle state, as when a fling comes to rest.
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Row i as the list shows it. */
	static View row(ListView list, int i) {
		// A new view built by the adapter with no view to reuse, not the one on screen; it
		// reflects the adapter's data at the time of the call.
		return list.getAdapter().getView(i, null, list);
	}
}
