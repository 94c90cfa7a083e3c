/*
 * Drives the register screen against the server. A fresh account makes RegisterActivity finish
 * with RESULT_OK and store the baby; when the result reaches StartActivity, it shows the "注册成功！"
 * toast. An account already taken leaves the screen open with the server's message, and an empty
 * password shakes its field and stores nothing.
 */
package my.cyh.dota2baby.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
public class RegisterActivityTest extends AppTest {

	private RegisterActivity register(Intent intent, String account, String password) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.edit_register_account)).setText(account);
		((EditText) activity.findViewById(R.id.edit_register_password)).setText(password);
		// The form is submitted from the action bar's accept item, not from a button. Submission
		// is asynchronous except for the empty-field checks.
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		return activity;
	}

	@Test
	public void newAccountIsStoredAndStartShowsToast() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.btn_start_regis).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();

		// A nanoTime suffix keeps the account new on every run. Without it, a second run would hit
		// the taken-account refusal that the next test relies on.
		String account = "reg" + System.nanoTime();
		RegisterActivity activity = register(intent, account, "secret");
		// the nick name follows the account as it is typed
		assertEquals(account, ((EditText) activity.findViewById(R.id.edit_register_nick_name)).getText().toString());
		waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(account, BabyMapper.getInstance().findBaby(activity).getAccount());
		// The success toast is shown by StartActivity when it gets the result, not by the register
		// screen itself.
		shadowOf(start).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takenAccountShowsTheServersMessage() {
		// "dota2baby" is expected to already exist on the server, so registering it again must
		// fail.
		RegisterActivity activity = register(new Intent(), "dota2baby", "another");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("该账号已被注册", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void emptyPasswordShakesAndSendsNothing() {
		// An empty password is refused during the click itself, so the asserts need no wait.
		RegisterActivity activity = register(new Intent(), "someone", "");

		assertNotNull(activity.findViewById(R.id.edit_register_password).getAnimation());
		assertEquals(null, BabyMapper.getInstance().findBaby(activity));
	}
}
