/*
 * Base for the history tests. Before each test, xiaoming with steam id 90001 is stored through
 * BabyMapper. The helpers open screens from the main list or from a started intent, reach pages of
 * pager_hostory, and read rows as trimmed text of their visible TextViews.
 */
package my.cyh.dota2baby.park.hostory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.main.MainActivity;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.Baby;

/** What the history and inventory tests share: xiaoming signed in with steam id 90001, opening and reading screens. */
public abstract class HistoryScreens extends AppTest {

	@Before
	public void signIn() {
		Baby baby = new Gson().fromJson("{\"account\":\"xiaoming\",\"nick_name\":\"小明\",\"steam_id\":\"90001\"}", Baby.class);
		BabyMapper.getInstance().insertBaby(RuntimeEnvironment.getApplication(), baby);
	}

	/** Taps an entry of the main screen and opens the screen it starts. */
	public static <T extends Activity> T fromMain(int entry) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// entry is a position in list_main; the tests use 6 for the history screen.
		shadowOf((ListView) main.findViewById(R.id.list_main)).performItemClick(entry);
		return open(shadowOf(main).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent started) throws Exception {
		// ClassNotFoundException is passed on, so callers declare throws Exception.
		Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	public static Fragment page(FragmentActivity activity, int position) {
		// Only pages of pager_hostory; the tag is the one FragmentPagerAdapter gives, and the
		// result is null before the page exists.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_hostory + ":" + position);
	}

	/** The texts of one row as the adapter draws it. */
	public static String row(AdapterView<?> list, int position) {
		// trim drops the space that texts leaves after the last text, so "莉娜 " + "最多击杀:12 " + "胜利
		// " compares as "莉娜 最多击杀:12 胜利".
		return texts(list.getAdapter().getView(position, null, list)).trim();
	}

	public static String texts(View view) {
		if (view instanceof TextView) {
			// INVISIBLE and GONE TextViews add nothing, though a visible TextView inside a hidden
			// group still counts.
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	public static void idle() {
		// Runs the tasks queued on the main looper, such as posted fragment transactions, so a
		// shown dialog or fragment can then be found.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	public static void click(AdapterView<?> list, int position) {
		// Passes a freshly built row and an id of 0 to the item click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}
}
