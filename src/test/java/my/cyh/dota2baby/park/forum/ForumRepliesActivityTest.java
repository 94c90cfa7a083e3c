/*
 * Drives the forum replies screen under Robolectric in two modes. One lists a profile's own posts
 * and is reached from that profile's forum button. The other lists the replies addressed to the
 * signed-in account and is reached from the main menu or started directly with an account extra.
 * Each test signs in, opens the screen, waits for the list to fill from the server, then reads
 * rows through the list's items or through freshly built row views. Row actions go through the
 * operation dialog that tapping row 0 opens, and the started intents are checked for the thread or
 * quoted reply they carry.
 */
package my.cyh.dota2baby.park.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.friend.BabyInformationActivity;
import my.cyh.dota2baby.main.MainActivity;
import my.cyh.dota2baby.message.replies.ForumRepliesActivity;
import my.cyh.dota2baby.po.Posts;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.po.Thread;

@RunWith(RobolectricTestRunner.class)
public class ForumRepliesActivityTest extends ForumTest {

	/**
	 * Builds and resumes the screen from the intent and blocks until more than one row is listed,
	 * so the ordering checks always compare at least two posts; the data must therefore hold two
	 * or more matching posts.
	 */
	private static ForumRepliesActivity open(Intent intent) {
		ForumRepliesActivity activity = Robolectric.buildActivity(ForumRepliesActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> list.getCount() > 1);
		return activity;
	}

	/** Taps row 0 and answers the operation dialog with the button given. */
	private static void operate(ForumRepliesActivity activity, int button) {
		((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// Running the main looper's queued work lets the dialog fragment transaction commit;
		// without it the lookup by tag below would find nothing.
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog is a child of the list fragment in the container, so it is found through that
		// fragment's child manager, not the activity's.
		Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		((DialogFragment) list.getChildFragmentManager().findFragmentByTag("operationDialog")).getView()
				.findViewById(button).performClick();
	}

	/**
	 * Reads the Posts behind list position i; the cast fails if the adapter holds anything else
	 * there.
	 */
	private static Posts posts(ForumRepliesActivity activity, int i) {
		return (Posts) ((ListView) activity.findViewById(android.R.id.list)).getItemAtPosition(i);
	}

	@Test
	public void aProfileListsItsPostsNewestFirstAndARowOpensItsThread() {
		signIn("dota2baby", "Dota2宝贝");
		SmipleBaby author = new SmipleBaby();
		author.setAccount("xiaoming");
		BabyInformationActivity profile = Robolectric.buildActivity(BabyInformationActivity.class,
				new Intent().putExtra("bean", author)).setup().get();
		profile.findViewById(R.id.btn_baby_info_forum).performClick();
		// The profile's forum button must have started this screen, and that intent is the one
		// opened.
		ForumRepliesActivity activity = open(started(profile, ForumRepliesActivity.class));

		assertEquals(activity.getString(R.string.title_activity_forum_about), activity.getSupportActionBar().getTitle());
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			assertEquals("xiaoming", posts(activity, i).getAccount());
			// Strictly falling ids from row to row mean the newest post comes first, e.g. 12, 9, 4
			// passes while 9, 9 or 4, 9 fails.
			assertTrue(i == 0 || posts(activity, i - 1).getPosts_id() > posts(activity, i).getPosts_id());
		}
		// In a profile's own list the line quoting the answered post is hidden.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.txt_item_posts_receive).getVisibility());
		// Opening the thread sends a request, and the thread screen starts only once its answer is
		// handled, hence the wait before reading the started intent.
		answered(() -> operate(activity, R.id.btn_dialog_thread));
		Thread thread = (Thread) started(activity, PostsActivity.class).getSerializableExtra("bean");
		assertEquals(posts(activity, 0).getThread_id(), thread.getThread_id());
	}

	@Test
	public void repliesToMeShowWhatTheyAnswerAndARowIsRepliedTo() {
		signIn("dota2baby", "Dota2宝贝");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.list_main)).performItemClick(null, 8, 0);
		// Position 8 of the main menu opens this screen for the replies sent to the signed-in
		// account.
		ForumRepliesActivity activity = open(started(main, ForumRepliesActivity.class));

		ListView list = (ListView) activity.findViewById(android.R.id.list);
		Posts latest = posts(activity, 0);
		for (int i = 0; i < list.getCount(); i++) {
			assertEquals("dota2baby", posts(activity, i).getReceive_account());
		}
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.txt_item_posts_receive).getVisibility());
		// The receive line shows the text of the message this reply answered.
		assertEquals(latest.getReceive_message(), PostsActivityTest.text(row, R.id.txt_item_posts_receive).toString());
		operate(activity, R.id.btn_dialog_reply);
		Intent reply = started(activity, ForumPostActivity.class);
		assertEquals(3, reply.getIntExtra("type", 0));
		Posts quoted = (Posts) reply.getSerializableExtra("bean");
		// The quote is the replied author's nick after the reply prefix, a full-width colon, CRLF,
		// then the message; e.g. nick A and message B give 回复 A：\r\nB.
		assertEquals("回复 " + latest.getNick_name() + "：\r\n" + latest.getMessage(), quoted.getMessage());
		assertEquals(latest.getPosts_id(), quoted.getPosts_id());
		// The listed row still shows the bare message, so building the quote leaves the listed
		// post as it was.
		assertEquals(latest.getMessage(), PostsActivityTest.text(row(list, 0), R.id.txt_item_posts_content).toString());
	}

	@Test
	public void aRowIsRepliedToAfterARotation() {
		signIn("dota2baby", "Dota2宝贝");
		// recreate() tears the activity down and builds it again as a rotation does; the recreated
		// dialog must still answer and start the post editor.
		ForumRepliesActivity activity = Robolectric.buildActivity(ForumRepliesActivity.class,
				new Intent().putExtra("account", "dota2baby")).setup().recreate().get();
		// One row is enough here, since only row 0 is replied to.
		waitFor(() -> ((ListView) activity.findViewById(android.R.id.list)).getCount() > 0);
		operate(activity, R.id.btn_dialog_reply);
		assertEquals(3, started(activity, ForumPostActivity.class).getIntExtra("type", 0));
	}

	@Test
	public void theListAskedAgainWhileItsPageIsPendingShowsEachPostOnce() {
		signIn("dota2baby", "Dota2宝贝");
		ForumRepliesActivity activity = Robolectric.buildActivity(ForumRepliesActivity.class,
				new Intent().putExtra("account", "dota2baby")).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Reaching the end right after setup asks for more while the first page may still be in
		// flight.
		scrollToEnd(list, (AbsListView.OnScrollListener) activity.getSupportFragmentManager().findFragmentById(R.id.container));
		// Waiting until nothing is pending means every page asked for has been added before ids
		// are compared.
		waitFor(() -> pending().isEmpty() && list.getCount() > 0);
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < list.getCount(); i++) {
			// Set.add returns false on a repeated id, so any post listed twice fails here.
			assertTrue(ids.add(posts(activity, i).getPosts_id()));
		}
	}
}
