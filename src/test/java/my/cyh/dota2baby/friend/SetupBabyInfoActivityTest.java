/*
 * Tests the profile editor against the server. Covered cases: a full edit from the drawer header
 * with a gallery avatar, a refused empty nick name, a save after recreation, an upload that
 * outlives a stop and restart, a refresh with '&' in the password, and a save after the avatar
 * choice is cancelled. Results are checked on the server through stored() and locally through
 * local().
 */
package my.cyh.dota2baby.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.main.MainActivity;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.Baby;

@RunWith(RobolectricTestRunner.class)
public class SetupBabyInfoActivityTest extends FriendTest {

	private static void clickInDialog(SetupBabyInfoActivity activity, String tag, int button) {
		// Runs pending main-looper work first, so the dialog fragment just shown is committed and
		// can be found by its tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		dialog.getDialog().findViewById(button).performClick();
	}

	@Test
	public void profileEditedFromTheDrawerHeaderWithANewAvatar() throws Exception {
		Baby baby = signUp();
		// Changes the signature only on the server, so the wait below passes only if the editor
		// loads the server's copy.
		backend("updateBaby", "account=" + baby.getAccount() + "&signature=fromServer");
		MainActivity main = main();
		main.findViewById(R.id.btn_main_drawer_data).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		SetupBabyInfoActivity activity = Robolectric.buildActivity(SetupBabyInfoActivity.class, intent).setup().get();
		EditText signature = (EditText) activity.findViewById(R.id.edit_setup_baby_info_signature);
		waitFor(() -> signature.getText().toString().equals("fromServer"));

		((EditText) activity.findViewById(R.id.edit_setup_baby_info_nick_name)).setText("新名字");
		signature.setText("新签名");
		activity.findViewById(R.id.btn_setup_baby_info_sex).performClick();
		// The button shows "女" after this choice, while the server stores the value spelled
		// "famale".
		clickInDialog(activity, "sex", R.id.btn_dialog_famale);
		assertEquals("女", ((Button) activity.findViewById(R.id.btn_setup_baby_info_sex)).getText().toString());
		activity.findViewById(R.id.img_setup_baby_info_icon).performClick();
		clickInDialog(activity, "choose", R.id.btn_dialog_gallery);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The gallery result is a temp file with four known bytes, which are later read back from
		// the uploaded icon URL.
		File picked = File.createTempFile("avatar", ".jpg");
		Files.write(picked.toPath(), new byte[] {1, 2, 3, 4});
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		JsonObject stored = stored(baby.getAccount());
		assertEquals("新名字", stored.get("nick_name").getAsString());
		assertEquals("新签名", stored.get("signature").getAsString());
		assertEquals("famale", stored.get("sex").getAsString());
		String icon = stored.get("icon").getAsString();
		// The URL starts with the account followed by "_". Passing icon as the message shows the
		// actual URL on failure.
		assertTrue(icon, icon.startsWith("http://bcs.duapp.com/dota2box/" + baby.getAccount() + "_"));
		// "\1\2\3\4" uses octal escapes for the same four bytes, so this compares the uploaded
		// content byte for byte.
		assertEquals("\1\2\3\4", http(icon, null));
		assertEquals(icon, local().getIcon());
		// Delivers the editor's RESULT_OK to main for the intent that started it, after which the
		// drawer header must show the new nick name.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("新名字", ((TextView) main.findViewById(R.id.txt_main_drawer_nick_name)).getText().toString());
	}

	@Test
	public void emptyNickNameShakesAndSavesNothing() {
		Baby baby = signUp();
		// Built with no intent extras.
		SetupBabyInfoActivity activity = Robolectric.buildActivity(SetupBabyInfoActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_setup_baby_info_nick_name)).setText("");
		shadowOf(activity).clickMenuItem(R.id.action_accept);

		// A non-null animation on the field is the shake. The server's nick name is unchanged and
		// the activity stays open.
		assertNotNull(activity.findViewById(R.id.edit_setup_baby_info_nick_name).getAnimation());
		assertFalse(activity.isFinishing());
		assertEquals(baby.getNick_name(), stored(baby.getAccount()).get("nick_name").getAsString());
	}

	@Test
	public void profileSavedAfterARotation() {
		signUp();
		SetupBabyInfoActivity activity = Robolectric.buildActivity(SetupBabyInfoActivity.class).setup().recreate().get();
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void avatarUploadStoppedInTheBackgroundGoesOnWhenBack() throws Exception {
		Baby baby = signUp();
		ActivityController<SetupBabyInfoActivity> controller = Robolectric.buildActivity(SetupBabyInfoActivity.class).setup();
		SetupBabyInfoActivity activity = controller.get();
		activity.findViewById(R.id.img_setup_baby_info_icon).performClick();
		clickInDialog(activity, "choose", R.id.btn_dialog_gallery);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("avatar", ".jpg"))));
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		// The activity goes through pause, stop, start and resume after the save has begun, and
		// the upload must still finish.
		controller.pause().stop().start().resume();
		waitFor(activity::isFinishing);
		assertTrue(stored(baby.getAccount()).get("icon").getAsString().startsWith("http://bcs.duapp.com/"));
	}

	@Test
	public void profileRefreshedWithAPasswordHoldingAnAmpersand() {
		Baby baby = signUp();
		// Sets the server password to "a&b", sent as a%26b in the form, and updates the local copy
		// to match. The wait only passes if the refresh with this password succeeds.
		backend("updateBaby", "account=" + baby.getAccount() + "&password=a%26b&signature=fromServer");
		baby.setPassword("a&b");
		BabyMapper.getInstance().insertBaby(RuntimeEnvironment.getApplication(), baby);
		SetupBabyInfoActivity activity = Robolectric.buildActivity(SetupBabyInfoActivity.class).setup().get();
		EditText signature = (EditText) activity.findViewById(R.id.edit_setup_baby_info_signature);
		waitFor(() -> signature.getText().toString().equals("fromServer"));
	}

	@Test
	public void profileSavedAfterTheAvatarChoiceWasCancelled() {
		Baby baby = signUp();
		SetupBabyInfoActivity activity = Robolectric.buildActivity(SetupBabyInfoActivity.class).setup().get();
		activity.findViewById(R.id.img_setup_baby_info_icon).performClick();
		// Cancelling the "choose" dialog leaves no pick pending. The save must still complete and
		// store the new signature.
		clickInDialog(activity, "choose", R.id.btn_dialog_cancel);
		((EditText) activity.findViewById(R.id.edit_setup_baby_info_signature)).setText("新签名");
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		waitFor(activity::isFinishing);
		assertEquals("新签名", stored(baby.getAccount()).get("signature").getAsString());
	}
}
