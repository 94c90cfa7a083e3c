/*
 * Checks the inventory screen: its grid and list views, the detail dialog, the quality filter, and
 * which inventories are stored. `items` finds whichever adapter view the current fragment shows: a
 * grid for GridFragment, otherwise a list. The signed-in player's items are stored and read back,
 * while another player's inventory is only shown. The last test calls InventoryTask directly with
 * raw Steam JSON, checking the HTML it builds for descriptions and tags and that a failed reply
 * gives null.
 */
package my.cyh.dota2baby.park.econitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.mapper.EconItemMapper;
import my.cyh.dota2baby.park.hostory.HistoryScreens;
import my.cyh.dota2baby.park.hostory.HostoryActivityTest;
import my.cyh.dota2baby.po.EconItem;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.task.InventoryTask;

@RunWith(RobolectricTestRunner.class)
public class InventoryActivityTest extends HistoryScreens {

	/**
	 * Idles first so that any fragment swap has happened. The grid fragment holds `grid_common`,
	 * and every other fragment holds the standard list id.
	 */
	private static AdapterView<?> items(InventoryActivity activity) {
		idle();
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		View list = shown.getView().findViewById(shown instanceof InventoryActivity.GridFragment ? R.id.grid_common : android.R.id.list);
		return (AdapterView<?>) list;
	}

	private static List<EconItem> stored() {
		return EconItemMapper.getInstance().findAll(RuntimeEnvironment.getApplication(), 0);
	}

	@Test
	public void myInventoryInGridAndListWithItsDetail() throws Exception {
		InventoryActivity activity = fromMain(7);
		// Three items are expected from this player's inventory. All three are also stored,
		// because this is the player's own inventory.
		waitFor(() -> items(activity).getCount() == 3);
		AdapterView<?> grid = items(activity);
		assertTrue(grid instanceof android.widget.GridView);
		assertEquals(3, stored().size());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			names.add(row(grid, i));
		}
		assertTrue(names.toString(), names.containsAll(List.of("斧王之刃", "莉娜之冠", "铭刻 斧王之盔")));
		// names in #D2D2D2 stay readable: the grid's tile is dark
		assertTrue(Color.luminance(((ColorDrawable) grid.getAdapter().getView(0, null, grid).getBackground()).getColor()) < 0.2f);

		click(grid, names.indexOf("莉娜之冠"));
		idle();
		DialogFragment detail = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("detaildialog");
		assertEquals("纯正 头部", ((TextView) detail.getView().findViewById(R.id.txt_dialog_inventory_type)).getText().toString());
		assertEquals("炽热的头冠。", ((TextView) detail.getView().findViewById(R.id.txt_dialog_inventory_description)).getText().toString().trim());
		// Each tag's name is followed by "，", including the last one.
		assertEquals("纯正，稀有，莉娜，", ((TextView) detail.getView().findViewById(R.id.txt_dialog_inventory_tag)).getText().toString());

