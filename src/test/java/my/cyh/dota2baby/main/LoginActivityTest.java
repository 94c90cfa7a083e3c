/*
 * Drives the login screen against the server. A good password makes LoginActivity finish with
 * RESULT_OK and store the baby locally; when that result is handed back, StartActivity moves on to
 * MainActivity. A wrong password leaves the screen open and shows the server's message as a toast.
 * An empty account only shakes its field.
 */
package my.cyh.dota2baby.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.mapper.BabyMapper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

	/**
	 * Builds the screen from the given intent, fills in both fields and clicks login. It returns
	 * without waiting, because the request is asynchronous.
	 */
	private LoginActivity login(Intent intent, String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.edit_login_account)).setText(account);
		((EditText) activity.findViewById(R.id.edit_login_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
		return activity;
	}

	@Test
	public void rightPasswordStoresBabyAndStartOpensMain() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.btn_start_login).performClick();
		// The intent fired by StartActivity's login button is reused so that `receiveResult` below
		// matches the request StartActivity made.
		Intent intent = shadowOf(start).getNextStartedActivity();

		LoginActivity activity = login(intent, "xiaoming", "mingming");
		// The activity finishing is the sign that the server accepted the login.
		waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("小明", BabyMapper.getInstance().findBaby(activity).getNick_name());
		// Only after RESULT_OK is delivered back does StartActivity start MainActivity.
		shadowOf(start).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		// A bare intent is enough here, because the failure path never hands a result to a caller.
		LoginActivity activity = login(new Intent(), "xiaoming", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(BabyMapper.getInstance().findBaby(activity));
	}

	@Test
	public void emptyAccountShakes() {
		LoginActivity activity = login(new Intent(), "", "mingming");

		// The check is synchronous: an empty account is refused before any request is sent.
		assertNotNull(activity.findViewById(R.id.edit_login_account).getAnimation());
	}
}
