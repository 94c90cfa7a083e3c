/*
 * Opens MainActivity with a stored baby and checks the drawer. The profile's nick name and account
 * come from the stored record, and the entry list has one row per `main_entries` string. The first
 * entry opens HeroActivity while MainActivity stays open.
 */
package my.cyh.dota2baby.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.park.hero.HeroActivity;
import my.cyh.dota2baby.po.Baby;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	/**
	 * MainActivity reads the signed-in user from BabyMapper, so a baby must be stored before each
	 * test builds it.
	 */
	@Before
	public void storeBaby() {
		Baby baby = new Gson().fromJson("{\"account\":\"xiaoming\",\"nick_name\":\"小明\"}", Baby.class);
		BabyMapper.getInstance().insertBaby(RuntimeEnvironment.getApplication(), baby);
	}

	@Test
	public void drawerShowsProfileAndEntriesOpenScreens() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fragment tagged "initialization" either never appears or is removed when it is done.
		// The drawer is only read once it is gone, so any setup it does comes first.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("initialization") == null
				|| !activity.getSupportFragmentManager().findFragmentByTag("initialization").isAdded());

		assertEquals("小明", ((TextView) activity.findViewById(R.id.txt_main_drawer_nick_name)).getText().toString());
		assertEquals("xiaoming", ((TextView) activity.findViewById(R.id.txt_main_drawer_account)).getText().toString());
		ListView entries = (ListView) activity.findViewById(R.id.list_main);
		assertEquals(activity.getResources().getStringArray(R.array.main_entries).length, entries.getCount());
		// Position 0 is expected to start HeroActivity. The list must not reorder its entries
		// without updating this index.
		shadowOf(entries).performItemClick(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HeroActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(activity.isFinishing());
	}
}
