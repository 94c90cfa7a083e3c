/*
 * Exercises the hero guides flow under Robolectric: the guides tab of a hero's detail screen, the
 * signed-in account's own guides and the reviewer's queue. It also covers voting and the guide
 * editor with its build and item pickers. Screens are driven through the HeroScreens helpers and
 * read back from list rows or from the records the backend stored, while local caches are checked
 * through the mappers. The pick helper links the editor and a picker: it takes the editor's
 * request for a result, runs the picker and hands the result back, and every slot edit below goes
 * through it.
 */
package my.cyh.dota2baby.park.guide;

import static my.cyh.dota2baby.park.hero.HeroScreens.click;
import static my.cyh.dota2baby.park.hero.HeroScreens.open;
import static my.cyh.dota2baby.park.hero.HeroScreens.page;
import static my.cyh.dota2baby.park.hero.HeroScreens.row;
import static my.cyh.dota2baby.park.hero.HeroScreens.signIn;
import static my.cyh.dota2baby.park.hero.HeroScreens.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.main.LoginActivity;
import my.cyh.dota2baby.main.MainActivity;
import my.cyh.dota2baby.mapper.AbilityMapper;
import my.cyh.dota2baby.mapper.GuideMapper;
import my.cyh.dota2baby.mapper.ItemMapper;
import my.cyh.dota2baby.mapper.VoteMapper;
import my.cyh.dota2baby.park.forum.ForumTest;
import my.cyh.dota2baby.park.hero.HeroDetailActivity;
import my.cyh.dota2baby.po.Guide;
import my.cyh.dota2baby.po.Hero;
import my.cyh.dota2baby.po.Item;

@RunWith(RobolectricTestRunner.class)
public class GuideTest extends AppTest {

	/** A draft as the hero detail's edit action makes it. */
	static final String DRAFT = "{\"hero_id\":2,\"hero_name\":\"npc_dota_hero_axe\",\"account\":\"xiaoming\",\"status\":1,"
			+ "\"build_numbers\":\"5-5-5-5-5-5-5-5-5-5-5-5-5-5-5-5-5-5\",\"description\":\"\",\"cover\":\"\",\"version\":\"2\",\"evaluate\":\"没有审核意见\"}";

	@Test
	public void aHerosGuidesTabListsItsApprovedGuidesAndOpensOldAndNewOnes() {
		signIn("dota2baby", 0);
		HeroDetailActivity detail = heroDetail("2");
		ListView guides = guidesTab(detail);
		// A guide that is not approved is absent from the hero's tab, though the account's own
		// list shows it.
		assertEquals(-1, rowWith(guides, "辅助斧王"));
		// The tab's rows match the guides stored locally for this hero.
		assertEquals(guides.getCount(), GuideMapper.getInstance().findAll(detail, "2").size());

		click(guides, rowWith(guides, "[新]跳吼斧王"));
		// A guide marked new opens with type 1 and an older one with type 0, as the next lines
		// show.
		assertEquals(1, shadowOf(detail).getNextStartedActivity().getIntExtra("type", -1));
		int old = rowWith(guides, "斧王上单心得");
		assertFalse(row(guides, old).contains("[新]"));
		click(guides, old);
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals(0, started.getIntExtra("type", -1));
		GuideDetailActivity guide = open(started);
		assertEquals("先点吼，跳刀先手。", text(guide, R.id.txt_guide_detail_description));
		// The reader's view hides both the v3p5 section and the review section.
		assertEquals(View.GONE, guide.findViewById(R.id.layout_guide_detail_v3p5).getVisibility());
		assertEquals(View.GONE, guide.findViewById(R.id.layout_guide_detail_review).getVisibility());
	}

