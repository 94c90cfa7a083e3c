/*
 * Tests the item shop end to end. The test signs in, opens the shop from the second row of the
 * main list and checks the consumables page against both the list and the rows stored through
 * ItemMapper. It then opens an item's detail with a price altered in its intent extra. The stored
 * value shows first and a refresh replaces it. waitFor from AppTest polls until the work done off
 * the main thread lands.
 */
package my.cyh.dota2baby.park.item;

import static org.junit.Assert.assertEquals;
import static my.cyh.dota2baby.park.hero.HeroScreens.click;
import static my.cyh.dota2baby.park.hero.HeroScreens.open;
import static my.cyh.dota2baby.park.hero.HeroScreens.page;
import static my.cyh.dota2baby.park.hero.HeroScreens.row;
import static my.cyh.dota2baby.park.hero.HeroScreens.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.main.MainActivity;
import my.cyh.dota2baby.mapper.ItemMapper;
import my.cyh.dota2baby.po.Item;

@RunWith(RobolectricTestRunner.class)
public class ItemTest extends AppTest {

	@Test
	public void theShopListsEachTypeAndAnItemOpensAndRefreshes() {
		signIn("xiaoming", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf((ListView) main.findViewById(R.id.list_main)).performItemClick(1);
		ItemActivity shop = open(shadowOf(main).getNextStartedActivity());
		ListView consumables = ((ItemActivity.PlaceholderFragment) page(shop, R.id.pager_item, 0)).getListView();
		// The page fills off the main thread, so its count is polled instead of read at once. The
		// rows are also written to the store, which the next assertion reads by type 0.
		waitFor(() -> consumables.getCount() == 2);
		assertEquals("净化药水 50 ", row(consumables, 0));
		assertEquals(2, ItemMapper.getInstance().findAll(shop, "type", 0).size());

		click(consumables, 1);
		// Tapping row 1 gives that item status 1 in the store, so the tapped item is the only one
		// found by status 1.
		assertEquals("item_tango", ItemMapper.getInstance().findAll(shop, "status", 1).get(0).getName());
		Intent started = shadowOf(shop).getNextStartedActivity();
		// The bean is turned into JSON and back with its "90" price rewritten to "80". The detail
		// screen therefore starts from a copy that differs from what the refresh will return.
		Item stale = new Gson().fromJson(new Gson().toJson(started.getSerializableExtra("bean")).replace("\"90\"", "\"80\""), Item.class);
		ItemDetailActivity detail = open(started.putExtra("bean", stale));
		ItemDetailActivity.SummaryFragment summary = (ItemDetailActivity.SummaryFragment) detail.getSupportFragmentManager().findFragmentById(R.id.container);
		TextView price = (TextView) detail.findViewById(R.id.txt_item_summary_price);
		assertEquals("80", price.getText().toString());
		assertEquals("吃树恢复生命。", ((TextView) detail.findViewById(R.id.txt_item_summary_intro)).getText().toString());

		// Refreshing fetches the item again. The label moves from the stale 80 to 90, and the
		// stored row with id 44 is updated too.
		summary.onRefresh();
		waitFor(() -> price.getText().toString().equals("90"));
		assertEquals("90", ItemMapper.getInstance().find(detail, 44).getPrice());
	}
}
