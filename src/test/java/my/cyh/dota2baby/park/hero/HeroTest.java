/*
 * Drives the heroes area end to end under Robolectric. Each test signs in, opens a screen and
 * waits on conditions with waitFor. It then checks both what the screen shows and what HeroMapper,
 * AbilityMapper or the WebStub tables now hold. Server data is fixed: the strength page gets 斧王
 * and 流浪剑客, there are three heroes in all, and axe has four abilities while sven has none.
 */
package my.cyh.dota2baby.park.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.CommonImageActivity;
import my.cyh.dota2baby.main.MainActivity;
import my.cyh.dota2baby.mapper.AbilityMapper;
import my.cyh.dota2baby.mapper.HeroMapper;
import my.cyh.dota2baby.po.Hero;
import my.cyh.dota2baby.utils.SharedUtil;

@RunWith(RobolectricTestRunner.class)
public class HeroTest extends HeroScreens {

	@Test
	public void firstStartGoesOnWithTheServersHeroesAndATapRanksAndOpensTheHero() {
		signIn("xiaoming", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog initialization = ShadowDialog.getLatestDialog();
		assertTrue(texts(initialization.getWindow().getDecorView()).contains("初始化离线数据.."));
		waitFor(() -> !initialization.isShowing());
		// Initialization stores no heroes, and an empty hero table reads back as null, not as an
		// empty list.
		assertNull(HeroMapper.getInstance().findAll(main));

		// Entry 0 of the main list starts the hero screen; the assignment below fails with a
		// ClassCastException if it starts anything else.
		shadowOf((ListView) main.findViewById(R.id.list_main)).performItemClick(0);
		HeroActivity heroes = open(shadowOf(main).getNextStartedActivity());
		GridView strength = (GridView) page(heroes, R.id.pager_hero, 0).getView().findViewById(R.id.grid_common);
		// Page 0 holds main_property 0 heroes, and with none stored it has to fetch them, so its
		// count is waited on.
		waitFor(() -> strength.getCount() == 2);
		// Each cell flattens to its name plus a space, so the two cells concatenate to "斧王 流浪剑客 ".
		assertEquals("斧王 流浪剑客 ", texts(strength.getAdapter().getView(0, null, strength)) + texts(strength.getAdapter().getView(1, null, strength)));
		assertEquals(2, HeroMapper.getInstance().findAll(heroes, "main_property", 0).size());

		// Tapping a hero starts HeroDetailActivity with the Hero as the serializable "bean" extra,
		// and it also records a weekly rank under the week value kept in SharedUtil.
		click(strength, 0);
		Intent detail = shadowOf(heroes).getNextStartedActivity();
		assertEquals(HeroDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("npc_dota_hero_axe", ((Hero) detail.getSerializableExtra("bean")).getName());
		String week = SharedUtil.getString(heroes, "date_year_add_week");
		assertFalse(week.isEmpty());
		// The rank reaches the "ranks" table asynchronously, so the test waits for the row whose
		// weekly field equals the stored week.
		waitFor(() -> stored("ranks", "weekly", week) != null);
	}

	/**
	 * A stored hero shows at once, and a pull replaces the list rather than merging: 1 stored plus
	 * 2 from the server would make 3, but the count settles at 2 with 斧王 first.
	 */
	@Test
	public void storedHeroesShowUntilAPullAsksTheServer() {
		signIn("xiaoming", 1);
		HeroMapper.getInstance().insert(RuntimeEnvironment.getApplication(), new Gson().fromJson(
				"{\"id\":19,\"name\":\"npc_dota_hero_tiny\",\"localized_name\":\"小小\",\"nick_name\":\"Tiny\",\"main_property\":0}", Hero.class));
		HeroActivity heroes = Robolectric.buildActivity(HeroActivity.class).setup().get();
		HeroActivity.PlaceholderFragment strength = (HeroActivity.PlaceholderFragment) page(heroes, R.id.pager_hero, 0);
		GridView grid = (GridView) strength.getView().findViewById(R.id.grid_common);
		// Checked without waiting, so the stored heroes are read during setup.
		assertEquals(1, grid.getCount());
		assertEquals("小小 ", row(grid, 0));

		// Calls the refresh listener directly, as a pull gesture would.
		strength.onRefresh();
		waitFor(() -> grid.getCount() == 2);
		assertEquals("斧王 ", row(grid, 0));
	}

	@Test
	public void searchFiltersTheStoredHeroesByEitherName() {
		signIn("xiaoming", 1);
		HeroActivity heroes = Robolectric.buildActivity(HeroActivity.class).setup().get();
		// findAll is null until something is stored, hence the null check before size; 3 is every
		// hero the server has.
		waitFor(() -> HeroMapper.getInstance().findAll(heroes) != null && HeroMapper.getInstance().findAll(heroes).size() == 3);
		// The search is looked for in the whole decor view, not just the content view.
		SearchView search = (SearchView) find(heroes.getWindow().getDecorView(), SearchView.class);
		search.setIconified(false);
		// Expanding the search adds SearchResultFragment to R.id.container; idling the main looper
		// lets that happen before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		ListView results = ((SearchResultFragment) heroes.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();

		// setQuery without submit fires the text-change listener, and the results are counted with
		// no wait, so filtering the stored heroes runs synchronously.
		search.setQuery("AX", false);
		assertEquals(1, results.getCount());
		assertEquals("斧王 ", row(results, 0));
		search.setQuery("主宰", false);
		assertEquals("主宰 ", row(results, 0));
		search.setQuery("zzz", false);
		assertEquals(0, results.getCount());

		search.setQuery("sven", false);
		click(results, 0);
		assertEquals("流浪剑客", ((Hero) shadowOf(heroes).getNextStartedActivity().getSerializableExtra("bean")).getLocalized_name());
		// The query is cleared before going back; after back and an idle, the container holds no
		// fragment.
		search.setQuery("", false);
		heroes.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(heroes.getSupportFragmentManager().findFragmentById(R.id.container));
	}

	@Test
	public void heroDetailShowsTheSummaryRefreshesItAndLoadsAbilitiesAndEveryTab() {
		signIn("xiaoming", 1);
		// Starts from the WebStub row for id 2 so every other field matches the server's axe, then
		// changes role so the refresh has something to overwrite.
		Hero axe = new Gson().fromJson(stored("heroes", "id", "2"), Hero.class);
		axe.setRole("旧的定位");
		HeroDetailActivity detail = Robolectric.buildActivity(HeroDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HeroDetailActivity.class).putExtra("bean", axe)).setup().get();
		HeroDetailActivity.SummaryFragment summary = (HeroDetailActivity.SummaryFragment) page(detail, R.id.pager_hero_detail, 0);
		TextView role = (TextView) summary.getView().findViewById(R.id.txt_hero_summary_role);
		assertEquals("旧的定位", role.getText().toString());
		summary.getView().findViewById(R.id.img_hero_summary_icon).performClick();
		Intent image = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommonImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("http://www.dota2.com.cn/images/heroes/axe_vert.jpg", image.getStringExtra("url"));
		summary.onRefresh();
		// The refresh writes the server's role both to the view and to stored hero 2.
		waitFor(() -> role.getText().toString().equals("先手 耐久 打野"));
		assertEquals("先手 耐久 打野", HeroMapper.getInstance().findHero(detail, 2).getRole());

		ExpandableListView abilities = (ExpandableListView) page(detail, R.id.pager_hero_detail, 1).getView().findViewById(R.id.exList_hero_ability);
		// Page 1 loads its abilities without a pull: four groups arrive, and the last one starts
		// expanded.
		waitFor(() -> abilities.getExpandableListAdapter().getGroupCount() == 4);
		assertTrue(abilities.isGroupExpanded(3));
		assertEquals("狂战士之吼 Q 16 80 ", texts(abilities.getExpandableListAdapter().getGroupView(0, true, null, abilities)));
		// Abilities are stored under "axe", not under the full npc_dota_hero_axe name.
		assertEquals(4, AbilityMapper.getInstance().findAll(detail, "axe").size());

		// the tab titles stand apart: each tab is padded
		View tab = ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabs_hero_detail)).getChildAt(0)).getChildAt(0);
		assertTrue(tab.getPaddingLeft() > 0 && tab.getPaddingRight() > 0);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager_hero_detail);
		// Pages 2 to 6 are the remaining five tabs; each must be resumed once selected and the
		// looper has idled through the pager's fragment work.
		for (int i = 2; i < 7; i++) {
			pager.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(page(detail, R.id.pager_hero_detail, i).isResumed());
		}
	}

	/**
	 * Sven has no abilities on the server: the loading indicator stops, the list stays empty and
	 * nothing is stored, so findAll gives null.
	 */
	@Test
	public void abilitiesTheServerLacksLeaveTheListEmpty() {
		signIn("xiaoming", 1);
		Hero sven = new Gson().fromJson(stored("heroes", "id", "18"), Hero.class);
		HeroDetailActivity detail = Robolectric.buildActivity(HeroDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HeroDetailActivity.class).putExtra("bean", sven)).setup().get();
		HeroDetailActivity.AbilityFragment abilities = (HeroDetailActivity.AbilityFragment) page(detail, R.id.pager_hero_detail, 1);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) abilities.getView().findViewById(R.id.swipe_hero_ability);
		waitFor(() -> !swipe.isRefreshing());
		assertEquals(0, ((ExpandableListView) abilities.getView().findViewById(R.id.exList_hero_ability)).getExpandableListAdapter().getGroupCount());
		assertNull(AbilityMapper.getInstance().findAll(detail, "sven"));
	}
}
