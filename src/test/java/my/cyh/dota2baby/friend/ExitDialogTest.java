/*
 * Checks logout through the drawer's exit dialog. Cancel leaves the signed-in user in place. OK
 * clears the user, the stored messages, the cached feedback and the push setting before
 * System.exit. ExitTrapRunner turns that exit into a SecurityException, and @Config instruments
 * ExitDialog so its exit call is intercepted.
 */
package my.cyh.dota2baby.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.main.MainActivity;
import my.cyh.dota2baby.mapper.MessageMapper;
import my.cyh.dota2baby.po.Message;
import my.cyh.dota2baby.utils.SharedUtil;

@RunWith(ExitTrapRunner.class)
@Config(instrumentedPackages = "my.cyh.dota2baby.friend.ExitDialog")
public class ExitDialogTest extends FriendTest {

	private static DialogFragment exitDialog(MainActivity main) {
		// Row 4 of the drawer shows the dialog. idle() commits the fragment transaction so the
		// dialog can be found under the tag "exit".
		drawerRow(main, 4);
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("exit");
	}

	@Test
	public void logoutFromTheDrawerClearsTheUserAndSettingsBeforeExiting() {
		Context app = RuntimeEnvironment.getApplication();
		signUp();
		// Sets up data that logout must remove: a stored message, cached feedback, and push set to
		// 1.
		Message message = new Message();
		message.setPost_account("xiaoming");
		message.setCbridge_id("xiaoming");
		MessageMapper.getInstance().insert(app, message);
		SharedUtil.putString(app, "chace_feedback", "[{\"content\":\"x\"}]");
		SharedUtil.putInt(app, "setup_push", 1);
		MainActivity main = main();

		DialogFragment cancelled = exitDialog(main);
		cancelled.getDialog().findViewById(R.id.btn_dialog_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cancelled.isAdded());
		assertNotNull(local());

		SecurityException exit = null;
		try {
			// The OK click ends in System.exit(0), which the runner throws as a SecurityException.
			// Catching it lets the checks below see the state left behind. If no exit happens,
			// exit stays null and getMessage fails the test.
			exitDialog(main).getDialog().findViewById(R.id.btn_dialog_ok).performClick();
		} catch (SecurityException e) {
			exit = e;
		}
		assertEquals("System.exit(0)", exit.getMessage());
		assertNull(local());
		assertTrue(MessageMapper.getInstance().findAll(app).isEmpty());
		assertEquals("", SharedUtil.getString(app, "chace_feedback"));
		// -1 is also the value that closing alerts stores in SetupPushActivityTest.
		assertEquals(-1, SharedUtil.getInt(app, "setup_push"));
	}
}
