/*
 * Tests the password change screen. It covers two successive changes from drawer row 2, checked
 * locally and by logging in to the server. It also covers mistakes (empty old password, wrong old
 * password, mismatched new ones) caught with a shake or a toast while nothing changes, and a
 * change after recreation.
 */
package my.cyh.dota2baby.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.po.Baby;

@RunWith(RobolectricTestRunner.class)
public class SetupPasswordActivityTest extends FriendTest {

	/**
	 * Each call builds a new activity from the same intent, fills the old, new and repeat fields,
	 * and presses accept. The caller checks the result.
	 */
	private static SetupPasswordActivity change(Intent intent, String old, String now, String again) {
		SetupPasswordActivity activity = Robolectric.buildActivity(SetupPasswordActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.edit_setup_passwrod_old)).setText(old);
		((EditText) activity.findViewById(R.id.edit_setup_passwrod_new)).setText(now);
		((EditText) activity.findViewById(R.id.edit_setup_passwrod_again)).setText(again);
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		return activity;
	}

	@Test
	public void passwordChangedTwiceFromTheDrawer() {
		Baby baby = signUp();
		Intent intent = drawerRow(main(), 2);
		assertEquals(SetupPasswordActivity.class.getName(), intent.getComponent().getClassName());

		SetupPasswordActivity first = change(intent, "pw1", "pw2", "pw2");
		waitFor(first::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		assertEquals("pw2", local().getPassword());

		// the stored password is the new one, so a second change starts from it
		SetupPasswordActivity second = change(intent, "pw2", "pw3", "pw3");
		waitFor(second::isFinishing);
		assertEquals("pw3", local().getPassword());
		// The server is checked too, not only the local copy: logging in with pw3 must give status
		// 0.
		assertEquals(0, backend("login", "account=" + baby.getAccount() + "&password=pw3").get("status").getAsInt());
	}

	@Test
	public void mistakesAreCaughtBeforeAnythingIsSent() {
		Baby baby = signUp();
		Intent intent = drawerRow(main(), 2);

		SetupPasswordActivity empty = change(intent, "", "pw2", "pw2");
		// A non-null animation on the old-password field is the shake for an empty entry.
		assertNotNull(empty.findViewById(R.id.edit_setup_passwrod_old).getAnimation());
		change(intent, "wrong", "pw2", "pw2");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		SetupPasswordActivity mismatch = change(intent, "pw1", "pw2", "pw3");
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		// The screen stays open, and both the local copy and a server login still use pw1, so none
		// of the three mistakes changed anything.
		assertFalse(mismatch.isFinishing());
		assertEquals("pw1", local().getPassword());
		assertEquals(0, backend("login", "account=" + baby.getAccount() + "&password=pw1").get("status").getAsInt());
	}

	@Test
	public void passwordChangedAfterARotation() {
		signUp();
		// recreate() runs before the fields are filled, so the change happens on the rebuilt
		// instance.
		SetupPasswordActivity activity = Robolectric.buildActivity(SetupPasswordActivity.class, drawerRow(main(), 2)).setup().recreate().get();
		((EditText) activity.findViewById(R.id.edit_setup_passwrod_old)).setText("pw1");
		((EditText) activity.findViewById(R.id.edit_setup_passwrod_new)).setText("pw2");
		((EditText) activity.findViewById(R.id.edit_setup_passwrod_again)).setText("pw2");
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		waitFor(activity::isFinishing);
		assertEquals("pw2", local().getPassword());
	}
}