		shadowOf(activity).clickMenuItem(R.id.action_filter);
		idle();
		DialogFragment mode = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("searchDialog");
		((RadioGroup) mode.getView().findViewById(R.id.radioGroup_dialog_inventory_search)).check(R.id.radio_dialog_inventory_list);
		mode.getView().findViewById(R.id.btn_dialog_ok).performClick();
		// Picking the list radio and pressing OK stores mode 2, and the screen switches to a
		// ListView.
		assertEquals(2, SharedUtil.getInt(activity, "search_inventory_model"));
		waitFor(() -> items(activity).getCount() == 3);
		AdapterView<?> list = items(activity);
		assertTrue(list instanceof android.widget.ListView);
		// A list row reads as a name, one of the three quality words, then a single token, for
		// example "刃 铭刻 武器".
		assertTrue(row(list, 0).matches("\\S.* (普通|纯正|铭刻) \\S+"));
	}

	@Test
	public void qualitySpinnerShowsTheItemsOfThatQuality() throws Exception {
		InventoryActivity activity = fromMain(7);
		waitFor(() -> items(activity).getCount() == 3);
		Spinner quality = (Spinner) activity.findViewById(R.id.spinner_inventory_quality);

		// Spinner position 3 leaves only the item with the 铭刻 quality, position 4 matches none of
		// the three, and position 0 shows them all again.
		quality.setSelection(3);
		waitFor(() -> items(activity).getCount() == 1);
		assertEquals("铭刻 斧王之盔", row(items(activity), 0));
		quality.setSelection(4);
		waitFor(() -> items(activity).getCount() == 0);
		quality.setSelection(0);
		waitFor(() -> items(activity).getCount() == 3);
	}

	@Test
	public void onlyTheBoundAccountsInventoryIsStoredAndReadBack() throws Exception {
		EconItem kept = new Gson().fromJson("{\"name\":\"旧饰品\",\"name_color\":\"D2D2D2\",\"quality\":\"unique\"}", EconItem.class);
		List<EconItem> old = new ArrayList<EconItem>();
		old.add(kept);
		EconItemMapper.getInstance().inserts(RuntimeEnvironment.getApplication(), old);
		// With an item already stored, the player's own inventory shows only that stored item
		// instead of fetching three.
		InventoryActivity mine = fromMain(7);
		idle();
		assertEquals(1, items(mine).getCount());
		assertEquals("旧饰品", row(items(mine), 0));

		InventoryActivity other = HostoryActivityTest.fromRoster("90002", R.id.btn_dialog_player_inventory);
		// Another player's two items are shown but not stored, so the store still holds only the
		// old item and the player's own screen is unchanged.
		waitFor(() -> items(other).getCount() == 2);
		assertEquals(1, stored().size());
		assertEquals("旧饰品", stored().get(0).getName());
		assertEquals(1, items(mine).getCount());
	}

	@Test
	public void inventoryTaskParsesSteamJsonAndRefusesAFailure() throws Exception {
		InventoryActivity unknown = HostoryActivityTest.fromRoster("90003", R.id.btn_dialog_player_inventory);
		android.support.v4.widget.SwipeRefreshLayout swipe = (android.support.v4.widget.SwipeRefreshLayout) unknown.findViewById(R.id.swipe_common_grid);
		// The screen's own load must finish first, so the later asserts see only what the direct
		// task calls did.
		waitFor(() -> !swipe.isRefreshing());
		String[] result = new String[2];
		// A reply with "success" false passes null to the callback. The second reply covers an
		// item with two descriptions and two tags.
		new InventoryTask(unknown, value -> result[0] = value).execute("90001", "{\"success\":false,\"Error\":\"This profile is private.\"}");
		new InventoryTask(unknown, value -> result[1] = value).execute("90003", "{\"success\":true,\"rgDescriptions\":{\"7_0\":{\"classid\":\"7\","
				+ "\"name\":\"刃\",\"name_color\":\"D2D2D2\",\"descriptions\":[{\"value\":\"锋利\"},{\"value\":\"耐用\",\"color\":\"ff0000\"}],"
				+ "\"tags\":[{\"internal_name\":\"strange\",\"name\":\"铭刻\",\"category\":\"Quality\",\"color\":\"CF6A32\"},"
				+ "{\"internal_name\":\"weapon\",\"name\":\"武器\",\"category\":\"Slot\"}]}}}");
		waitFor(() -> result[1] != null);
		assertNull(result[0]);
		EconItem item = new Gson().fromJson(result[1], EconItem[].class)[0];
		// Each description becomes a font tag followed by `<br>`. A missing color leaves just "#"
		// in the attribute.
		assertEquals("<font color='#' >锋利</font><br><font color='#ff0000' >耐用</font><br>", item.getDescription());
		assertEquals("<font color='#CF6A32' >铭刻</font>，<font color='#' >武器</font>，", item.getTag());
		assertEquals("strange", item.getQuality());
		// classid is written as a number, and the slot is taken from the internal_name of the tag
		// in the Slot category.
		assertTrue(result[1].contains("\"classid\":7") && result[1].contains("\"slot\":\"weapon\""));
		// Calling the task directly stores nothing and leaves the shown list empty.
		assertEquals(0, stored().size());
		assertEquals(0, items(unknown).getCount());
	}
}
