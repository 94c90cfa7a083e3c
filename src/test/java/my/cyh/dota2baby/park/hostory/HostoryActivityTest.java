/*
 * Tests the history screen, whose pager pages 0 to 3 hold statistics, matches, heroes played and
 * highest records. It also covers match details, the filter dialog, per-account caches and screens
 * opened without a steam id. Each test reaches the screen as the app does, from main list entry 6
 * or a roster dialog button. It then waits with waitFor until the pages load and compares rows as
 * flattened text. Steam id 90001 is the signed-in account, 90002 is HongHong, and 90003 is unknown
 * to the server.
 */
package my.cyh.dota2baby.park.hostory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.friend.BabyInformationActivity;
import my.cyh.dota2baby.main.MainActivity;
import my.cyh.dota2baby.park.econitem.InventoryActivity;
import my.cyh.dota2baby.park.event.RosterDialog;
import my.cyh.dota2baby.po.Roster;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.task.DotaMaxTask;

@RunWith(RobolectricTestRunner.class)
public class HostoryActivityTest extends HistoryScreens {

	/**
	 * Selecting the page comes first because the pager only creates pages near the current one, so
	 * a far page has no fragment or view until chosen.
	 */
	private static ListView list(HostoryActivity activity, int position) {
		((ViewPager) activity.findViewById(R.id.pager_hostory)).setCurrentItem(position);
		waitFor(() -> page(activity, position) != null && page(activity, position).getView() != null);
		return (ListView) page(activity, position).getView().findViewById(android.R.id.list);
	}

