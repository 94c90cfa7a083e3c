/*
 * Tests the forum's thread list. It checks what the list shows from the cached page before the
 * server answers and how the server's page then replaces it with the sticky thread first. It also
 * checks that pages are appended at the end of the list and reset by pulling to refresh. Threads
 * are seeded through the backend, the list is read through adapter-built rows, and taps are
 * checked through the intents they start.
 */
package my.cyh.dota2baby.park.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.friend.BabyInformationActivity;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.po.Thread;
import my.cyh.dota2baby.utils.SharedUtil;

@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest extends ForumTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first position whose thread has this title, or fails the test, so callers never
	 * get a missing index.
	 */
	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((Thread) list.getItemAtPosition(i)).getTitle().equals(title)) {
				return i;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	@Test
	public void showsTheCachedPageThenTheServersStickyFirst() throws Exception {
		// The message is URI-encoded because it travels in the query string.
		backend("insertThread", "account=xiaoming&title=headset&message=" + Uri.encode("求推荐耳机"));
		backend("insertThread", "account=dota2baby&title=notice&message=" + Uri.encode("本周活动"));
		signIn("xiaoming", "小明");
		Context context = RuntimeEnvironment.getApplication();
		// Seeds a single cached thread under the key the screen reads when it starts.
		SharedUtil.putString(context, "cache_forum_thread", "[{\"thread_id\":99,\"title\":\"上次的帖子\",\"sex\":\"male\"}]");
		// With the queue stopped no request can be answered, so the first row must come from the
		// cache.
		App.requestQueue.stop();
		// Only created and started, not resumed, while the queue is stopped.
		ActivityController<ThreadActivity> controller = Robolectric.buildActivity(ThreadActivity.class).create().start();
		ThreadActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals("上次的帖子", text(row(list, 0), R.id.txt_item_thread_title));

		App.requestQueue.start();
		// Restarting the queue and resuming lets the refresh go out, and its end shows when the
		// swipe indicator stops.
		controller.resume().visible();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_thread);
		waitFor(() -> !swipe.isRefreshing());

		View sticky = row(list, 0);
		// Finding the sticky badge in row 0 shows that the sticky thread now leads the list.
		assertNotNull(sticky.findViewById(R.id.img_item_thread_sticky));
		assertEquals("【公告】论坛规则", text(sticky, R.id.txt_item_thread_title));
		assertEquals(View.VISIBLE, sticky.findViewById(R.id.img_item_thread_typep).getVisibility());
		assertEquals(View.GONE, sticky.findViewById(R.id.img_item_thread_new).getVisibility());
		View mine = row(list, position(list, "headset"));
		assertEquals("小明", text(mine, R.id.txt_item_thread_create_nick_name));
		assertEquals("求推荐耳机", text(mine, R.id.txt_item_thread_message));
		assertEquals("0", text(mine, R.id.txt_item_thread_replies));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.img_item_thread_new).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.img_item_thread_type).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.img_item_thread_steam).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.img_item_thread_guide).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.img_item_thread_admin).getVisibility());
		View admins = row(list, position(list, "notice"));
		assertEquals(View.VISIBLE, admins.findViewById(R.id.img_item_thread_admin).getVisibility());
		assertEquals(View.GONE, admins.findViewById(R.id.img_item_thread_steam).getVisibility());
		// The server's page has replaced the cached one under the same key.
		assertTrue(SharedUtil.getString(context, "cache_forum_thread").contains("论坛规则"));

		list.performItemClick(null, position(list, "notice"), 0);
		Thread opened = (Thread) started(activity, PostsActivity.class).getSerializableExtra("bean");
		// The intent carries the whole thread, message included.
		assertEquals("本周活动", opened.getMessage());
		// admins was built earlier by the adapter, and its icon still opens the author's profile.
		admins.findViewById(R.id.img_item_thread_icon).performClick();
		SmipleBaby author = (SmipleBaby) started(activity, BabyInformationActivity.class).getSerializableExtra("bean");
		assertEquals("dota2baby", author.getAccount());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageOnceAndPullingStartsOver() throws Exception {
		// enough threads that the last page holds a single one, which comes as a bare object
		int total = 0;
		// Counts every thread the backend lists, page by page, until a page reports a non-zero
		// status.
		for (int page = 0;; page++) {
			JSONObject reply = backend("findThread", "type=0&page_index=" + page);
			if (reply.getInt("status") != 0) {
				break;
			}
			// A page of one arrives as a bare object rather than an array, so it counts as 1.
			total += reply.optJSONArray("threads") == null ? 1 : reply.getJSONArray("threads").length();
		}
		// Pads the total up to one past a multiple of ten, e.g. 23 becomes 31, so the last page
		// holds a single thread.
		for (; total % 10 != 1; total++) {
			backend("insertThread", "account=dota2baby&title=page" + total + "&message=filler");
		}
		signIn("xiaoming", "小明");
		ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		ThreadActivity.ThreadFragment fragment = (ThreadActivity.ThreadFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.container);
		waitFor(() -> list.getCount() == 10);

		// With 31 threads, pages is 3 and the loop expects 20, 30 and then min(31, 40) = 31 rows.
		int pages = total / 10;
		for (int page = 1; page <= pages; page++) {
			answered(() -> scrollToEnd(list, fragment));
			assertEquals(Math.min(total, page * 10 + 10), list.getCount());
		}
		// One more end signal at the last page still sends a request but adds nothing.
		answered(() -> scrollToEnd(list, fragment));
		assertEquals(total, list.getCount());

		// A refresh drops the appended pages and shows only the first ten again.
		answered(fragment::onRefresh);
		assertEquals(10, list.getCount());
	}

	@Test
	public void reachingTheEndTwiceAppendsTheNextPageOnce() throws Exception {
		for (int i = 0; i < 10; i++) {
			backend("insertThread", "account=dota2baby&title=twice" + i + "&message=filler");
		}
		signIn("xiaoming", "小明");
		ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		ThreadActivity.ThreadFragment fragment = (ThreadActivity.ThreadFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.container);
		waitFor(() -> list.getCount() == 10);
		scrollToEnd(list, fragment);
		scrollToEnd(list, fragment);
		waitFor(() -> pending().isEmpty());
		assertTrue(list.getCount() > 10);
		// The number of distinct thread ids in the fragment's list must equal the row count, so no
		// page was added twice.
		assertEquals(list.getCount(), fragment.threads.stream().mapToInt(Thread::getThread_id).distinct().count());
	}
}