	@Test
	public void myGuidesOpenAsTheEditorWhileNotApprovedAndARejectedOneGoesBackToReview() {
		signIn("xiaoming", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Position 5 of the main menu opens the signed-in account's guides.
		shadowOf((ListView) main.findViewById(R.id.list_main)).performItemClick(5);
		GuideActivity mine = open(shadowOf(main).getNextStartedActivity());
		ListView guides = ((ListFragment) mine.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
		waitFor(() -> rowWith(guides, "辅助斧王") >= 0);
		assertTrue(row(guides, rowWith(guides, "辅助斧王")).contains("未通过"));

		click(guides, rowWith(guides, "[新]跳吼斧王"));
		assertEquals(1, shadowOf(mine).getNextStartedActivity().getIntExtra("type", -1));
		click(guides, rowWith(guides, "辅助斧王"));
		Intent started = shadowOf(mine).getNextStartedActivity();
		// The rejected guide opens with type 3, the editor that shows the review note.
		assertEquals(3, started.getIntExtra("type", -1));
		GuideDetailActivity editor = open(started);
		assertEquals("审核意见: 出装太少", text(editor, R.id.txt_guide_detail_evaluate));
		assertEquals("辅助斧王", text(editor, R.id.edit_guide_detail_title));
		editor.findViewById(R.id.btn_guide_detail_post).performClick();
		waitFor(editor::isFinishing);
		// Posting it again leaves status 0 on the stored record.
		assertEquals(0, stored("guides", "guide_id", "4").get("status").getAsInt());
	}

	@Test
	public void aReviewerOpensTheQueueFromTheGuidesTabAndRejectsAGuideWithAnEvaluation() {
		// the seeded reviewer logs in
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login_account)).setText("shenhe");
		((EditText) login.findViewById(R.id.edit_login_password)).setText("shenhe2baby");
		// Signs in through the login screen with the seeded reviewer account; the wait below ends
		// once the login screen finishes.
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		HeroDetailActivity detail = heroDetail("2");
		guidesTab(detail);
		RoboMenu menu = new RoboMenu(detail);
		// The menu is prepared by hand to check that this account gets the queue item.
		detail.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_states));
		shadowOf(detail).clickMenuItem(R.id.action_states);
		GuideActivity queue = open(shadowOf(detail).getNextStartedActivity());
		ListView guides = ((ListFragment) queue.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
		waitFor(() -> rowWith(guides, "主宰速推") >= 0);
		for (int i = 0; i < guides.getCount(); i++) {
			// Every guide listed in the queue is awaiting review.
			assertTrue(row(guides, i).contains("待审核"));
		}

		click(guides, rowWith(guides, "主宰速推"));
		GuideDetailActivity guide = open(shadowOf(queue).getNextStartedActivity());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.layout_guide_detail_review).getVisibility());
		((EditText) guide.findViewById(R.id.edit_guide_detail_evaluate)).setText("加点不全");
		guide.findViewById(R.id.btn_guide_detail_reject).performClick();
		waitFor(guide::isFinishing);
		// Rejecting stores status 2 together with the evaluation typed above.
		assertEquals(2, stored("guides", "guide_id", "3").get("status").getAsInt());
		assertEquals("加点不全", stored("guides", "guide_id", "3").get("evaluate").getAsString());
	}

	@Test
	public void aVoteIsSentAndStoredAndTheButtonStaysVoted() {
		signIn("dota2baby", 0);
		HeroDetailActivity detail = heroDetail("2");
		ListView guides = guidesTab(detail);
		click(guides, rowWith(guides, "[新]跳吼斧王"));
		Intent started = shadowOf(detail).getNextStartedActivity();
		// The vote count is read from the bean before the screen opens, so the result can be
		// compared with it later.
		int votes = ((Guide) started.getSerializableExtra("bean")).getPositive_votes();
		GuideDetailActivity guide = open(started);
		assertEquals("跳吼斧王", text(guide, R.id.txt_guide_detail_title));
		GridView builds = (GridView) guide.findViewById(R.id.grid_guide_detail_builds);
		// Build cells show level numbers and base cells show item names, each followed by a space.
		assertEquals("1 2 ", row(builds, 0) + row(builds, 1));
		GridView base = (GridView) guide.findViewById(R.id.grid_guide_detail_base);
		assertEquals("铁树枝干 树之祭祀 ", row(base, 0) + row(base, 1));

		Button positive = (Button) guide.findViewById(R.id.btn_guide_detail_positive);
		assertEquals("+" + votes, positive.getText().toString());
		positive.performClick();
		// The wait ends once the local vote table reports a vote on guide 2.
		waitFor(() -> VoteMapper.getInstance().findAll(guide, true, "2", "guide"));
		assertEquals("+" + (votes + 1), positive.getText().toString());
		assertFalse(positive.isClickable());
		assertEquals(votes + 1, stored("guides", "guide_id", "2").get("positive_votes").getAsInt());
		// A fresh screen from the same intent finds the stored vote and keeps the button disabled.
		assertFalse(open(started).findViewById(R.id.btn_guide_detail_positive).isClickable());
	}

	@Test
	public void aRefusedVoteLeavesTheButtonToTryAgain() {
		signIn("dota2baby", 0);
		// Guide 99 is not in the store, so the server refuses the vote with the toast awaited
		// below.
		Guide gone = new Gson().fromJson("{\"guide_id\":99,\"title\":\"已删除\",\"positive_votes\":1}", Guide.class);
		GuideDetailActivity guide = Robolectric.buildActivity(GuideDetailActivity.class,
				new Intent().putExtra("bean", gone).putExtra("type", 0)).setup().get();
		View positive = guide.findViewById(R.id.btn_guide_detail_positive);
		positive.performClick();
		// The button is disabled as soon as the vote is sent, before any answer.
		assertFalse(positive.isClickable());
		waitFor(() -> "攻略不存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal it is enabled again, and no vote is kept locally.
		assertTrue(positive.isClickable());
		assertFalse(VoteMapper.getInstance().findAll(guide, true, "99", "guide"));
	}

	@Test
	public void aNewGuideGetsItsBuildAndItemsFromThePickersAndIsListedOnceUploaded() {
		signIn("xiaoming", 1);
		// Opening the item screen loads the items into ItemMapper, and the test waits until all
		// four are stored.
		Robolectric.buildActivity(my.cyh.dota2baby.park.item.ItemActivity.class).setup();
		waitFor(() -> ItemMapper.getInstance().findAll(RuntimeEnvironment.getApplication(), true) != null
				&& ItemMapper.getInstance().findAll(RuntimeEnvironment.getApplication(), true).size() == 4);
		HeroDetailActivity detail = heroDetail("2");
		// The hero's abilities must be stored too, since the build picker refuses to open without
		// them.
		waitFor(() -> AbilityMapper.getInstance().findAll(detail, "axe") != null);
		guidesTab(detail);
		shadowOf(detail).clickMenuItem(R.id.action_edit);
		GuideDetailActivity post = open(shadowOf(detail).getNextStartedActivity());

		// The first level takes the radio with id suffix 1 and the second the one with suffix 0,
		// which later shows as build_numbers starting 1-0.
		pick(post, R.id.grid_guide_detail_builds, 0, picker -> {
			ListView levels = ((ListFragment) picker.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
			assertEquals(18, levels.getCount());
			((RadioButton) levels.getAdapter().getView(0, null, levels).findViewById(R.id.radio_item_guide_post_build_1)).performClick();
			((RadioButton) levels.getAdapter().getView(1, null, levels).findViewById(R.id.radio_item_guide_post_build_0)).performClick();
			shadowOf(picker).clickMenuItem(R.id.action_accept);
		});
		pick(post, R.id.grid_guide_detail_base, 0, picker -> {
			((EditText) picker.findViewById(R.id.edit_filter_item)).setText("树");
			GridView items = (GridView) picker.findViewById(R.id.grid_filter_item);
			// Filtering on the text leaves two items, in this order.
			assertEquals("树之祭祀 铁树枝干 ", row(items, 0) + row(items, 1));
			click(items, 0);
		});
		// The fourth stored item fills the end slot.
		pick(post, R.id.grid_guide_detail_end, 0, picker -> click((GridView) picker.findViewById(R.id.grid_filter_item), 3));
		((EditText) post.findViewById(R.id.edit_guide_detail_title)).setText("斧王速刷");
		post.findViewById(R.id.btn_guide_detail_post).performClick();
		waitFor(post::isFinishing);

		// An account extra with an empty Hero lists that account's guides.
		GuideActivity mine = Robolectric.buildActivity(GuideActivity.class,
				new Intent().putExtra("account", "xiaoming").putExtra("bean", new Hero())).setup().get();
		ListView guides = ((ListFragment) mine.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
		waitFor(() -> rowWith(guides, "[新]斧王速刷") >= 0);
		Guide uploaded = (Guide) guides.getAdapter().getItem(rowWith(guides, "[新]斧王速刷"));
		assertEquals(1, uploaded.getStatus());
		// The picked levels replaced the first two build entries, and the rest kept the draft's
		// values.
		assertTrue(uploaded.getBuild_numbers().startsWith("1-0-5-5"));
		assertTrue(uploaded.getBuilds().startsWith("axe_berserkers_call-stats--"));
		assertEquals("item_tango", uploaded.getBase_items());
		assertEquals("力量手套", uploaded.getEnd_item_names());
	}

	@Test
	public void itemSlotsAddAtTheEndReplaceInPlaceAndALongPressRemovesAllButTheAddSlot() {
		signIn("xiaoming", 1);
		// Four stored item records are turned into Item objects by a Gson round trip and saved to
		// the local item table.
		List<Item> items = new Gson().fromJson(new Gson().toJson(Arrays.asList(stored("items", "id", "38"), stored("items", "id", "44"), stored("items", "id", "16"), stored("items", "id", "13"))),
				new TypeToken<List<Item>>() {}.getType());
		ItemMapper.getInstance().inserts(RuntimeEnvironment.getApplication(), items);
		GuideDetailActivity post = draft();
		GuideDetailActivity.WriteGuideFragment editor = (GuideDetailActivity.WriteGuideFragment) post.getSupportFragmentManager().findFragmentById(android.R.id.content);
		GridView base = (GridView) post.findViewById(R.id.grid_guide_detail_base);
		// An empty draft's base grid holds only the add slot.
		assertEquals("添加 ", row(base, 0));

		pick(post, R.id.grid_guide_detail_base, 0, picker -> click((GridView) picker.findViewById(R.id.grid_filter_item), 0));
		pick(post, R.id.grid_guide_detail_base, 1, picker -> click((GridView) picker.findViewById(R.id.grid_filter_item), 1));
		// Slot 0 already holds an item, so this pick replaces it instead of adding; trace: add
		// item 0, add item 1 at the add slot, then replace slot 0 with item 2.
		pick(post, R.id.grid_guide_detail_base, 0, picker -> click((GridView) picker.findViewById(R.id.grid_filter_item), 2));
		assertEquals(Arrays.asList("item_branches", "item_tango"), editor.baseItems);
		// Two items plus the add slot.
		assertEquals(3, base.getCount());

		// Position 2 is the add slot, which a long press leaves in place.
		longPress(base, 2);
		assertEquals(2, editor.baseItems.size());
		// Removing slot 0 moves the remaining item to the front.
		longPress(base, 0);
		assertEquals(Arrays.asList("item_tango"), editor.baseItems);
		assertEquals(2, base.getCount());
	}

	@Test
	public void theEditorRefusesPickersWithoutStoredDataAndAnUntitledUpload() {
		signIn("xiaoming", 1);
		GuideDetailActivity post = draft();
		click((GridView) post.findViewById(R.id.grid_guide_detail_builds), 0);
		// This test stores no abilities first, so the build picker shows a toast and finishes at
		// once.
		HeroGuidePostActivity builds = open(shadowOf(post).getNextStartedActivityForResult().intent);
		assertEquals("请先更新该英雄技能", ShadowToast.getTextOfLatestToast());
		assertTrue(builds.isFinishing());

		click((GridView) post.findViewById(R.id.grid_guide_detail_mid), 0);
		HeroGuidePostActivity items = open(shadowOf(post).getNextStartedActivityForResult().intent);
		assertEquals("请先更新物品数据", ShadowToast.getTextOfLatestToast());
		// Without stored items the item picker opens with an empty grid.
		assertEquals(0, ((GridView) items.findViewById(R.id.grid_filter_item)).getCount());

		post.findViewById(R.id.btn_guide_detail_post).performClick();
		GuideDetailActivity.WriteGuideFragment editor = (GuideDetailActivity.WriteGuideFragment) post.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// With no title the upload stops before its dialog is shown, and the editor stays open.
		assertFalse(editor.dialog.isAdded());
		assertFalse(post.isFinishing());
	}

	@Test
	public void aLaterPageOfGuidesIsAppendedOnceWhenTheEndIsReachedTwice() throws Exception {
		signIn("xiaoming", 1);
		// sven has no guides: 21 make a full first page and one more
		for (int i = 1; i <= 21; i++) {
			// Each guide is posted straight to the backend, bypassing the editor.
			http("http://203.0.113.10:8080/service/services/Dota2baby/insertGuide?response=application/json",
					"guide_id=0&account=dota2baby&hero_id=18&status=1&title=sven" + i);
		}
		HeroDetailActivity detail = heroDetail("18");
		ListView guides = guidesTab(detail);
		waitFor(() -> guides.getCount() == 20);
		// Page 3 of the pager is the guides tab, whose fragment receives the scroll signal.
		HeroGuideFragment fragment = (HeroGuideFragment) page(detail, R.id.pager_hero_detail, 3);
		ForumTest.scrollToEnd(guides, fragment);
		ForumTest.scrollToEnd(guides, fragment);
		// Both end signals were sent before counting, so a duplicate append would show 22 rows.
		settled();
		assertEquals(21, guides.getCount());
	}

	@Test
	public void aRotatedBuildPickerIsShownOnceAndAnswersTheAccept() {
		signIn("xiaoming", 1);
		HeroDetailActivity detail = heroDetail("2");
		waitFor(() -> AbilityMapper.getInstance().findAll(detail, "axe") != null);
		// The picker is started directly with an all-zero build of eighteen levels.
		ActivityController<HeroGuidePostActivity> picker = Robolectric.buildActivity(HeroGuidePostActivity.class,
				new Intent().putExtra("type", 0).putExtra("hero_name", "npc_dota_hero_axe").putExtra("builds", new int[18])).setup();
		picker.recreate();
		// After recreation the container must hold exactly one child, so the fragment was not
		// added a second time.
		assertEquals(1, ((ViewGroup) picker.get().findViewById(R.id.container)).getChildCount());
		shadowOf(picker.get()).clickMenuItem(R.id.action_accept);
		// Accepting returns all eighteen levels.
		assertEquals(18, shadowOf(picker.get()).getResultIntent().getIntArrayExtra("builds").length);
	}

	private static HeroDetailActivity heroDetail(String id) {
		// The hero is built from its stored record, so its fields match the backend.
		Hero hero = new Gson().fromJson(stored("heroes", "id", id), Hero.class);
		return Robolectric.buildActivity(HeroDetailActivity.class, new Intent().putExtra("bean", hero)).setup().get();
	}

	private static ListView guidesTab(HeroDetailActivity detail) {
		((ViewPager) detail.findViewById(R.id.pager_hero_detail)).setCurrentItem(3);
		// Item 3 is the guides tab, and idling the main looper lets the pager create that page's
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();
		ListView guides = ((ListFragment) page(detail, R.id.pager_hero_detail, 3)).getListView();
		// Waits for at least two rows, since callers look up both a new and an older guide.
		waitFor(() -> guides.getCount() >= 2);
		return guides;
	}

	private static GuideDetailActivity draft() {
		// Type 2 opens the editor on the draft.
		return Robolectric.buildActivity(GuideDetailActivity.class,
				new Intent().putExtra("bean", new Gson().fromJson(DRAFT, Guide.class)).putExtra("type", 2)).setup().get();
	}

	/** Taps a slot of the editor, lets the picker choose, and hands its answer back. */
	private static void pick(GuideDetailActivity post, int grid, int position, Consumer<HeroGuidePostActivity> choose) {
		click((GridView) post.findViewById(grid), position);
		// The editor starts the picker for a result, and this takes that request from the shadow.
		ShadowActivity.IntentForResult asked = shadowOf(post).getNextStartedActivityForResult();
		HeroGuidePostActivity picker = open(asked.intent);
		choose.accept(picker);
		// The picker must have finished itself by the time the choice is made.
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and data back to the editor.
		shadowOf(post).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void longPress(AdapterView<?> grid, int position) {
		// The listener is called directly with no view, so it must work from the position alone.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, 0);
	}

	private static int rowWith(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (row(list, i).contains(text)) {
				return i;
			}
		}
		// -1 when no row contains the text; callers compare against it or use it as a position.
		return -1;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
