/*
 * Tests a team's screens: the teams tab of the events screen and its cache, and TeamActivity's
 * overview with fans and win rate, its roster with player dialogs, its matches grouped by series,
 * and back navigation after a rotation. Each test starts with a stored user following no team
 * (team 0), so a first click on the fans button follows a team. Team pages are reached through
 * teamPage, which makes the page current and runs the looper before reading it; the overview,
 * roster, matches and comment pages are positions 0 to 3. Most tests open a team from an intent
 * built with just its id and name, so the screen must load the rest itself.
 */
package my.cyh.dota2baby.park.event;

import static my.cyh.dota2baby.park.event.EventActivityTest.openEvents;
import static my.cyh.dota2baby.park.event.EventActivityTest.page;
import static my.cyh.dota2baby.park.event.EventActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.mapper.RosterMapper;
import my.cyh.dota2baby.mapper.TeamMapper;
import my.cyh.dota2baby.park.econitem.InventoryActivity;
import my.cyh.dota2baby.park.hostory.HostoryActivity;
import my.cyh.dota2baby.park.hostory.MatchDetailsActivity;
import my.cyh.dota2baby.po.Baby;
import my.cyh.dota2baby.po.Team;

@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest extends AppTest {

	/**
	 * The shared Robolectric application, used for the database mappers.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void storeBaby() {
		BabyMapper.getInstance().insertBaby(context,
				new Gson().fromJson("{\"account\":\"dota2baby\",\"nick_name\":\"Dota2宝贝\",\"team\":0}", Baby.class));
	}

	private static Fragment teamPage(TeamActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_team);
		// Making the page current and idling the looper lets it be created and begin loading
		// before its view is read.
		pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	private static TeamActivity openTeam(int id, String name) {
		// Only the id and name are set, the same fields a team row hands on when clicked.
		Team team = new Gson().fromJson("{\"team_id\":" + id + ",\"name\":\"" + name + "\"}", Team.class);
		return Robolectric.buildActivity(TeamActivity.class, new Intent().putExtra("bean", team)).setup().get();
	}

	@Test
	public void teamsTabListsTeamsAndTheOverviewFollowsOne() {
		EventActivity events = openEvents();
		ListView list = page(events, 1).getListView();
		// The teams tab lists four teams; row 1 is the second ranked one.
		waitFor(() -> list.getCount() == 4);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("北极狼", text(second, R.id.txt_item_team_name));
		assertEquals("86人支持", text(second, R.id.txt_item_team_positive_votes));
		assertEquals("#2", text(second, R.id.txt_item_team_ranked));
		// Showing the teams also stores all four through TeamMapper.
		assertEquals(4, TeamMapper.getInstance().findAll(context).size());

		shadowOf(list).performItemClick(1);
		TeamActivity activity = Robolectric.buildActivity(TeamActivity.class, shadowOf(events).getNextStartedActivity())
				.setup().get();
		View overview = teamPage(activity, 0).getView();
		// Win rate is games won over games played: 18 / (18 + 22) = 18 / 40 = 45%.
		assertEquals("45%", text(overview, R.id.txt_team_overview_win_rate));
		assertEquals("18 - 22", text(overview, R.id.txt_team_overview_record));
		Button fans = (Button) overview.findViewById(R.id.btn_team_overview_fans);
		assertEquals("+86", fans.getText().toString());

		fans.performClick();
		waitFor(() -> fans.getText().toString().equals("+87"));
		// Following changes the stored user's team to the followed team, here team 2, and the fan
		// count in the button moves to +87.
		assertEquals(2, BabyMapper.getInstance().findBaby(context).getTeam());
		fans.performClick();
		waitFor(() -> fans.getText().toString().equals("+85"));
		// A second click leaves the team: the stored user goes back to team 0 and the button's
		// count drops again.
		assertEquals(0, BabyMapper.getInstance().findBaby(context).getTeam());
	}

	@Test
	public void anUncachedTeamIsFetchedAndItsWinRateIsTheShareOfGamesWon() {
		// Team 4 is not in the local table, so opening it must fetch it from the backend.
		TeamActivity activity = openTeam(4, "金门");
		View overview = teamPage(activity, 0).getView();
		// The fetched team is stored through TeamMapper before the overview shows its record.
		waitFor(() -> TeamMapper.getInstance().findTeam(context, 4) != null);
		waitFor(() -> text(overview, R.id.txt_team_overview_record).equals("0 - 0"));
		// With no games played, 0 - 0, the win rate shows 0% instead of failing on a division by
		// zero.
		assertEquals("0%", text(overview, R.id.txt_team_overview_win_rate));
		assertEquals("新组建的战队", text(overview, R.id.txt_team_overview_data).trim());
	}

	@Test
	public void rosterListsMembersAndOpensAPlayersHistoryAndInventory() {
		TeamActivity activity = openTeam(1, "星火");
		ListView list = ((ListFragment) teamPage(activity, 1)).getListView();
		waitFor(() -> list.getCount() == 3);
		assertEquals("1号位", text(list.getAdapter().getView(0, null, list), R.id.txt_item_roster_position));
		assertEquals("北极狼", text(list.getAdapter().getView(2, null, list), R.id.txt_item_roster_position));
		// The three roster members are stored under the team's id and name.
		assertEquals(3, RosterMapper.getInstance().findAll(context, 1, "星火").size());

		shadowOf(list).performItemClick(1);
		activity.getSupportFragmentManager().executePendingTransactions();
		// Clicking a member shows a RosterDialog fragment tagged "detail".
		RosterDialog dialog = (RosterDialog) activity.getSupportFragmentManager().findFragmentByTag("detail");
		assertEquals("Hong", text(dialog.getView(), R.id.txt_dialog_roster_roster_name));
		dialog.getView().findViewById(R.id.btn_dialog_player_hostory).performClick();
		Intent history = shadowOf(activity).getNextStartedActivity();
		assertEquals(HostoryActivity.class.getName(), history.getComponent().getClassName());
		// The history screen gets the member's Steam id, 90002 for row 1.
		assertEquals("90002", history.getStringExtra("steam_id"));

		shadowOf(list).performItemClick(0);
		activity.getSupportFragmentManager().executePendingTransactions();
		// The earlier dialog was dismissed by its click, so the tag lookup finds the dialog for
		// row 0.
		RosterDialog again = (RosterDialog) activity.getSupportFragmentManager().findFragmentByTag("detail");
		again.getView().findViewById(R.id.btn_dialog_player_inventory).performClick();
		Intent inventory = shadowOf(activity).getNextStartedActivity();
		assertEquals(InventoryActivity.class.getName(), inventory.getComponent().getClassName());
		assertEquals("90001", inventory.getStringExtra("steam_id"));
	}

	@Test
	public void matchesFromTheTeamPageOpenAGame() {
		TeamActivity activity = openTeam(1, "星火");
		ExpandableListView list = (ExpandableListView) teamPage(activity, 2).getView().findViewById(R.id.exList_team_match);
		// Matches are grouped by series, newest first, with one group per series and one child per
		// game.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		View newest = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("北极狼", text(newest, R.id.txt_item_team_match_opponent_name));
		assertEquals("2 - 1", text(newest, R.id.txt_item_team_match_result));
		// An opponent the app does not know is shown with a fixed placeholder name instead of an
		// empty one.
		assertEquals("未知战队", text(list.getExpandableListAdapter().getGroupView(1, false, null, list),
				R.id.txt_item_team_match_opponent_name));

		list.expandGroup(2);
		View game = list.getExpandableListAdapter().getChildView(2, 0, false, null, list);
		assertEquals("第2局", text(game, R.id.txt_item_team_match_number));
		assertEquals("07月10日11时00分", text(game, R.id.txt_item_team_match_create_time));
		// Flat positions count visible rows: groups 0, 1 and 2 fill positions 0 to 2, and the
		// expanded group 2's first child is at 3.
		list.performItemClick(null, 3, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertNotNull(details);
		assertEquals(MatchDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The match details screen gets the clicked game's match id.
		assertEquals("800000002", details.getStringExtra("id"));
	}

	@Test
	public void theNewestMatchShowsItsGames() {
		ExpandableListView list = (ExpandableListView) teamPage(openTeam(1, "星火"), 2).getView().findViewById(R.id.exList_team_match);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		// The newest series has three games.
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void afterARotationBackOnTheCommentPageCloses() {
		Team team = new Gson().fromJson("{\"team_id\":1,\"name\":\"星火\"}", Team.class);
		ActivityController<TeamActivity> controller = Robolectric.buildActivity(TeamActivity.class, new Intent().putExtra("bean", team)).setup();
		// Page 3 is made current before the rotation so the rebuilt activity starts on it.
		teamPage(controller.get(), 3);
		// recreate() stands in for a rotation; back on the rebuilt activity must close it, not be
		// swallowed by the page.
		controller.recreate().get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}
}
