/*
 * Shared helpers for the profile and settings tests. signUp registers a fresh account on the
 * server and stores it locally. backend and stored query the server directly, and local reads the
 * locally stored user. main and drawerRow drive the main screen. Tests call signUp before main().
 */
package my.cyh.dota2baby.friend;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.main.MainActivity;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.Baby;

/** Base of the profile and settings tests: a fresh signed-in account, the main screen and its drawer. */
public abstract class FriendTest extends AppTest {

	/** Registers a new account (password "pw1") on the web stand-in and stores it as the signed-in user. */
	protected static Baby signUp() {
		// nanoTime gives each test its own account name, so registrations do not collide on the
		// same server.
		String account = "u" + System.nanoTime();
		// Gson maps the reply's "baby" member to Baby. Inserting it locally is what makes it the
		// app's signed-in user.
		Baby baby = new Gson().fromJson(backend("register", "account=" + account + "&password=pw1").get("baby"), Baby.class);
		BabyMapper.getInstance().insertBaby(RuntimeEnvironment.getApplication(), baby);
		return baby;
	}

	/** POSTs a form to a backend method of the web stand-in; its "return" object. */
	protected static JsonObject backend(String method, String form) {
		try {
			// Parses the reply body as JSON and returns its "return" object. Any failure, whether
			// connection, HTTP status or parsing, becomes an AssertionError, so callers need no
			// throws clause.
			return JsonParser.parseString(http("http://203.0.113.10:8080/service/services/Dota2baby/" + method, form))
					.getAsJsonObject().getAsJsonObject("return");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static JsonObject stored(String account) {
		// The "babies" member is the account's record as the server keeps it, used to check what a
		// screen actually saved.
		return backend("findBaby", "account=" + account).getAsJsonObject("babies");
	}

	protected static Baby local() {
		return BabyMapper.getInstance().findBaby(RuntimeEnvironment.getApplication());
	}

	/** The main screen once its first-run initialization is over. */
	protected static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Initialization counts as done when the fragment tagged "initialization" is either absent
		// or no longer added.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("initialization") == null
				|| !main.getSupportFragmentManager().findFragmentByTag("initialization").isAdded());
		return main;
	}

	/** Clicks a row of the main screen's drawer; the screen it starts. */
	protected static Intent drawerRow(MainActivity main, int row) {
		ListFragment drawer = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer_container);
		// Returns the intent the click started, or null if it started nothing.
		shadowOf(drawer.getListView()).performItemClick(row);
		return shadowOf(main).getNextStartedActivity();
	}
}
