/*
 * Tests the screen that lists a thread's posts floor by floor, opened with a Thread from the
 * backend as its bean extra. The first test reads adapter-built rows to check the title row, floor
 * text and position, the admin badge and the quoted reply line. It also checks that emotes become
 * image spans, that the picture grid opens the image viewer and that the avatar opens the author's
 * profile. The second test seeds extra floors and checks that two end-of-list signals add the next
 * page only once.
 */
package my.cyh.dota2baby.park.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.CommonImageActivity;
import my.cyh.dota2baby.friend.BabyInformationActivity;
import my.cyh.dota2baby.po.Posts;
import my.cyh.dota2baby.po.SmipleBaby;

@RunWith(RobolectricTestRunner.class)
public class PostsActivityTest extends ForumTest {

	/**
	 * Shared with the replies tests; the raw CharSequence is returned so callers can inspect its
	 * spans.
	 */
	static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}

	@Test
	public void showsTheThreadFloorByFloorWithQuotesEmotesAndPictures() throws Exception {
		signIn("xiaoming", "小明");
		PostsActivity activity = Robolectric.buildActivity(PostsActivity.class, new Intent().putExtra("bean", thread(2)))
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_posts);
		// Row 0 is the thread's title row, so more than three rows means at least three floors
		// have loaded.
		waitFor(() -> list.getCount() > 3);

		assertEquals("影魔怎么出装？", text(row(list, 0), R.id.txt_item_posts_title).toString());
		View first = row(list, 1);
		assertEquals("小明", text(first, R.id.txt_item_posts_nick_name).toString());
		assertEquals("影魔怎么出装？求大神指点", text(first, R.id.txt_item_posts_content).toString());
		// The position line ends with the floor number; what precedes it is not checked.
		assertTrue(text(first, R.id.txt_item_posts_position).toString().endsWith(" | 1楼"));
		View second = row(list, 2);
		assertEquals(View.VISIBLE, second.findViewById(R.id.img_item_posts_admin).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.txt_item_posts_receive).getVisibility());
		View third = row(list, 3);
		assertEquals(View.VISIBLE, third.findViewById(R.id.txt_item_posts_receive).getVisibility());
		assertEquals("先出相位鞋，再出黯灭。", text(third, R.id.txt_item_posts_receive).toString());
		Spanned emoted = (Spanned) text(third, R.id.txt_item_posts_content);
		// The emote code stays in the text, and one image span covers it.
		assertEquals("谢谢！[fac03]", emoted.toString());
		assertEquals(1, emoted.getSpans(0, emoted.length(), ImageSpan.class).length);

		GridView pictures = (GridView) first.findViewById(R.id.grid_item_posts_pictures);
		assertEquals(2, pictures.getAdapter().getCount());
		pictures.performItemClick(null, 1, 0);
		Intent viewer = started(activity, CommonImageActivity.class);
		// Tapping the second picture passes index 1, and the viewer counts from 1, so it shows
		// 2/2.
		assertEquals(1, viewer.getIntExtra("position", 0));
		CommonImageActivity image = Robolectric.buildActivity(CommonImageActivity.class, viewer).setup().get();
		assertEquals("2/2", ((TextView) image.findViewById(R.id.txt_common_image)).getText().toString());

		second.findViewById(R.id.img_item_posts_icon).performClick();
		SmipleBaby author = (SmipleBaby) started(activity, BabyInformationActivity.class).getSerializableExtra("bean");
		assertEquals("dota2baby", author.getAccount());
	}

	@Test
	public void reachingTheEndTwiceAppendsTheNextPageOnce() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten more floors so that, with the title row, a full first page fills eleven rows and
			// further floors remain for a next page.
			backend("insertPosts", "account=dota2baby&thread_id=4&message=floor" + i);
		}
		signIn("xiaoming", "小明");
		PostsActivity activity = Robolectric.buildActivity(PostsActivity.class, new Intent().putExtra("bean", thread(4)))
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_posts);
		PostsActivity.PlaceholderFragment fragment = (PostsActivity.PlaceholderFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.container);
		// Eleven rows are the title row plus a first page of ten floors.
		waitFor(() -> list.getCount() == 11);
		scrollToEnd(list, fragment);
		// The second end signal is sent at once, while the first page request may still be
		// pending.
		scrollToEnd(list, fragment);
		waitFor(() -> pending().isEmpty());
		assertTrue(list.getCount() > 11);
		// Skipping the title entry, the distinct post ids must equal the row count minus the title
		// row, so no floor was added twice.
		assertEquals(list.getCount() - 1, fragment.postses.stream().skip(1).mapToInt(Posts::getPosts_id).distinct().count());
	}
}
