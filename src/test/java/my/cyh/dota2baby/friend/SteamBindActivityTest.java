/*
 * Checks binding and unbinding a Steam account through the real bind screen. The setup list's
 * first row opens SteamBindActivity, and the typed id is sent to the server. A good id is then
 * checked in four places: the result view, the server's stored record, the local baby record and
 * the setup row. Clicking a bound row unbinds it at once, and each of those places is cleared. The
 * second test covers an empty id and an id no user has; neither one changes the stored record.
 */
package my.cyh.dota2baby.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.po.Baby;

@RunWith(RobolectricTestRunner.class)
public class SteamBindActivityTest extends FriendTest {

	/**
	 * `setup()` takes the activity through create, start and resume before the id is typed, so the
	 * button's click listener is already attached. The helper only clicks; binding runs
	 * asynchronously, so callers must wait for its effects before asserting.
	 */
	private static SteamBindActivity bind(Intent intent, String steam32) {
		SteamBindActivity activity = Robolectric.buildActivity(SteamBindActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.edit_steam_bind)).setText(steam32);
		activity.findViewById(R.id.btn_steam_bind).performClick();
		return activity;
	}

	private static String rowStatus(ListView list) {
		// Passing a null convertView makes the adapter inflate a fresh row for position 0. The
		// text therefore reflects the adapter's current data, not a recycled view.
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(R.id.txt_item_setup_bind_status)).getText().toString();
	}

	@Test
	public void steamBoundFromTheDrawerThenUnbound() {
		Baby baby = signUp();
		SetupBindActivity setup = Robolectric.buildActivity(SetupBindActivity.class, drawerRow(main(), 0)).setup().get();
		ListView list = ((ListFragment) setup.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
		shadowOf(list).performItemClick(0);
		// The started intent is kept so that it can be used to build the bind screen and later
		// handed back to `setup` as the matching result.
		Intent intent = shadowOf(setup).getNextStartedActivity();

		SteamBindActivity activity = bind(intent, "90002");
		waitFor(() -> activity.findViewById(R.id.view_steam_bind_result).getVisibility() == View.VISIBLE);
		assertEquals("HongHong", ((TextView) activity.findViewById(R.id.txt_steam_bind_steam_name)).getText().toString());
		assertEquals("STEAM绑定成功！", activity.getSupportActionBar().getTitle());
		assertEquals("90002", stored(baby.getAccount()).get("steam_id").getAsString());
		assertEquals("90002", local().getSteam_id());
		// The result is cancelled, yet the row is expected to show the new id. So the row's status
		// has to come from the stored baby, not from the result code.
		shadowOf(setup).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals("90002", rowStatus(list));

		// a bound row unbinds at once
		shadowOf(list).performItemClick(0);
		// Unbinding runs in the background. The local id turning empty is what the test waits on
		// before it checks the server record and the row.
		waitFor(() -> local().getSteam_id().isEmpty());
		assertEquals("", stored(baby.getAccount()).get("steam_id").getAsString());
		assertEquals("", rowStatus(list));
	}

	@Test
	public void emptyOrUnknownIdLeavesTheInputForAnotherTry() {
		Baby baby = signUp();
		Intent intent = new Intent().setClass(main(), SteamBindActivity.class);

		// No wait is needed here: an empty id is refused on the click itself by starting a shake
		// animation on the input.
		SteamBindActivity empty = bind(intent, "");
		assertNotNull(empty.findViewById(R.id.edit_steam_bind).getAnimation());
		// A second activity is built from the same intent. "12345" matches no user, so the failure
		// toast appears, the input stays visible, and the server's steam_id stays empty.
		SteamBindActivity unknown = bind(intent, "12345");
		waitFor(() -> "未查询到相关用户".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.edit_steam_bind).getVisibility());
		assertEquals("", stored(baby.getAccount()).get("steam_id").getAsString());
	}
}
