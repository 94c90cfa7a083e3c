/*
 * Shared helpers for the hero tests. signIn saves a Baby through BabyMapper and also sets
 * App.baby, and open builds the Activity that an intent names. The read helpers rebuild adapter
 * rows and flatten them to space-separated text, so a whole row compares as one string, and stored
 * scans WebStub's rows of a table.
 */
package my.cyh.dota2baby.park.hero;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.Baby;
import webstub.WebStub;

/** What the heroes area's tests share: a signed-in user, opening started screens, reading screens and the web store. */
public abstract class HeroScreens extends AppTest {

	/** Signs in (stored and in memory) as the account with the given guide level. */
	public static Baby signIn(String account, int guide) {
		// The account doubles as nick_name, and guide is written as a bare JSON number, so
		// signIn("xiaoming", 1) parses {"account":"xiaoming","nick_name":"xiaoming","guide":1}.
		Baby baby = new Gson().fromJson("{\"account\":\"" + account + "\",\"nick_name\":\"" + account + "\",\"guide\":" + guide + "}", Baby.class);
		BabyMapper.getInstance().insertBaby(RuntimeEnvironment.getApplication(), baby);
		App.baby = baby;
		return baby;
	}

	/** Opens the screen that an intent started by the app names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent started) {
		try {
			// getComponent() is null for an intent without an explicit class, so only intents
			// aimed at a named activity can be opened.
			Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
			// setup() takes the activity through create, start, resume and visible, so its views
			// and first fragments exist on return.
			return Robolectric.buildActivity(type, started).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A ViewPager page's fragment. */
	public static Fragment page(ActionBarActivity activity, int pager, int position) {
		// Null until that page's fragment has been added; for pager id P and position 0 the tag is
		// "android:switcher:P:0", the one FragmentPagerAdapter gives.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position);
	}

	/** The texts of a row of an adapter view, one string. */
	public static String row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter inflate a fresh row, so the text is what it would
		// draw, whether or not the row is on screen.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/**
	 * Walks depth-first, adding each TextView's text and then a space, hidden or not; a plain View
	 * that is no ViewGroup adds nothing.
	 */
	public static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	/** The text of one view of a row of an adapter view. */
	public static String text(AdapterView<?> list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The first view of a type under a view. */
	public static View find(View view, Class<?> type) {
		// Pre-order search: the loop never starts when the view itself matches; otherwise the
		// first matching descendant wins.
		for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(view) ? view : null;
	}

	/** Clicks a row of an adapter view as a tap does. */
	public static void click(AdapterView<?> list, int position) {
		// The listener receives the fresh row and an id of 0, not the adapter's item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** A row of the web stand-in's store. */
	public static JsonObject stored(String table, String key, String value) {
		for (JsonElement row : WebStub.rows(table)) {
			// Every row must hold the key field; getAsString lets a numeric value match its string
			// form, so stored("heroes", "id", "2") finds an id of 2.
			if (row.getAsJsonObject().get(key).getAsString().equals(value)) {
				return row.getAsJsonObject();
			}
		}
		// Null when nothing matches, which lets tests poll for a row to appear.
		return null;
	}
}
