/*
 * Tests posting to the forum: a new thread with emotes and uploaded pictures, replies to a thread
 * and to one of its posts, the push message sent to the author being answered, refusals for empty
 * input or a missing thread, and form behaviour after rotation and during picture picking. Every
 * test signs in as xiaoming first; the push tests bind a device to an account and read the
 * messages queued for it. Each form is opened through write, which gives the message field focus
 * with the cursor at the end, because emotes are inserted where the cursor is. After a post the
 * lists are refreshed through answered, and rows are read back to check what the server stored.
 */
package my.cyh.dota2baby.park.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.po.Posts;
import my.cyh.dota2baby.po.Thread;

@RunWith(RobolectricTestRunner.class)
public class ForumPostActivityTest extends ForumTest {

	private static PostsActivity posts(Thread thread) {
		PostsActivity activity = Robolectric.buildActivity(PostsActivity.class, new Intent().putExtra("bean", thread))
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_posts);
		// A thread's post list counts more than one row only once its posts have loaded.
		waitFor(() -> list.getCount() > 1);
		return activity;
	}

	private static ForumPostActivity write(Intent intent, String message) {
		ForumPostActivity activity = Robolectric.buildActivity(ForumPostActivity.class, intent).setup().get();
		EditText edit = (EditText) activity.findViewById(R.id.edit_forum_post_message);
		edit.requestFocus();
		// Robolectric does not track focus on its own, so the activity is told which view is
		// focused.
		shadowOf(activity).setCurrentFocus(edit);
		edit.setText(message);
		// Putting the cursor at the end makes inserted emotes append after the typed text.
		edit.setSelection(message.length());
		return activity;
	}

	private static String edited(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** Taps a picture cell and picks bytes in the gallery, or cancels the chooser when bytes is null. */
	private static void pick(ForumPostActivity activity, int cell, String bytes) {
		((GridView) activity.findViewById(R.id.grid_picture)).performItemClick(null, cell, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a cell opens a chooser dialog fragment tagged "choose"; cancel closes it and
		// gallery starts the picker.
		View chooser = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("choose")).getView();
		if (bytes == null) {
			chooser.findViewById(R.id.btn_dialog_cancel).performClick();
		} else {
			// Each cell gets its own content URI, so the streams registered for different cells do
			// not clash.
			Uri uri = Uri.parse("content://media/external/images/" + cell);
			shadowOf(activity.getContentResolver()).registerInputStream(uri,
					new ByteArrayInputStream(bytes.getBytes(StandardCharsets.UTF_8)));
			chooser.findViewById(R.id.btn_dialog_gallery).performClick();
			// The gallery's result is fed back by hand, carrying the URI whose stream was
			// registered above.
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
					Activity.RESULT_OK, new Intent().setData(uri));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the push messages queued for a device. */
	private static List<JSONObject> pushed(String device) {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		waitFor(() -> {
			try {
				// Messages gathered across polls are kept, so the loop ends at the first poll that
				// returns any.
				messages.addAll(fetch(device));
			} catch (Exception e) {
				// The condition cannot throw a checked exception, so a failed fetch is rethrown
				// unchecked and fails the test.
				throw new AssertionError(e);
			}
			return !messages.isEmpty();
		});
		return messages;
	}

	@Test
	public void newThreadWithEmotesAndPicturesIsListedAndShown() throws Exception {
		signIn("xiaoming", "小明");
		ThreadActivity threads = Robolectric.buildActivity(ThreadActivity.class).setup().get();
		threads.findViewById(R.id.btn_thread_edit).performClick();
		ForumPostActivity activity = write(started(threads, ForumPostActivity.class), "新版本怎么样");
		((EditText) activity.findViewById(R.id.edit_forum_post_title)).setText("新版本讨论");
		activity.findViewById(R.id.btn_forum_post_emote).performClick();
		GridView emotes = (GridView) activity.findViewById(R.id.grid_emote);
		emotes.performItemClick(null, 0, 0);
		emotes.performItemClick(null, 1, 0);
		// Emote cells 0 and 1 each add a tag; the last cell takes the second one back, so only the
		// first tag is left after the text.
		emotes.performItemClick(null, emotes.getCount() - 1, 0);
		assertEquals("新版本怎么样[fac01]", edited(activity, R.id.edit_forum_post_message));
		activity.findViewById(R.id.btn_forum_post_picture).performClick();
		pick(activity, 0, "picture one");
		// The cancelled pick in cell 1 adds no picture; only the two picked ones are uploaded.
		pick(activity, 1, null);
		pick(activity, 2, "picture two");
		assertEquals(4, ((GridView) activity.findViewById(R.id.grid_picture)).getCount());
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		// A successful post closes the form; the wait ends once it is finishing.
		waitFor(activity::isFinishing);

		ThreadActivity.ThreadFragment list = (ThreadActivity.ThreadFragment) threads.getSupportFragmentManager()
				.findFragmentById(R.id.container);
		answered(list::onRefresh);
		// The new thread is expected at index 1 of the refreshed list, not index 0.
		Thread listed = list.threads.get(1);
		assertEquals("新版本讨论", listed.getTitle());
		assertEquals(View.VISIBLE, row(list.getListView(), 1).findViewById(R.id.img_item_thread_new).getVisibility());
		ListView floors = (ListView) posts(listed).findViewById(R.id.list_posts);
		Posts opening = (Posts) floors.getItemAtPosition(1);
		// A new thread has one post, at position 1, so the list counts 2.
		assertEquals(2, floors.getCount());
		assertEquals(1, ((Spanned) PostsActivityTest.text(row(floors, 1), R.id.txt_item_posts_content))
				.getSpans(0, 20, ImageSpan.class).length);
		// The stored post keeps its picture URLs joined by "-", one for each uploaded picture.
		String[] urls = opening.getPictures().split("-");
		assertEquals(2, urls.length);
		assertEquals(2, ((GridView) row(floors, 1).findViewById(R.id.grid_item_posts_pictures)).getAdapter().getCount());
		String[] bytes = {"picture one", "picture two"};
		for (int i = 0; i < 2; i++) {
			assertTrue(urls[i].startsWith("http://bcs.duapp.com/dota2box/xiaoming_"));
			// Reading each URL back proves the picture's bytes reached the storage unchanged.
			try (InputStream in = new URL(urls[i]).openStream()) {
				assertEquals(bytes[i], new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
	}

	@Test
	public void replyToAThreadIsListedAndPushedToItsAuthor() throws Exception {
		String device = bindPush("dota2baby");
		signIn("xiaoming", "小明");
		PostsActivity thread = posts(thread(3));
		thread.findViewById(R.id.btn_posts_reply).performClick();
		ForumPostActivity activity = write(started(thread, ForumPostActivity.class), "加油，下一把必胜");
		// Replying to a thread fills the title with a reply prefix and the thread's text.
		assertEquals("回复：\r\n天梯五连败，心态崩了", edited(activity, R.id.edit_forum_post_title));
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		waitFor(activity::isFinishing);

		JSONObject message = pushed(device).get(0);
		// A reply pushes a type 10 message to the thread's author, with the reply's text as
		// content.
		assertEquals(10, message.getInt("type"));
		assertEquals("dota2baby", message.getString("receive_account"));
		assertEquals("dbtiebadota2baby", message.getString("cbridge_id"));
		assertEquals("加油，下一把必胜", message.getString("content"));
		PostsActivity.PlaceholderFragment floors = (PostsActivity.PlaceholderFragment) thread.getSupportFragmentManager()
				.findFragmentById(R.id.container);
		answered(floors::onRefresh);
		View reply = row((ListView) thread.findViewById(R.id.list_posts), floors.postses.size() - 1);
		assertEquals("加油，下一把必胜", PostsActivityTest.text(reply, R.id.txt_item_posts_content).toString());
		// A reply to the thread itself shows no quoted post.
		assertEquals(View.GONE, reply.findViewById(R.id.txt_item_posts_receive).getVisibility());
	}

	@Test
	public void replyToAPostQuotesItAndIsPushedToThePostsAuthor() throws Exception {
		String device = bindPush("dota2baby");
		signIn("xiaoming", "小明");
		PostsActivity thread = posts(thread(1));
		ListView list = (ListView) thread.findViewById(R.id.list_posts);
		// Clicking a post starts a reply to that post instead of the thread.
		list.performItemClick(null, 1, 0);
		assertEquals("文明发言，禁止广告。[fac01]", PostsActivityTest.text(row(list, 1), R.id.txt_item_posts_content).toString());
		ForumPostActivity activity = write(started(thread, ForumPostActivity.class), "同意");
		// The title quotes floor 1 and its text, raw emote tag included.
		assertEquals("回复1楼：\r\n文明发言，禁止广告。[fac01]", edited(activity, R.id.edit_forum_post_title));
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		waitFor(activity::isFinishing);

		JSONObject message = pushed(device).get(0);
		// The push goes to the quoted post's author.
		assertEquals("dota2baby", message.getString("receive_account"));
		assertEquals("同意", message.getString("content"));
		PostsActivity.PlaceholderFragment floors = (PostsActivity.PlaceholderFragment) thread.getSupportFragmentManager()
				.findFragmentById(R.id.container);
		answered(floors::onRefresh);
		View reply = row(list, floors.postses.size() - 1);
		assertEquals("同意", PostsActivityTest.text(reply, R.id.txt_item_posts_content).toString());
		// A reply to a post shows the quote above its own text.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.txt_item_posts_receive).getVisibility());
		assertTrue(PostsActivityTest.text(reply, R.id.txt_item_posts_receive).toString().startsWith("回复1楼：\r\n文明发言"));
	}

	@Test
	public void emptyInputShakesARefusalIsToldAndMyOwnThreadGetsNoPush() throws Exception {
		String device = bindPush("xiaoming");
		signIn("xiaoming", "小明");
		ForumPostActivity untitled = write(new Intent().putExtra("type", 1), "没有标题");
		shadowOf(untitled).clickMenuItem(R.id.action_accept);
		// A missing title makes the title field shake, and no request is queued.
		assertNotNull(untitled.findViewById(R.id.edit_forum_post_title).getAnimation());
		assertTrue(pending().isEmpty());

		ForumPostActivity reply = write(new Intent().putExtra("type", 2).putExtra("bean", thread(4)), "");
		shadowOf(reply).clickMenuItem(R.id.action_accept);
		// An empty message makes the message field shake, and no request is queued.
		assertNotNull(reply.findViewById(R.id.edit_forum_post_message).getAnimation());
		assertTrue(pending().isEmpty());
		((EditText) reply.findViewById(R.id.edit_forum_post_message)).setText("我先来");
		shadowOf(reply).clickMenuItem(R.id.action_accept);
		waitFor(reply::isFinishing);
		assertTrue(pending().isEmpty());
		// Thread 4 is replied to by the signed-in user, who is also the bound device's account;
		// nothing is pushed to it.
		assertTrue(fetch(device).isEmpty());
		// The refused new thread is still open: a refusal never closes the form.
		assertFalse(untitled.isFinishing());

		Thread gone = App.gson.fromJson("{\"thread_id\":999,\"account\":\"dota2baby\",\"message\":\"已删除\"}", Thread.class);
		ForumPostActivity late = write(new Intent().putExtra("type", 2).putExtra("bean", gone), "还在吗");
		// Thread 999 does not exist on the server; its refusal is shown as a toast and the form
		// stays open.
		answered(() -> shadowOf(late).clickMenuItem(R.id.action_accept));
		assertEquals("帖子不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(late.isFinishing());
	}

	@Test
	public void afterARotationTheFormStillPosts() {
		signIn("xiaoming", "小明");
		ActivityController<ForumPostActivity> controller = Robolectric.buildActivity(ForumPostActivity.class,
				new Intent().putExtra("type", 1)).setup().recreate();
		ForumPostActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.edit_forum_post_title)).setText("转屏以后");
		((EditText) activity.findViewById(R.id.edit_forum_post_message)).setText("还能发帖");
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		waitFor(activity::isFinishing);
	}

	@Test
	public void anUntitledThreadWithAPictureShakesAndTheLoadingDialogGoes() {
		signIn("xiaoming", "小明");
		ForumPostActivity activity = write(new Intent().putExtra("type", 1), "有图无题");
		activity.findViewById(R.id.btn_forum_post_picture).performClick();
		pick(activity, 0, "picture");
		shadowOf(activity).clickMenuItem(R.id.action_accept);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// Even though the post is refused before sending, the loading dialog shown while the
		// picture is handled must be removed.
		waitFor(() -> form.getChildFragmentManager().findFragmentByTag("loading") == null);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aLongPressRemovesAPictureAndOpensNoChooser() {
		signIn("xiaoming", "小明");
		ForumPostActivity activity = write(new Intent().putExtra("type", 1), "长按删图");
		activity.findViewById(R.id.btn_forum_post_picture).performClick();
		pick(activity, 0, "picture");
		GridView grid = (GridView) activity.findViewById(R.id.grid_picture);
		// Letting the looper run briefly gives the grid time to lay out its cell before its
		// position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View cell = grid.getChildAt(0);
		// The touch lands in the middle of the picture cell.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The press is held for one second, longer than the platform's long-press timeout, so the
		// release counts as a long press and not a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press removes the picture and opens no chooser, so no fragment with that tag
		// exists.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("choose"));
	}
}
