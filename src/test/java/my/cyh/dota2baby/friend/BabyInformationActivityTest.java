/*
 * Tests the profile screen. It is reached from a chat, fills in from the server and links to
 * history, forum replies and chat again. Its menu depends on whether the profile is the signed-in
 * user's. The "dota2baby" profile leads to feedback that is kept across screens. Editing must
 * still work after the activity is recreated. Every test first signs up a fresh account.
 */
package my.cyh.dota2baby.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.main.MainActivity;
import my.cyh.dota2baby.mapper.MessageMapper;
import my.cyh.dota2baby.message.chat.ChatActivity;
import my.cyh.dota2baby.message.replies.ForumRepliesActivity;
import my.cyh.dota2baby.park.hostory.HostoryActivity;
import my.cyh.dota2baby.po.Baby;
import my.cyh.dota2baby.po.Message;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.utils.SharedUtil;

@RunWith(RobolectricTestRunner.class)
public class BabyInformationActivityTest extends FriendTest {

	/**
	 * Builds the profile screen directly, with a SmipleBaby in the "bean" extra holding only the
	 * account and push id. setup() takes it through create, start and resume.
	 */
	private static BabyInformationActivity profile(String account, String push_userid) {
		SmipleBaby bean = new SmipleBaby();
		bean.setAccount(account);
		bean.setPush_userid(push_userid);
		return Robolectric.buildActivity(BabyInformationActivity.class, new Intent().putExtra("bean", bean)).setup().get();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileOfAChatPartnerShowsTheServersDataAndOpensTheirPages() {
		Baby me = signUp();
		// Stores a message from "xiaoming" to the new account so the main list has a conversation
		// row. cbridge_id is the receiver's account followed by "xiaoming".
		Message message = new Message();
		message.setType(1);
		message.setContent("你好");
		message.setPost_account("xiaoming");
		message.setPost_nick_name("小明");
		message.setPost_push_user_id("push9");
		message.setReceive_account(me.getAccount());
		message.setCbridge_id(me.getAccount() + "xiaoming");
		MessageMapper.getInstance().insert(RuntimeEnvironment.getApplication(), message);
		MainActivity main = main();
		ListView entries = (ListView) main.findViewById(R.id.list_main);
		shadowOf(entries).performItemClick(entries.getCount() - 1);
		// Each screen is built from the intent its predecessor started, so the extras follow the
		// real path from main to chat to profile.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(chat).clickMenuItem(R.id.action_user_innfo);
		BabyInformationActivity activity = Robolectric.buildActivity(BabyInformationActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		// Waits until the server's reply has filled in the creation-time field; the checks below
		// depend on that data being loaded.
		waitFor(() -> text(activity, R.id.txt_baby_info_create_time).equals("2014-07-15 20:30:00"));

		assertEquals("小明", activity.getSupportActionBar().getTitle());
		assertEquals("天辉必胜", text(activity, R.id.txt_baby_info_signature));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.img_baby_info_steam).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.img_baby_info_guide).getVisibility());
		// Only checks that the view is not VISIBLE, so both INVISIBLE and GONE pass.
		assertFalse(activity.findViewById(R.id.img_baby_info_admin).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.btn_baby_info_hostory).performClick();
		Intent hostory = shadowOf(activity).getNextStartedActivity();
		assertEquals(HostoryActivity.class.getName(), hostory.getComponent().getClassName());
		// The message set no steam id, so this value comes from the data loaded for the profile.
		assertEquals("90001", hostory.getStringExtra("steam_id"));
		activity.findViewById(R.id.btn_baby_info_forum).performClick();
		Intent forum = shadowOf(activity).getNextStartedActivity();
		assertEquals(ForumRepliesActivity.class.getName(), forum.getComponent().getClassName());
		// getIntExtra defaults to 0, so a missing extra fails this check as well as a wrong one.
		assertEquals(1, forum.getIntExtra("type", 0));
		shadowOf(activity).clickMenuItem(R.id.action_send);
		assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuFollowsWhoseProfileItIs() {
		Baby me = signUp();
		// Built without a "bean" extra, the activity finishes itself during create.
		assertTrue(Robolectric.buildActivity(BabyInformationActivity.class).create().get().isFinishing());

		BabyInformationActivity own = profile(me.getAccount(), "");
		RoboMenu menu = new RoboMenu(own);
		// onCreateOptionsMenu is called by hand on a RoboMenu so the inflated items can be
		// inspected.
		own.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_edit));
		shadowOf(own).clickMenuItem(R.id.action_edit);
		assertEquals(SetupBabyInfoActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());

		// The own activity serves here only as the RoboMenu's context. Another account's profile
		// inflates no items at all.
		menu = new RoboMenu(own);
		profile("xiaoming", "").onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());
	}

	@Test
	public void feedbackFromTheAppsProfileIsSentAndKept() {
		signUp();
		// For the "dota2baby" account the send action starts FeedbackActivity rather than a chat.
		BabyInformationActivity app = profile("dota2baby", "");
		shadowOf(app).clickMenuItem(R.id.action_send);
		Intent intent = shadowOf(app).getNextStartedActivity();
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The first send happens while the content field is still empty. The wait below expects
		// exactly 2 rows after both clicks.
		activity.findViewById(R.id.btn_feedback_send).performClick();
		((TextView) activity.findViewById(R.id.edit_feedback_content)).setText("加个夜间模式吧");
		activity.findViewById(R.id.btn_feedback_send).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);

		assertEquals("", text(activity, R.id.edit_feedback_content));
		assertTrue(SharedUtil.getString(activity, "chace_feedback").contains("加个夜间模式吧"));
		// A second activity built from the same intent must read back the 2 rows from the
		// preference cache, with the sent text at position 1.
		FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		ListView kept = (ListView) again.findViewById(android.R.id.list);
		assertEquals(2, kept.getAdapter().getCount());
		assertEquals("加个夜间模式吧", ((TextView) kept.getAdapter().getView(1, null, kept)
				.findViewById(R.id.txt_item_feedback_send_content)).getText().toString());
	}

	@Test
	public void ownProfileEditedAfterARotation() {
		Baby me = signUp();
		SmipleBaby bean = new SmipleBaby();
		bean.setAccount(me.getAccount());
		// recreate() destroys and rebuilds the activity as a rotation does. The edit action must
		// still work on the rebuilt instance.
		BabyInformationActivity own = Robolectric.buildActivity(BabyInformationActivity.class, new Intent().putExtra("bean", bean)).setup().recreate().get();
		shadowOf(own).clickMenuItem(R.id.action_edit);
		assertEquals(SetupBabyInfoActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
	}
}
