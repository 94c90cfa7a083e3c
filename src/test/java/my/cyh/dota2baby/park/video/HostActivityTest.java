/*
 * Tests the host screen and how it is reached. HostActivity is built from a Host bean, and its
 * pager holds a summary page (0), a video grid (1) and a comment page (2). Tests switch pages
 * through the ViewPager and reach each fragment with HeroScreens.page. They check that stored
 * hosts show before a refresh replaces them, and that a video in the grid opens the player. They
 * also check that a page request racing a refresh or a destroy neither duplicates rows nor reaches
 * a closed screen, and how comments, emotes and back presses interact.
 */
package my.cyh.dota2baby.park.video;

import static my.cyh.dota2baby.park.hero.HeroScreens.page;
import static my.cyh.dota2baby.park.hero.HeroScreens.signIn;
import static my.cyh.dota2baby.park.hero.HeroScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.CommentFragment;
import my.cyh.dota2baby.common.CommonPlayerActivity;
import my.cyh.dota2baby.mapper.HostMapper;
import my.cyh.dota2baby.po.Host;
import my.cyh.dota2baby.po.SokuVideo;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest extends AppTest {

	@Before
	public void storeBaby() {
		signIn("xiaoming", 0);
	}

	static HostActivity open(String hostJson) {
		return built(hostJson).get();
	}

	/**
	 * Returns the controller itself, which tests need in order to recreate or destroy the
	 * activity. open only unwraps it.
	 */
	static ActivityController<HostActivity> built(String hostJson) {
		Intent intent = new Intent().putExtra("bean", new Gson().fromJson(hostJson, Host.class));
		return Robolectric.buildActivity(HostActivity.class, intent).setup();
	}

	@Test
	public void storedHostOpensWithSummaryRefreshedFromFindHostsAndItsYoukuVideos() {
		Host stale = new Gson().fromJson("{\"id\":1,\"name\":\"小满\",\"reason\":\"旧\",\"bulletin\":\"旧公告\",\"youku_id\":\"UMTAwMDAx\"}", Host.class);
		// Storing an outdated host first shows whether a value came from the store or from the
		// refresh.
		HostMapper.getInstance().inserts(RuntimeEnvironment.getApplication(), Collections.singletonList(stale));
		VideoActivity videos = Robolectric.buildActivity(VideoActivity.class).setup().get();
		((ViewPager) videos.findViewById(R.id.pager_video)).setCurrentItem(2);
		// Idling lets the pager build the hosts page before its list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// the stored hosts are shown as they are, without asking findHosts
		ListView hosts = (ListView) videos.findViewById(R.id.swipe_common_list).findViewById(android.R.id.list);
		assertEquals(1, hosts.getAdapter().getCount());
		shadowOf(hosts).performItemClick(0);
		Intent intent = shadowOf(videos).getNextStartedActivity();

		HostActivity activity = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
		TextView bulletin = (TextView) activity.findViewById(R.id.txt_host_summary_bulletin);
		assertEquals("旧公告", bulletin.getText().toString());
		((HostActivity.SummaryFragment) page(activity, R.id.pager_host, 0)).onRefresh();
		waitFor(() -> !bulletin.getText().toString().equals("旧公告"));
		assertEquals("每晚八点直播, 录像见优酷空间", bulletin.getText().toString());
		assertEquals("前职业选手, 擅长力量英雄", ((TextView) activity.findViewById(R.id.txt_host_summary_description)).getText().toString());
		assertEquals("冠军解说", HostMapper.getInstance().findAll(activity).get(0).getReason());

		((ViewPager) activity.findViewById(R.id.pager_host)).setCurrentItem(1);
		GridView grid = (GridView) activity.findViewById(R.id.grid_video);
		// The grid fills with the host's videos. Tapping item 0 starts CommonPlayerActivity
		// carrying that SokuVideo as its bean.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("dota2 Headshot 影魔三连压", ((SokuVideo) grid.getAdapter().getItem(2)).getTitle());
		shadowOf(grid).performItemClick(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://v.youku.com/v_show/id_XNzQwMDAx.html", ((SokuVideo) started.getSerializableExtra("bean")).getUrl());
	}

	@Test
	public void theListEndReachedWhilePageOneLoadsListsItOnceAndNoAnswerReachesAClosedScreen() {
		ActivityController<HostActivity> controller = built("{\"id\":1,\"name\":\"小满\",\"youku_id\":\"UMTAwMDAx\"}");
		((ViewPager) controller.get().findViewById(R.id.pager_host)).setCurrentItem(1);
		GridView grid = (GridView) controller.get().findViewById(R.id.grid_video);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		HostActivity.VideoFragment videos = (HostActivity.VideoFragment) page(controller.get(), R.id.pager_host, 1);
		// A refresh and an idle scroll at the list end are issued together. After settled the grid
		// still holds 3 rows, so page one is not listed twice.
		videos.onRefresh();
		videos.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settled();
		assertEquals(3, grid.getAdapter().getCount());

		// A refresh is left pending while the activity is destroyed. settled then delivers its
		// answer, and the test passes only if nothing throws.
		videos.onRefresh();
		controller.destroy();
		settled();
	}

	@Test
	public void afterARotationBackOnTheCommentsTabClosesTheScreen() {
		ActivityController<HostActivity> controller = built("{\"id\":2,\"name\":\"大乔\",\"youku_id\":\"UMTAwMDAy\"}");
		((ViewPager) controller.get().findViewById(R.id.pager_host)).setCurrentItem(2);
		// recreate rebuilds the activity as a rotation does. Back on the comments tab must still
		// close the screen afterwards.
		controller.recreate();
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void commentsAreListedPostedWithEmotesAndBackClosesTheEmotesFirst() {
		HostActivity activity = open("{\"id\":1,\"name\":\"小满\",\"youku_id\":\"UMTAwMDAx\"}");
		((ViewPager) activity.findViewById(R.id.pager_host)).setCurrentItem(2);
		View page = ((CommentFragment) page(activity, R.id.pager_host, 2)).getView();
		ListView list = (ListView) page.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("欢迎大家来看直播", text(list, 0, R.id.txt_item_comment_message));
		assertEquals("Dota2宝贝", text(list, 0, R.id.txt_item_comment_nick_name));

		EditText edit = (EditText) page.findViewById(R.id.edit_comment_content);
		GridView emotes = (GridView) page.findViewById(R.id.grid_comment_chat);
		edit.setText("主播加油");
		// Placing the cursor at the end makes emote codes go after the typed text.
		edit.setSelection(edit.length());
		page.findViewById(R.id.btn_comment_emote).performClick();
		assertTrue(emotes.isShown());
		// Item 1 inserts "[fac02]" at the cursor, and the last item deletes that whole code at
		// once. Item 0 then adds "[fac01]", the code that is posted later.
		shadowOf(emotes).performItemClick(1);
		assertEquals("主播加油[fac02]", edit.getText().toString());
		shadowOf(emotes).performItemClick(emotes.getAdapter().getCount() - 1);
		assertEquals("主播加油", edit.getText().toString());
		shadowOf(emotes).performItemClick(0);
		// The first back press only hides the emote grid, and the activity stays open. The back
		// press at the end of the test closes it.
		activity.onBackPressed();
		assertFalse(emotes.isShown());
		assertFalse(activity.isFinishing());

		page.findViewById(R.id.btn_comment_send).performClick();
		// The edit box is cleared when sending succeeds, so a length of 0 marks the post as done.
		waitFor(() -> edit.length() == 0);
		((CommentFragment) page(activity, R.id.pager_host, 2)).onRefresh();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("主播加油[fac01]", text(list, 0, R.id.txt_item_comment_message));
		assertEquals("小明", text(list, 0, R.id.txt_item_comment_nick_name));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyCommentIsNotSentAndASingleCommentIsListed() {
		HostActivity activity = open("{\"id\":2,\"name\":\"大乔\",\"youku_id\":\"UMTAwMDAy\"}");
		((ViewPager) activity.findViewById(R.id.pager_host)).setCurrentItem(2);
		CommentFragment comments = (CommentFragment) page(activity, R.id.pager_host, 2);
		ListView list = (ListView) comments.getView().findViewById(android.R.id.list);
		// The count stays 0 either way, so the end of the spinner is the only sign that the empty
		// answer has arrived.
		waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) comments.getView().findViewById(R.id.swipe_comment)).isRefreshing());
		assertEquals(0, list.getAdapter().getCount());

		comments.getView().findViewById(R.id.btn_comment_send).performClick();
		// An empty comment is refused before any loading dialog appears.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));

		((EditText) comments.getView().findViewById(R.id.edit_comment_content)).setText("第一条");
		comments.getView().findViewById(R.id.btn_comment_send).performClick();
		waitFor(() -> ((EditText) comments.getView().findViewById(R.id.edit_comment_content)).length() == 0);
		comments.onRefresh();
		// Once refreshed, the single comment just posted is the only row.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("第一条", text(list, 0, R.id.txt_item_comment_message));
	}
}
