/*
 * Tests the alert setting. Opening alerts from drawer row 1 stores 1 under "setup_push" and gives
 * the user a push id that the server stores too. The drawer row's text changes once main receives
 * the result. Closing stores -1, shows no loading dialog, and leaves the screen open.
 */
package my.cyh.dota2baby.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.main.MainActivity;
import my.cyh.dota2baby.po.Baby;
import my.cyh.dota2baby.utils.SharedUtil;

@RunWith(RobolectricTestRunner.class)
public class SetupPushActivityTest extends FriendTest {

	/**
	 * Asks the adapter for a new view at position 1, so the title reflects the adapter's current
	 * data rather than a view already on screen.
	 */
	private static String drawerPushRow(MainActivity main) {
		ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer_container)).getListView();
		return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_item_main_drawer_title)).getText().toString();
	}

	@Test
	public void openingAlertsBindsPushAndTheDrawerShowsIt() {
		Baby baby = signUp();
		MainActivity main = main();
		assertEquals("消息提醒（关闭提醒）", drawerPushRow(main));
		Intent intent = drawerRow(main, 1);
		SetupPushActivity activity = Robolectric.buildActivity(SetupPushActivity.class, intent).setup().get();
		activity.findViewById(R.id.radio_setup_push_open).performClick();
		waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(1, SharedUtil.getInt(activity, "setup_push"));
		String userid = local().getPush_userid();
		assertTrue(userid, userid.startsWith("push"));
		// The server's record must hold the same push id as the local user.
		assertEquals(userid, stored(baby.getAccount()).get("push_userid").getAsString());
		// After main receives RESULT_OK, the drawer row must show the opened state.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("消息提醒（开启提醒）", drawerPushRow(main));
	}

	@Test
	public void closingOnlyStoresMinusOne() {
		signUp();
		// Stores 1 before the activity is built, so its radio group starts on "open".
		SharedUtil.putInt(RuntimeEnvironment.getApplication(), "setup_push", 1);
		SetupPushActivity activity = Robolectric.buildActivity(SetupPushActivity.class).setup().get();
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.radioGroup_setup_push);
		assertEquals(R.id.radio_setup_push_open, group.getCheckedRadioButtonId());
		activity.findViewById(R.id.radio_setup_push_close).performClick();

		assertEquals(-1, SharedUtil.getInt(activity, "setup_push"));
		// Unlike opening, closing adds no fragment tagged "loading" and does not finish the
		// activity.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
		assertFalse(activity.isFinishing());
	}
}
