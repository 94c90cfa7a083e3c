/*
 * Drives VideoActivity under Robolectric through its three pager tabs: the index grid of Soku
 * videos with paging on scroll and search from the menu, the album grid whose taps search on the
 * index tab, and the hosts list. Every test signs in the same account first, builds a fresh
 * activity, and reads results only through the views' adapters and the intents the activity
 * starts. Results arrive asynchronously, so each check first waits on an adapter count with
 * waitFor, or on settled, both inherited from AppTest, before asserting titles.
 */
package my.cyh.dota2baby.park.video;

import static my.cyh.dota2baby.park.hero.HeroScreens.find;
import static my.cyh.dota2baby.park.hero.HeroScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.CommonPlayerActivity;
import my.cyh.dota2baby.mapper.HostMapper;
import my.cyh.dota2baby.po.Host;
import my.cyh.dota2baby.po.SokuVideo;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest extends AppTest {

	/**
	 * Runs before each test, so every activity built below starts with xiaoming signed in.
	 */
	@Before
	public void storeBaby() {
		signIn("xiaoming", 0);
	}

	/**
	 * Reads each adapter item as a SokuVideo and collects its title in adapter order; an empty
	 * adapter gives an empty list, and an item of another type fails with a ClassCastException.
	 */
	static List<String> titles(Adapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((SokuVideo) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void indexListsSokuResultsPagesOnScrollSearchesFromTheMenuAndOpensThePlayer() {
		// setup() takes the activity through create, start and resume, after which page 1 of the
		// index arrives with no further input.
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.grid_video);
		// page 1 of "dota2", newest first; the title with "lol" is dropped
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// Child 0 is the first laid-out row, so these checks read the bound item view and not only
		// the adapter data.
		assertEquals("dota2 斧王 跳刀吼 集锦", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_item_video_title)).getText().toString());
		assertEquals("05:12", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_item_video_duration)).getText().toString());
		// Firing SCROLL_STATE_IDLE on the grid's own listener plays the user stopping at the list
		// end; page 2 adds two items, taking the count from 3 to 5.
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> grid.getAdapter().getCount() == 5);
		// Index 4 is the last of the five, so this title can only have come from page 2, appended
		// after page 1's three.
		assertEquals("dota2 fails of the week 第7期", titles(grid.getAdapter()).get(4));

		// The SearchView is found from the decor view, which covers the whole window, including
		// the menu's action views.
		SearchView search = (SearchView) find(activity.getWindow().getDecorView(), SearchView.class);
		search.setIconified(false);
		shadowOf(activity).setCurrentFocus(search.findFocus());
		// Passing true submits the query, and the grid's contents are replaced by the one match
		// instead of being added to page 1.
		search.setQuery("斧王", true);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("dota2 斧王 跳刀吼 集锦", titles(grid.getAdapter()).get(0));

		// The click goes through the grid's item click listener; Robolectric records the started
		// activity instead of launching it, so the intent can be read back.
		shadowOf(grid).performItemClick(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonPlayerActivity.class.getName(), started.getComponent().getClassName());
		// The clicked video travels as the serializable extra bean, and its url shows which of the
		// results was opened.
		assertEquals("http://v.youku.com/v_show/id_XNzQwMDAx.html", ((SokuVideo) started.getSerializableExtra("bean")).getUrl());

		// A query with no hits must empty the grid rather than leave the previous match shown.
		search.setQuery("没有这个视频", true);
		waitFor(() -> grid.getAdapter().getCount() == 0);
	}

	@Test
	public void theListEndReachedTwiceAppendsPageTwoOnce() {
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.grid_video);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// Two idle events back to back before any reply: the second must not ask for page 2 again,
		// so the count ends at 5, not 7.
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// settled() is used instead of waitFor because the claim is that nothing more arrives,
		// which a wait for 5 could pass before a duplicate page landed.
		settled();
		assertEquals(5, grid.getAdapter().getCount());
	}

	@Test
	public void afterARotationAnAlbumPickSearchesOnTheShownIndexTab() {
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).setup();
		// recreate() destroys and rebuilds the activity as a rotation does, so onFragment must
		// search on the index grid created after the rebuild, not on the destroyed one; that is
		// why the grid is looked up only afterwards.
		controller.recreate();
		controller.get().onFragment("斧王");
		GridView grid = (GridView) controller.get().findViewById(R.id.grid_video);
		settled();
		assertEquals("dota2 斧王 跳刀吼 集锦", titles(grid.getAdapter()).get(0));
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void albumTapSearchesOnTheIndexTab() {
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_video);
		GridView grid = (GridView) activity.findViewById(R.id.grid_video);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		pager.setCurrentItem(1);
		GridView albums = (GridView) activity.findViewById(R.id.grid_album);
		assertEquals(5, albums.getAdapter().getCount());

		// Tapping album 1 must switch the pager back to page 0 at once and then search by that
		// album, leaving a single matching video.
		shadowOf(albums).performItemClick(1);
		assertEquals(0, pager.getCurrentItem());
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("DOTA2小技巧: dota2 卡兵教学", titles(grid.getAdapter()).get(0));
	}

	@Test
	public void hostsTabListsFindHostsStoresThemAndOpensAHost() {
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_video);
		// Page 2 is the hosts tab; idling the main looper runs the work the page switch queued
		// before the list is looked up.
		pager.setCurrentItem(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The list has the platform's list id, so the lookup is scoped to the swipe_common_list
		// view that holds it.
		ListView list = (ListView) ((View) activity.findViewById(R.id.swipe_common_list)).findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("冠军解说", ((TextView) list.getChildAt(0).findViewById(R.id.txt_item_host_reason)).getText().toString());
		// The two hosts shown were also written through HostMapper, so the store holds exactly
		// those two.
		assertEquals(2, HostMapper.getInstance().findAll(activity).size());

		shadowOf(list).performItemClick(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HostActivity.class.getName(), started.getComponent().getClassName());
		// Item 1 is the second host, and its youku id is read from the Host passed as bean.
		assertEquals("UMTAwMDAy", ((Host) started.getSerializableExtra("bean")).getYouku_id());
	}
}
