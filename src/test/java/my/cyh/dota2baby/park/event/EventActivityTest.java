/*
 * Tests the events screen against the app's real backend: its match list for a day picked in the
 * filter dialog, paging as the list scrolls, the status shown for each match and in its lobby, and
 * the league tab's cache and web page. The static helpers openEvents, page, pickDay, text and
 * lobbyOf are shared with the lobby and team tests, so they must keep working from any test in the
 * package. Calls must follow the screen's order: openEvents waits until the first page stops
 * refreshing before any helper reads a list.
 */
package my.cyh.dota2baby.park.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommonWebActivity;
import my.cyh.dota2baby.mapper.LeagueMapper;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest extends AppTest {

	/** The events screen, as the main screen opens it. */
	static EventActivity openEvents() {
		// setup() runs the whole create, start and resume lifecycle, so the pager and its
		// fragments exist when page() is called.
		EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
		// The matches page refreshes as soon as it is created; waiting for the spinner to stop
		// keeps later counts from racing that first load.
		waitFor(() -> !((SwipeRefreshLayout) page(activity, 0).getView().findViewById(R.id.swipe_common_list)).isRefreshing());
		return activity;
	}

	static ListFragment page(EventActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_event);
		// The adapter is asked for the fragment by position, so callers can reach a page's views
		// without it being the current page.
		return (ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	/** Picks a day with the filter action; the match list shows that day's first page. */
	static ListView pickDay(EventActivity activity, int year, int month, int day) {
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so callers pass 6 for July: pickDay(activity,
		// 2014, 6, 20) picks 2014-07-20.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = page(activity, 0).getListView();
		// The list is read before the request answers, so the wait ends on the first non-empty
		// count; with an earlier day still shown, callers must wait for the new day's count
		// themselves.
		waitFor(() -> list.getCount() > 0);
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The lobby of the match in the given row of 2014-07-20, as a click on that row starts it. */
	static Intent lobbyOf(int row) {
		// Each call opens a fresh events screen, so lobbyOf can be used without any earlier setup.
		EventActivity activity = openEvents();
		ListView list = pickDay(activity, 2014, 6, 20);
		shadowOf(list).performItemClick(row);
		// The match is not opened here; callers build the LobbyActivity from this intent, so the
		// lobby's own loading runs in their test.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void matchesOfAPickedDayPageOnScroll() {
		EventActivity activity = openEvents();
		// Before a day is picked the match list is empty.
		assertEquals(0, page(activity, 0).getListView().getCount());

		ListView list = pickDay(activity, 2014, 6, 20);
		assertEquals(3, list.getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("XH", text(first, R.id.txt_item_leaguegame_team_name_1));
		assertEquals("PW", text(first, R.id.txt_item_leaguegame_team_name_2));

		// An idle scroll state at the end of the list is what asks for the next page: 3 rows
		// become 4.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getCount() == 4);
		assertEquals("GG", text(list.getAdapter().getView(3, null, list), R.id.txt_item_leaguegame_team_name_2));

		pickDay(activity, 2014, 6, 21);
		// Picking another day replaces the rows instead of adding to them: 4 rows become the one
		// match of 2014-07-21.
		waitFor(() -> list.getCount() == 1);
		assertEquals("SF", text(list.getAdapter().getView(0, null, list), R.id.txt_item_leaguegame_team_name_2));
	}

	@Test
	public void eachStatusShowsInTheListAndTheLobby() {
		EventActivity activity = openEvents();
		ListView list = pickDay(activity, 2014, 6, 20);
		String[] vs = {"2：1", "正在直播", "07-20 11:00"};
		String[] status = {"已结束", "直播中", "未开始"};
		// Rows 0, 1 and 2 of 2014-07-20 are a finished, a live and an upcoming match; each row's
		// score text and lobby status must agree for the same index.
		for (int i = 0; i < 3; i++) {
			assertEquals(vs[i], text(list.getAdapter().getView(i, null, list), R.id.txt_item_leaguegame_vs));
			shadowOf(list).performItemClick(i);
			// Only create() is run on the lobby, which is enough for its status text to be set.
			LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class, shadowOf(activity).getNextStartedActivity())
					.create().get();
			assertEquals(status[i], ((TextView) lobby.findViewById(R.id.txt_lobby_status)).getText().toString());
		}
	}

	@Test
	public void leaguesAreCachedAndOpenTheirTournamentPage() {
		EventActivity activity = openEvents();
		ListView list = page(activity, 2).getListView();
		waitFor(() -> list.getCount() == 2);
		assertEquals("宝贝杯 2014", text(list.getAdapter().getView(0, null, list), R.id.txt_item_league_name));
		// The two leagues shown must also have been stored through LeagueMapper.
		assertEquals(2, LeagueMapper.getInstance().findAll(RuntimeEnvironment.getApplication()).size());

		shadowOf(list).performItemClick(1);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
		CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, web).setup().get();
		// The web page loads the address carried by the clicked league, here the one ending in
		// 102.
		assertEquals("http://league.dota2.com.cn/102",
				shadowOf((WebView) page.findViewById(R.id.web_common)).getLastLoadedUrl());
	}

	@Test
	public void reachingTheEndTwiceLoadsTheNextPageOnce() {
		ListView list = pickDay(openEvents(), 2014, 6, 20);
		int[] finished = {0};
		// The listener is added after the day's first page has loaded, so it counts only the two
		// requests the scroll events start.
		App.requestQueue.addRequestFinishedListener(request -> finished[0]++);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> finished[0] == 2);
		// Both requests finish, yet the list grows by a single page: 3 rows become 4, not 5.
		assertEquals(4, list.getCount());
	}

	@Test
	public void afterARotationTheFilterPicksADay() {
		// recreate() destroys and rebuilds the activity as a rotation does; the filter menu and
		// date dialog must still reach the new match fragment.
		ActivityController<EventActivity> controller = Robolectric.buildActivity(EventActivity.class).setup().recreate();
		assertEquals(1, pickDay(controller.get(), 2014, 6, 21).getCount());
	}
}