	/** Opens a roster player's history or inventory, as the roster dialog's buttons do. */
	public static <T extends android.app.Activity> T fromRoster(String steamId, int button) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Roster roster = new Gson().fromJson("{\"roster_name\":\"HongHong\",\"roster_steam_id\":\"" + steamId + "\"}", Roster.class);
		// The idle lets the dialog's show complete so the tag lookup finds it.
		RosterDialog.newInstance(roster).show(main.getSupportFragmentManager(), "roster");
		idle();
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("roster")).getDialog().findViewById(button).performClick();
		return open(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void statisticsAndHighestOfMyHistory() throws Exception {
		// Entry 6 of the main list opens the history of the signed-in account.
		HostoryActivity activity = fromMain(6);
		ListView statistics = list(activity, 0);
		waitFor(() -> statistics.getCount() == 10);

		// The title shows MingMing, not the stored nick_name 小明.
		assertEquals("MingMing", activity.getSupportActionBar().getTitle().toString());
		assertEquals("1-2", row(statistics, 0));
		assertEquals("全部比赛 4 50.0% 3.56", row(statistics, 1));
		assertEquals("职业 0 0% 0.00", row(statistics, 6));
		ListView highest = list(activity, 3);
		waitFor(() -> highest.getCount() == 6);
		assertEquals("莉娜 最多击杀:12 胜利", row(highest, 0));
		assertEquals("斧王 最多助攻:9 失败", row(highest, 1));
		click(highest, 0);
		// A highest-record row passes its match id in the "id" extra.
		assertEquals("1000001", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void matchesPageOnAndFollowTheFilter() throws Exception {
		HostoryActivity activity = fromMain(6);
		ListView matches = list(activity, 1);
		waitFor(() -> matches.getCount() == 3);
		// The row is the failure message; only its start is checked.
		assertTrue(row(matches, 0), row(matches, 0).startsWith("斧王 非常高 胜利 10/2/5"));
		assertTrue(row(matches, 1), row(matches, 1).startsWith("莉娜 非常高 失败 4/7/6"));

		((HostoryActivity.MatchFragment) page(activity, 1)).onScrollStateChanged(matches, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The idle scroll state at the list end asked for the next page, which is appended: 3 rows
		// become 4.
		waitFor(() -> matches.getCount() == 4);
		assertTrue(row(matches, 3).startsWith("莉娜 高 胜利 12/1/8"));

		shadowOf(activity).clickMenuItem(R.id.action_filter);
		idle();
		// The filter dialog is a DialogFragment tagged "searchDialog"; the idle above lets it
		// appear.
		DialogFragment filter = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("searchDialog");
		((RadioGroup) filter.getView().findViewById(R.id.radioGroup_dialog_hostory_skill)).check(R.id.radio_dialog_hostory_skill_h);
		((RadioGroup) filter.getView().findViewById(R.id.radioGroup_dialog_hostory_ladder)).check(R.id.radio_dialog_hostory_ladder_y);
		filter.getView().findViewById(R.id.btn_dialog_ok).performClick();
		// OK saves each choice to SharedUtil and reloads the matches, leaving the one match with
		// skill h and ladder y.
		waitFor(() -> matches.getCount() == 1);
		assertEquals("h", SharedUtil.getString(activity, "search_hostory_skill"));
		assertEquals("y", SharedUtil.getString(activity, "search_hostory_ladder"));
		assertTrue(row(matches, 0).startsWith("莉娜 高 胜利 12/1/8"));
	}

	/**
	 * Two idle reports in a row still append page 2 only once: the count ends at 4, not 5 or more.
	 */
	@Test
	public void theListEndReachedTwiceAppendsPageTwoOnce() throws Exception {
		HostoryActivity activity = fromMain(6);
		ListView matches = list(activity, 1);
		waitFor(() -> matches.getCount() == 3);
		HostoryActivity.MatchFragment fragment = (HostoryActivity.MatchFragment) page(activity, 1);
		fragment.onScrollStateChanged(matches, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		fragment.onScrollStateChanged(matches, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settled();
		assertEquals(4, matches.getCount());
	}

	/**
	 * After recreate(), the filter's OK must reload the recreated activity's match page; with no
	 * choice changed it shows the same 3 matches.
	 */
	@Test
	public void afterARotationTheFilterReachesTheShownMatches() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The history screen is given steam_id 90001 directly instead of through the main list.
		ActivityController<HostoryActivity> controller = Robolectric.buildActivity(HostoryActivity.class,
				new Intent().putExtra("steam_id", "90001")).setup();
		controller.recreate();
		HostoryActivity activity = controller.get();
		ListView matches = list(activity, 1);
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		idle();
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("searchDialog")).getView().findViewById(R.id.btn_dialog_ok).performClick();
		settled();
		assertEquals(3, matches.getCount());
	}

	@Test
	public void heroesPlayed() throws Exception {
		HostoryActivity activity = fromMain(6);
		ListView heroes = list(activity, 2);
		waitFor(() -> heroes.getCount() == 2);

		// texts adds a space after each TextView, which accounts for part of the double spacing
		// around 2.
		assertEquals("斧王 使用  2  次 50.0% 3.38 505经验/分 435金钱/分", row(heroes, 0));
		assertEquals("莉娜 使用  2  次 50.0% 3.75 565经验/分 510金钱/分", row(heroes, 1));
	}

	@Test
	public void matchDetailsAndAPlayersItemsAndBuilds() throws Exception {
		HostoryActivity history = fromMain(6);
		ListView matches = list(history, 1);
		waitFor(() -> matches.getCount() == 3);
		click(matches, 0);
		MatchDetailsActivity activity = open(shadowOf(history).getNextStartedActivity());
		ListView rows = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> rows.getCount() == 13);

		assertEquals("1000004", activity.getSupportActionBar().getTitle().toString());
		// Row 0 joins the match summary into one text; row 1 is the 天辉 side header.
		assertEquals("天辉获胜 2014-07-22 20:10:00/35:12/华东电信/非常高/天梯匹配", row(rows, 0));
		assertEquals("天辉", row(rows, 1));
		TextView me = (TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.txt_item_hostory_match_detail_nick_name);
		assertEquals("MingMing", me.getText().toString());
		// The signed-in player's nick is coloured v3p5_blue, while another player's nick (row 8)
		// is not fake-bold.
		assertEquals(activity.getResources().getColor(R.color.v3p5_blue), me.getCurrentTextColor());
		assertEquals("MingMing 等级25级 10/2/5", row(rows, 2));
		// A player without data shows as 匿名玩家, with "-" for level and score.
		assertEquals("匿名玩家 等级-级 -", row(rows, 3));
		assertEquals("HongHong 等级21级 5/9/7", row(rows, 8));
		assertFalse(((TextView) rows.getAdapter().getView(8, null, rows).findViewById(R.id.txt_item_hostory_match_detail_nick_name))
				.getPaint().isFakeBoldText());

		// Tapping a player shows PlayerDetailDialog tagged "detail"; the idle lets it appear.
		click(rows, 8);
		idle();
		PlayerDetailDialog dialog = (PlayerDetailDialog) activity.getSupportFragmentManager().findFragmentByTag("detail");
		assertEquals("HongHong", ((TextView) dialog.getView().findViewById(R.id.txt_dialog_player_nick_name)).getText().toString());
		assertEquals(2, ((GridView) dialog.getView().findViewById(R.id.grid_dialog_player_items)).getCount());
		// The item summary separates label and value with a tab.
		assertTrue(((TextView) dialog.getView().findViewById(R.id.txt_dialog_player_items)).getText().toString().contains("正/反补\t90/2"));
		// The builds radio turns the dialog's pager to page 1, whose grid holds that player's two
		// builds.
		dialog.getView().findViewById(R.id.radio_dialog_player_builds).performClick();
		idle();
		assertEquals(1, ((ViewPager) dialog.getView().findViewById(R.id.pager_dialog_player)).getCurrentItem());
		GridView builds = (GridView) dialog.getView().findViewById(R.id.grid_dialog_player_builds);
		assertEquals(2, builds.getCount());
		assertEquals("2", row(builds, 1));
	}

	@Test
	public void onlyTheBoundAccountsHistoryIsCached() throws Exception {
		// Seeded before the screen opens, under the key the history screen reads its match cache
		// from.
		String cached = "[{\"quanming\":\"缓存英雄\",\"rmatchId\":\"1\",\"shijian\":\"昨天\",\"jieguo\":\"胜利\",\"chengji\":\"1/1/1\",\"jiebie\":\"高\",\"zhuangbei\":[]}]";
		SharedUtil.putString(org.robolectric.RuntimeEnvironment.getApplication(), "cache_max_match", cached);
		HostoryActivity mine = fromMain(6);
		ListView statistics = list(mine, 0);
		ListView myMatches = list(mine, 1);
		waitFor(() -> statistics.getCount() == 10);
		// Statistics have loaded, yet the match page still shows only the cached row instead of
		// the server's first page.
		assertEquals(1, myMatches.getCount());
		assertEquals("缓存英雄 高 胜利 1/1/1 昨天", row(myMatches, 0));
		// the cache is page 1: the list end goes on with page 2
		((HostoryActivity.MatchFragment) page(mine, 1)).onScrollStateChanged(myMatches, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> myMatches.getCount() == 2);
		assertTrue(row(myMatches, 1).startsWith("莉娜 高 胜利 12/1/8"));
		// Loading the signed-in account's history stores its statistics under cache_max_statisics.
		String myStatistics = SharedUtil.getString(mine, "cache_max_statisics");
		assertTrue(myStatistics.contains("MingMing"));

		// HongHong's history loads from the server and leaves both caches exactly as the signed-in
		// account's history left them.
		HostoryActivity other = fromRoster("90002", R.id.btn_dialog_player_hostory);
		ListView otherStatistics = list(other, 0);
		ListView otherMatches = list(other, 1);
		waitFor(() -> otherStatistics.getCount() == 10 && otherMatches.getCount() == 2);
		assertEquals("HongHong", other.getSupportActionBar().getTitle().toString());
		assertEquals(myStatistics, SharedUtil.getString(other, "cache_max_statisics"));
		assertEquals(cached, SharedUtil.getString(other, "cache_max_match"));
	}

	@Test
	public void filterDialogKeepsEachChoiceUnderItsOwnKey() throws Exception {
		HostoryActivity activity = fromMain(6);
		list(activity, 1);
		// The stored choices are in place before the dialog opens, so its radio groups must check
		// the matching buttons.
		SharedUtil.putString(activity, "search_hostory_skill", "vh");
		SharedUtil.putString(activity, "search_hostory_ladder", "solo");
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		idle();
		DialogFragment filter = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("searchDialog");
		RadioGroup skill = (RadioGroup) filter.getView().findViewById(R.id.radioGroup_dialog_hostory_skill);
		RadioGroup ladder = (RadioGroup) filter.getView().findViewById(R.id.radioGroup_dialog_hostory_ladder);
		assertEquals(R.id.radio_dialog_hostory_skill_vh, skill.getCheckedRadioButtonId());
		assertEquals(R.id.radio_dialog_hostory_ladder_solo, ladder.getCheckedRadioButtonId());

		// With no ladder button checked, OK stores "all" for the ladder, while the skill choice
		// keeps "vh".
		ladder.clearCheck();
		filter.getView().findViewById(R.id.btn_dialog_ok).performClick();
		assertEquals("vh", SharedUtil.getString(activity, "search_hostory_skill"));
		assertEquals("all", SharedUtil.getString(activity, "search_hostory_ladder"));
	}

	@Test
	public void unknownPlayerShowsNothingAndPagesOutOfShapeParseToNull() throws Exception {
		// For an unknown player, loading ends with no rows and the screen stays open.
		HostoryActivity activity = fromRoster("90003", R.id.btn_dialog_player_hostory);
		ListView statistics = list(activity, 0);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(activity, 0).getView().findViewById(R.id.swipe_hostory_statistics);
		waitFor(() -> !swipe.isRefreshing());
		assertEquals(0, statistics.getCount());
		assertFalse(activity.isFinishing());

		DotaMaxTask task = new DotaMaxTask(null);
		String notFound = "<html><body><h1>404</h1></body></html>";
		// The parsers give null for a page that is not the expected shape, such as a 404 page.
		assertNull(task.getStatisticsByMax(notFound));
		assertNull(task.getHighestByMax(notFound));
		assertNull(task.getMatchDetailByMax(notFound));
		// Rows missing cells also yield null, while an empty tbody yields "[]", so a page out of
		// shape and a page with no matches stay apart.
		assertNull(task.getHeroListByMax("<table><tbody><tr><td><img src='a'>斧王</td><td>1</td></tr></tbody></table>"));
		assertNull(task.getMatchListByMax("<table><tbody><tr><td><img src='a'>斧王</td><td sorttable_customkey='1'></td><td></td>"
				+ "<td>胜利</td><td>1/1/1</td><td>高</td><td><a href='/item/'>刃甲</a></td></tr></tbody></table>"));
		assertEquals("[]", task.getMatchListByMax("<table><tbody></tbody></table>"));
	}

	@Test
	public void aProfileWithoutSteamIdOpensNeitherHistoryNorInventory() throws Exception {
		// An empty steam_id means no bound steam account.
		SmipleBaby baby = new Gson().fromJson("{\"account\":\"dota2baby\",\"nick_name\":\"Dota2宝贝\",\"steam_id\":\"\"}", SmipleBaby.class);
		BabyInformationActivity profile = Robolectric.buildActivity(BabyInformationActivity.class,
				new Intent().putExtra("bean", baby)).setup().get();
		for (int button : new int[] {R.id.btn_baby_info_hostory, R.id.btn_baby_info_inventory}) {
			profile.findViewById(button).performClick();
			Intent started = shadowOf(profile).getNextStartedActivity();
			// Both buttons still start their screens, passing the empty id on.
			assertEquals("", started.getStringExtra("steam_id"));
			android.app.Activity screen = open(started);
			assertTrue(screen instanceof HostoryActivity || screen instanceof InventoryActivity);
			// Each screen finishes itself during setup and shows the 用户尚未绑定steam toast; the latest
			// toast is read once per button, so each screen's own toast is checked.
			assertTrue(screen.isFinishing());
			assertEquals("用户尚未绑定steam", ShadowToast.getTextOfLatestToast());
		}
	}
}
