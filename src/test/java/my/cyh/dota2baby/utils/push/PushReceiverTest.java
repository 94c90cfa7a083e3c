/*
 * Feeds the app's PushReceiver JSON messages built from Message objects, plus fake bind results,
 * then checks what it broadcasts, stores through MessageMapper, shows as notifications and plays.
 * The receiver is created directly and called on the test thread instead of through a registered
 * broadcast, and each outcome is read back from Robolectric's record of broadcasts and
 * notifications. The first test runs its cases in a fixed order on shared state: the reminder
 * setting written through SharedUtil stays in force for later steps, and the reply's notification
 * is cancelled before the closed-reminder case checks that there is none.
 */
package my.cyh.dota2baby.utils.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.mapper.MessageMapper;
import my.cyh.dota2baby.message.replies.ForumRepliesActivity;
import my.cyh.dota2baby.po.Message;
import my.cyh.dota2baby.utils.MediaPlayerUtil;
import my.cyh.dota2baby.utils.SharedUtil;

/** What the app's push receiver does with each kind of message and each reminder setting. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final PushReceiver receiver = new PushReceiver();

	/**
	 * Serialises a Message with App.gson as the push payload; the sender fills both account and
	 * nickname, and the cbridge id is the sender followed by the receiver, e.g. dota2baby gives
	 * dota2babyxiaoming, the key the chat case queries with findMessages.
	 */
	private static String message(int type, String from, String content) {
		Message m = new Message();
		m.setType(type);
		m.setPost_account(from);
		m.setPost_nick_name(from);
		m.setReceive_account("xiaoming");
		m.setContent(content);
		m.setCbridge_id(from + "xiaoming");
		return App.gson.toJson(m);
	}

	/**
	 * The newest intent the application broadcast; with none sent yet, get(-1) fails with an
	 * IndexOutOfBoundsException.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void eachMessageTypeAndReminderSetting() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing the static player first lets the silent case prove no sound was played by
		// finding it still null.
		ReflectionHelpers.setStaticField(MediaPlayerUtil.class, "mMediaPlayer", null);

		// lobby chat (3): only handed on, nothing stored or notified
		receiver.onMessage(app, message(3, "dota2baby", "开团了"), null);
		assertEquals("broad_push_onmessage", lastBroadcast().getAction());
		assertTrue(lastBroadcast().getStringExtra("message").contains("开团了"));
		assertEquals(0, MessageMapper.getInstance().findAll(app).size());
		assertNull(shadowOf(notifications).getNotification(0));

		// a forum reply (10) with silent reminders (0): stored, notified to open the replies, no sound
		SharedUtil.putInt(app, "setup_push", 0);
		receiver.onMessage(app, message(10, "dbtieba", "楼主说得对"), null);
		assertEquals(1, MessageMapper.getInstance().findAll(app).size());
		// The tap intent is read back from the notification's PendingIntent, so its target and
		// extras are checked without firing it.
		Intent tap = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(ForumRepliesActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("xiaoming", tap.getStringExtra("account"));
		assertEquals(0, tap.getIntExtra("type", -1));
		assertNull(ReflectionHelpers.getStaticField(MediaPlayerUtil.class, "mMediaPlayer"));

		// a chat text with reminders closed (-1): stored and handed on with its local id, no notification
		SharedUtil.putInt(app, "setup_push", -1);
		// Cancelling notification 0 from the reply case means that finding it empty afterwards
		// shows the chat created none.
		notifications.cancel(0);
		receiver.onMessage(app, message(1, "dota2baby", "在吗"), null);
		// The broadcast copy must carry the message_id the store assigned, so it is compared with
		// the first stored chat under dota2babyxiaoming.
		Message handed = App.gson.fromJson(lastBroadcast().getStringExtra("message"), Message.class);
		assertEquals(MessageMapper.getInstance().findMessages(app, "dota2babyxiaoming", 0, 100).get(0).getMessage_id(),
				handed.getMessage_id());
		assertNull(shadowOf(notifications).getNotification(0));
	}

	@Test
	public void bindResultIsHandedOn() {
		// Error code 0 counts as success, and the user id is handed on in the userid extra.
		receiver.onBind(app, 0, null, "push100001", "channel1", "1");
		assertEquals("success", lastBroadcast().getStringExtra("result"));
		assertEquals("push100001", lastBroadcast().getStringExtra("userid"));
		// A nonzero code such as 30607, with null ids, is reported as fail on the same
		// broadcast_push_bind action.
		receiver.onBind(app, 30607, null, null, null, "2");
		assertEquals("broad_push_bind", lastBroadcast().getAction());
		assertEquals("fail", lastBroadcast().getStringExtra("result"));
	}
}
