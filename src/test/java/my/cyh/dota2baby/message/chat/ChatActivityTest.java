/*
 * Runs the chat feature end to end: the conversation rows in MainActivity, sending text and
 * images, receiving pushed messages, copy and delete, and deleting a whole conversation. The
 * `message` helper builds records the way the app does, including the conversation id. `bind`
 * registers this JVM with the push service, so messages the app sends to the returned id come back
 * as "broad_push_onmessage" broadcasts, which `delivered` collects. Sender and receiver share one
 * database here, so a message sent to this device is stored twice. The static push binding is
 * cleared after each test.
 */
package my.cyh.dota2baby.message.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.main.MainActivity;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.mapper.MessageMapper;
import my.cyh.dota2baby.po.Baby;
import my.cyh.dota2baby.po.Message;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.utils.MediaPlayerUtil;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.push.BaiduPush;
import my.cyh.dota2baby.utils.push.PushRestApi;

/**
 * Chat and push end to end. One JVM is one device: it binds to the push stand-in as the receiving
 * account, and the app's own code sends to that push user id.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppTest {

	/**
	 * The conversation id for "xiaoming" and "dota2baby". The two accounts are joined
	 * smaller-first, and "dota2baby" sorts before "xiaoming", giving this value from either side.
	 */
	private static final String BRIDGE = "dota2babyxiaoming";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** PushManager's binding is static and outlives the test: end its polling. */
	@After
	public void unbind() {
		ReflectionHelpers.setStaticField(PushManager.class, "userId", null);
	}

	private void signIn(String account, String nick) {
		// The JSON is built by concatenation, so the account and nick must not contain quotes or
		// backslashes.
		Baby baby = App.gson.fromJson("{\"account\":\"" + account + "\",\"nick_name\":\"" + nick + "\"}", Baby.class);
		BabyMapper.getInstance().insertBaby(app, baby);
	}

	/**
	 * The other party of a chat. ChatActivity takes it as the serializable "bean" extra, and
	 * sending uses its push user id.
	 */
	private static SmipleBaby party(String account, String nick, String pushId) {
		SmipleBaby baby = new SmipleBaby();
		baby.setAccount(account);
		baby.setNick_name(nick);
		baby.setPush_userid(pushId);
		return baby;
	}

	/**
	 * Push ids are derived as "push-" + account, so rows from the same account carry the same id.
	 * The conversation id puts the lexically smaller account first: from "xiaoming" to
	 * "dota2baby", "dota2baby".compareTo("xiaoming") < 0, which gives "dota2babyxiaoming" either
	 * way round.
	 */
	private static Message message(String from, String fromNick, String to, String toNick, int type, String content, long time) {
		Message m = new Message();
		m.setPost_account(from);
		m.setPost_nick_name(fromNick);
		m.setPost_push_user_id("push-" + from);
		m.setReceive_account(to);
		m.setReceive_nick_name(toNick);
		m.setReceive_push_user_id("push-" + to);
		m.setType(type);
		m.setContent(content);
		m.setPost_time(time);
		m.setCbridge_id(from.compareTo(to) < 0 ? from + to : to + from);
		return m;
	}

	/** Binds this device the way SetupPushActivity does and returns its push user id. */
	private String bind() {
		// A one-element array lets the anonymous receiver hand the id back, since a local variable
		// captured there must be effectively final.
		String[] id = {null};
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				id[0] = intent.getStringExtra("userid");
			}
		}, new IntentFilter("broad_push_bind"));
		// Binding reports its user id in a "broad_push_bind" broadcast with the extra "userid".
		// The receiver is registered first so that broadcast is not missed.
		PushManager.startWork(App.context, 0, PushRestApi.mApiKey);
		waitFor(() -> id[0] != null);
		return id[0];
	}

	private static ChatActivity chat(SmipleBaby other) {
		return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("bean", other)).setup().get();
	}

	private static ListView list(Activity chat) {
		return (ListView) chat.findViewById(android.R.id.list);
	}

	private static Message row(Activity chat, int i) {
		return (Message) list(chat).getAdapter().getItem(i);
	}

	private void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.edit_message_chat_content)).setText(text);
		chat.findViewById(R.id.btn_message_chat_send).performClick();
	}

	private List<Message> stored() {
		// Reads the messages of the xiaoming–dota2baby conversation from the single shared
		// database. The tests count these rows to see how many times a message was stored.
		return MessageMapper.getInstance().findMessages(app, BRIDGE, 0L, 100L);
	}

	@Test
	public void conversationsListOneRowEachAndOpenChat() {
		signIn("dota2baby", "Dota2宝贝");
		MessageMapper.getInstance().insert(app, message("xiaoming", "小明", "dota2baby", "Dota2宝贝", 1, "在吗", 1000));
		MessageMapper.getInstance().insert(app, message("xiaohong", "小红", "dota2baby", "Dota2宝贝", 1, "你好", 2000));
		// Three messages make only two conversations, because both directions with "xiaoming"
		// share one conversation id. That is why two rows are added after the fixed entries.
		MessageMapper.getInstance().insert(app, message("dota2baby", "Dota2宝贝", "xiaoming", "小明", 1, "在", 3000));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView entries = (ListView) main.findViewById(R.id.list_main);
		int first = main.getResources().getStringArray(R.array.main_entries).length;
		assertEquals(first + 2, entries.getCount());
		List<String> names = new ArrayList<String>();
		for (int i = first; i < entries.getCount(); i++) {
			// A row's text starts with the conversation name, and two spaces separate it from the
			// rest. The order between the two conversations is not fixed, so names are collected
			// before being matched.
			names.add(((String) entries.getItemAtPosition(i)).split("  ")[0]);
		}
		assertTrue(names.toString(), names.containsAll(List.of("会话：小明", "会话：小红")));

		shadowOf(entries).performItemClick(first + names.indexOf("会话：小明"));
		Intent started = shadowOf(main).getNextStartedActivity();
		SmipleBaby other = (SmipleBaby) started.getSerializableExtra("bean");
		assertEquals("xiaoming", other.getAccount());
		// The push id comes from the stored messages, and both messages with "xiaoming" carry
		// "push-xiaoming".
		assertEquals("push-xiaoming", other.getPush_userid());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
		assertEquals("与 小明 聊天中", chat.getSupportActionBar().getTitle());
		// The opened chat shows both messages of that conversation, the sent one and the received
		// one.
		assertEquals(2, list(chat).getCount());
	}

	@Test
	public void sendImageAndTextReachTheBoundDevice() throws Exception {
		signIn("dota2baby", "Dota2宝贝");
		// The partner's push id is this device's own, so everything the chat sends comes back
		// through the push service as a delivery.
		String pushId = bind();
		ChatActivity chat = chat(party("xiaoming", "小明", pushId));

		// an image: chosen from the gallery, uploaded to BCS, then sent as its URL
		chat.findViewById(R.id.btn_message_chat_picture).performClick();
		waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("choose") != null);
		Fragment choose = chat.getSupportFragmentManager().findFragmentByTag("choose");
		choose.getView().findViewById(R.id.btn_dialog_gallery).performClick();
		Intent pick = shadowOf(chat).peekNextStartedActivityForResult().intent;
		byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
		Uri uri = Uri.parse("content://media/external/images/7");
		// The five bytes are registered as the content of the picked URI, so the upload reads
		// exactly these bytes and the round trip can be compared byte for byte.
		shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
		// Delivering the gallery result with the URI starts the upload. The image row appears only
		// once the upload finishes and the message is sent as its URL.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor(() -> list(chat).getCount() > 0);
		Message image = row(chat, 0);
		assertEquals(2, image.getType());
		assertEquals("dota2baby", image.getPost_account());
		assertTrue(image.getContent().startsWith("http://bcs.duapp.com/dota2box/dota2baby_"));
		// Fetching the URL and comparing bytes shows that the upload stored the picture unchanged.
		assertArrayEquals(picture, fetch(image.getContent()));
		// the device bound to that push id fetches it and its push receiver hands it on
		waitFor(() -> delivered().size() == 1);
		assertEquals(image.getContent(), delivered().get(0).getContent());

		send(chat, "今晚开黑");
		// The sent text is appended as the last row, after the image.
		Message text = row(chat, list(chat).getCount() - 1);
		assertEquals("今晚开黑", text.getContent());
		assertEquals(BRIDGE, text.getCbridge_id());
		assertEquals("", ((EditText) chat.findViewById(R.id.edit_message_chat_content)).getText().toString());

		waitFor(() -> delivered().size() == 2);
		assertEquals("今晚开黑", delivered().get(1).getContent());
		assertEquals("xiaoming", delivered().get(1).getReceive_account());
		// one database here: each message stored by the sender and again by the receiving device
		assertEquals(4, stored().size());
	}

	/**
	 * Broadcasts recorded by the application accumulate over the whole test, so the list grows
	 * with each delivery and callers compare its size with a running total.
	 */
	private List<Message> delivered() {
		List<Message> messages = new ArrayList<Message>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("broad_push_onmessage".equals(intent.getAction())) {
				messages.add(App.gson.fromJson(intent.getStringExtra("message"), Message.class));
			}
		}
		return messages;
	}

	private static byte[] fetch(String url) throws Exception {
		// try-with-resources closes the connection even if the read fails. `transferTo` copies the
		// whole body into memory.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	@Test
	public void receiveTextAndImageIntoTheOpenChat() {
		signIn("xiaoming", "小明");
		SharedUtil.putInt(app, "setup_push", 1);
		// MediaPlayerUtil keeps its player in a static field that outlives tests. Clearing it
		// makes this test's player be created under the current shadow.
		ReflectionHelpers.setStaticField(MediaPlayerUtil.class, "mMediaPlayer", null);
		// ShadowMediaPlayer needs media info for any data source it plays; this provider supplies
		// default info for every source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		String pushId = bind();
		ChatActivity chat = chat(party("dota2baby", "Dota2宝贝", "push-dota2baby"));

		// another conversation's message is stored, but not shown in this chat
		new BaiduPush().PushMessage(App.gson.toJson(message("xiaohong", "小红", "xiaoming", "小明", 1, "在吗", 500)), pushId);
		waitFor(() -> delivered().size() == 1);
		// Idling the main looper lets any pending list update run, so the zero count really means
		// the message was filtered out, not merely delayed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list(chat).getCount());
		new BaiduPush().PushMessage(App.gson.toJson(message("dota2baby", "Dota2宝贝", "xiaoming", "小明", 1, "一起打天梯吗", 1000)), pushId);
		waitFor(() -> list(chat).getCount() == 1);
		// Type 2 marks an image, so the second row shows the image view instead of text.
		new BaiduPush().PushMessage(App.gson.toJson(message("dota2baby", "Dota2宝贝", "xiaoming", "小明", 2, "http://bcs.duapp.com/dota2box/x_1", 2000)), pushId);
		waitFor(() -> list(chat).getCount() == 2);

		View first = list(chat).getAdapter().getView(0, null, list(chat));
		assertEquals("Dota2宝贝", ((TextView) first.findViewById(R.id.txt_item_chat_receive_nick_name)).getText().toString());
		assertEquals("一起打天梯吗", ((TextView) first.findViewById(R.id.txt_item_chat_receive_content)).getText().toString());
		View second = list(chat).getAdapter().getView(1, null, list(chat));
		assertEquals(View.VISIBLE, second.findViewById(R.id.img_item_chat_receive_content).getVisibility());
		List<Message> stored = stored();
		assertEquals(2, stored.size());
		// Both stored rows belong to this conversation, and the shown image row has the same
		// message_id as the stored one, so the list displays the stored records.
		assertEquals(stored.get(1).getMessage_id(), row(chat, 1).getMessage_id());

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The latest notification opens ChatActivity for the sender. Its "bean" carries the
		// sender's account.
		Intent tap = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("dota2baby", ((SmipleBaby) tap.getSerializableExtra("bean")).getAccount());
		Object player = ReflectionHelpers.getStaticField(MediaPlayerUtil.class, "mMediaPlayer");
		// The shadow player being STARTED shows that a sound played on receipt.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((android.media.MediaPlayer) player).getState());
	}

	@Test
	public void copyAndDeleteAMessage() {
		signIn("dota2baby", "Dota2宝贝");
		MessageMapper.getInstance().insert(app, message("dota2baby", "Dota2宝贝", "xiaoming", "小明", 1, "第一条", 1000));
		MessageMapper.getInstance().insert(app, message("xiaoming", "小明", "dota2baby", "Dota2宝贝", 1, "第二条", 2000));
		ChatActivity chat = chat(party("xiaoming", "小明", "push-xiaoming"));

		// Rows are in time order, so position 1 is "第二条", which lands on the clipboard.
		operation(chat, 1, R.id.btn_dialog_copy);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第二条", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		operation(chat, 0, R.id.btn_dialog_delete);
		assertEquals(1, list(chat).getCount());
		assertEquals("第二条", row(chat, 0).getContent());
		// Deleting removes the message from the list and from the database.
		assertEquals(1, stored().size());
	}

	private static void operation(ChatActivity chat, int position, int button) {
		ListView list = list(chat);
		// The long-click listener is called directly with a null view, so it must rely on the
		// position only.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		Fragment fragment = chat.getSupportFragmentManager().findFragmentById(R.id.container);
		waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("operationDialog") != null);
		DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("operationDialog");
		dialog.getView().findViewById(button).performClick();
		// Waiting for the dialog to go makes sure its action has finished before the caller
		// asserts.
		waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("operationDialog") == null);
	}

	/** Both accounts reach the same conversation id; an empty message is refused. */
	@Test
	public void conversationIdFromBothSidesAndEmptyMessageRefused() {
		signIn("xiaoming", "小明");
		MessageMapper.getInstance().insert(app, message("dota2baby", "Dota2宝贝", "xiaoming", "小明", 1, "来一把", 1000));
		// The message was sent by "dota2baby" and this chat is opened from the "xiaoming" side.
		// Both sides compute the same conversation id, so the message shows.
		ChatActivity chat = chat(party("dota2baby", "Dota2宝贝", "push-dota2baby"));
		assertEquals("来一把", row(chat, 0).getContent());

		// Empty text is refused, so nothing is added to the list or stored.
		send(chat, "");
		assertEquals(1, list(chat).getCount());
		assertEquals(1, stored().size());

		send(chat, "好的");
		assertEquals(2, stored().size());
		// The reply is stored with the signed-in account as sender.
		assertEquals("xiaoming", stored().get(1).getPost_account());
	}

	@Test
	public void backClosesTheChatAfterARotation() {
		signIn("dota2baby", "Dota2宝贝");
		// `recreate()` destroys and rebuilds the activity as a configuration change would. The
		// back press must still finish the rebuilt instance.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("bean", party("xiaoming", "小明", "push-xiaoming"))).setup().recreate().get();
		chat.onBackPressed();
		assertTrue(chat.isFinishing());
	}

	@Test
	public void aConversationIsDeletedWhole() {
		MessageMapper.getInstance().insert(app, message("dota2baby", "Dota2宝贝", "xiaoming", "小明", 1, "第一条", 1000));
		MessageMapper.getInstance().insert(app, message("xiaoming", "小明", "dota2baby", "Dota2宝贝", 1, "第二条", 2000));
		// Deleting by conversation id removes every message of that conversation, from both
		// senders.
		assertEquals(1, MessageMapper.getInstance().deletes(app, BRIDGE));
		assertEquals(0, stored().size());
	}
}
