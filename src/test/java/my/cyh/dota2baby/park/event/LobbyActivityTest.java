/*
 * Tests the lobby of a match: its header, the info page with host and game list, the live text
 * page and how it polls, the players' statistics with a detail dialog and its KDA, and lobby chat
 * delivered through a push service. Every test starts with a stored user, so the lobby knows who
 * is chatting, and most reach a lobby through lobbyOf, which walks the events screen to
 * 2014-07-20. The push tests first bind the device and save the push setting, because whether a
 * lobby subscribes to its tag depends on that setting. They then read the tags back from the push
 * service's REST interface.
 */
package my.cyh.dota2baby.park.event;

import static my.cyh.dota2baby.park.event.EventActivityTest.lobbyOf;
import static my.cyh.dota2baby.park.event.EventActivityTest.openEvents;
import static my.cyh.dota2baby.park.event.EventActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.friend.BabyInformationActivity;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.mapper.ItemMapper;
import my.cyh.dota2baby.po.Baby;
import my.cyh.dota2baby.po.Item;
import my.cyh.dota2baby.po.LeagueGame;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.po.SteamScorePlayer;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.push.BaiduPush;
import my.cyh.dota2baby.utils.push.PushRestApi;

@RunWith(RobolectricTestRunner.class)
public class LobbyActivityTest extends AppTest {

	/**
	 * The shared Robolectric application, used for the database mappers, saved settings and the
	 * push broadcast.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void storeBaby() {
		// The stored user is account xiaoming on team 1; the chat test expects this nick name on
		// the message it sends.
		BabyMapper.getInstance().insertBaby(context,
				new Gson().fromJson("{\"account\":\"xiaoming\",\"nick_name\":\"小明\",\"team\":1}", Baby.class));
	}

	private static Fragment lobbyPage(LobbyActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_lobby);
		// Like EventActivityTest.page, this asks the adapter for a fragment by position without
		// switching pages.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	/** Binds this device to the push service as the push setting does; its user id. */
	private String bindPush(int setup) {
		// The setting must be saved before binding, since the lobby reads it when it decides
		// whether to subscribe: the tests use 1 for on, 0 to receive silently and -1 for off.
		SharedUtil.putInt(context, "setup_push", setup);
		String[] userId = {null};
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// The bind answer arrives as a broadcast with the device's user id; the
				// one-element array lets the anonymous receiver hand it back to the waiting
				// method.
				userId[0] = intent.getStringExtra("userid");
			}
		}, new IntentFilter("broad_push_bind"), Context.RECEIVER_EXPORTED);
		PushManager.startWork(context, 0, PushRestApi.mApiKey);
		// Binding answers asynchronously, so this blocks until the receiver has seen a user id.
		waitFor(() -> userId[0] != null);
		return userId[0];
	}

	/** Runs the main looper for a while, so that any answer on its way is handled. */
	private static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition is false until the deadline passes, so waitFor keeps running for the full
		// time instead of ending at once.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The push service's tags of a device. */
	private static String tagsOf(String userId) throws Exception {
		// The answer is the raw JSON listing the device's tags; callers search it as text.
		return http("http://channel.api.duapp.com/rest/2.0/channel/channel", "method=list_tag&user_id=" + userId);
	}

	@Test
	public void lobbyShowsHeaderInfoAndTextLive() {
		LobbyActivity activity = Robolectric.buildActivity(LobbyActivity.class, lobbyOf(0)).setup().get();
		// The title joins start time, date, league name and the best-of with the game number.
		assertEquals("09:00 | 07月20日 | 宝贝杯 2014 | BO3 - 第一局", text(activity.getWindow().getDecorView(), R.id.txt_lobby_title));
		assertEquals("2：1", text(activity.getWindow().getDecorView(), R.id.txt_lobby_score));
		assertEquals("北极狼", text(activity.getWindow().getDecorView(), R.id.txt_lobby_team_name_2));

		View info = lobbyPage(activity, 0).getView();
		assertEquals("Dota2宝贝", text(info, R.id.txt_lobby_info_host_nick_name));
		// The host is shown with the admin badge and without the team badge.
		assertEquals(View.VISIBLE, info.findViewById(R.id.img_lobby_info_host_admin).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.img_lobby_info_host_team).getVisibility());
		ListView games = (ListView) info.findViewById(android.R.id.list);
		assertEquals(3, games.getCount());
		// The info page lists the match's three games; the first is live.
		assertEquals("第1局 - 正在直播", text(games.getAdapter().getView(0, null, games), R.id.txt_item_lobby_chat_content));
		info.findViewById(R.id.img_lobby_info_host_icon).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(BabyInformationActivity.class.getName(), profile.getComponent().getClassName());
		// Clicking the host's icon opens the profile screen with the host's account in the "bean"
		// extra.
		assertEquals("dota2baby", ((SmipleBaby) profile.getSerializableExtra("bean")).getAccount());

		ListView live = ((ListFragment) lobbyPage(activity, 1)).getListView();
		// The live text page loads after the lobby opens, so its rows are waited for.
		waitFor(() -> live.getCount() == 3);
		View first = live.getAdapter().getView(0, null, live);
		assertEquals("07月20日09时05分", text(first, R.id.txt_item_lobby_chat_time));
		assertEquals("第一局开始, 星火先选", text(first, R.id.txt_item_lobby_chat_content));
		assertEquals("北极狼扳回一局", text(live.getAdapter().getView(2, null, live), R.id.txt_item_lobby_chat_content));
		// the next poll asks for entries after the last one seen: nothing is repeated
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		// The poll's answer comes back on a network thread, so the looper is run for a second more
		// before counting.
		settle(1000);
		assertEquals(3, live.getCount());

		((ViewPager) activity.findViewById(R.id.pager_lobby)).setCurrentItem(1);
		// On the live text page the league icon takes the pager back to the info page.
		lobbyPage(activity, 1).getView().findViewById(R.id.img_lobby_info_league_icon).performClick();
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager_lobby)).getCurrentItem());
	}

	@Test
	public void statisticsHeroOpensThePlayersDetailWithItems() {
		// Only one item is stored, with id 11; the first item cell of the dialog must resolve to
		// it by id.
		ItemMapper.getInstance().insert(context,
				new Gson().fromJson("{\"id\":11,\"name\":\"item_quelling_blade\"}", Item.class));
		// a fresh install: no hero stored yet, the rows and the dialog still show
		LobbyActivity activity = Robolectric.buildActivity(LobbyActivity.class, lobbyOf(1)).setup().get();
		ListView list = ((ListFragment) lobbyPage(activity, 2)).getListView();
		// Row 1 of the day is the live match; its statistics page lists 5 rows, one per pair of
		// radiant and dire players.
		assertEquals(5, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("PlayerB", text(row, R.id.txt_item_lobby_statistics_radiant_nick_name));

		row.findViewById(R.id.img_item_lobby_statistics_radiant_hero_icon).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		// The dialog is a fragment shown under the tag "detail", so it is looked up once the
		// pending transactions have run.
		PlayerDetailDialog dialog = (PlayerDetailDialog) activity.getSupportFragmentManager().findFragmentByTag("detail");
		// The dialog fills its views through posted work, which idling the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PlayerB", text(dialog.getView(), R.id.txt_dialog_player_nick_name));
		GridView items = (GridView) dialog.getView().findViewById(R.id.grid_dialog_player_items);
		// The items grid always shows six cells, one for each item slot.
		assertEquals(6, items.getCount());
		assertEquals("item_quelling_blade", ((Item) items.getAdapter().getItem(0)).getName());
	}

	@Test
	public void kdaIsKillsAndAssistsPerDeath() {
		// The events screen only hosts the dialogs here; no lobby is opened.
		EventActivity host = openEvents();
		String[] players = {"{\"nick_name\":\"A\",\"hero_name\":\"npc_dota_hero_axe\",\"kills\":6,\"death\":3,\"assists\":9}",
				"{\"nick_name\":\"B\",\"hero_name\":\"npc_dota_hero_lina\",\"kills\":4,\"death\":0,\"assists\":2}"};
		// KDA is (kills + assists) / deaths: (6 + 9) / 3 = 5 for A. With no deaths B shows kills +
		// assists, (4 + 2) = 6, instead of failing on a division by zero.
		String[] kda = {"(5)6/3/9", "(6)4/0/2"};
		for (int i = 0; i < 2; i++) {
			PlayerDetailDialog.newInstance(new Gson().fromJson(players[i], SteamScorePlayer.class))
					.show(host.getSupportFragmentManager(), "detail" + i);
			host.getSupportFragmentManager().executePendingTransactions();
			shadowOf(Looper.getMainLooper()).idle();
			PlayerDetailDialog dialog = (PlayerDetailDialog) host.getSupportFragmentManager().findFragmentByTag("detail" + i);
			String data = text(dialog.getView(), R.id.txt_dialog_player_items);
			// Passing data as the message prints the whole text when the KDA part is missing.
			assertTrue(data, data.contains("KDA\t" + kda[i]));
		}
	}

	@Test
	public void aLobbyChatMessageReachesTheLobbysSubscribers() throws Exception {
		String userId = bindPush(1);
		LobbyActivity activity = Robolectric.buildActivity(LobbyActivity.class, lobbyOf(0)).setup().get();
		// Subscribing to the lobby's tag lg1 happens in the background; the test waits until the
		// push service reports it before sending anything.
		waitFor(() -> {
			try {
				return tagsOf(userId).contains("\"name\":\"lg1\"");
			} catch (Exception e) {
				// waitFor takes a condition that cannot throw a checked exception, so a failed
				// request is rethrown unchecked and fails the test.
				throw new AssertionError(e);
			}
		});

		((ViewPager) activity.findViewById(R.id.pager_lobby)).setCurrentItem(1);
		// The send button on the live text page opens the chat fragment over the whole window,
		// which is why it is looked up in android.R.id.content.
		lobbyPage(activity, 1).getView().findViewById(R.id.btn_lobby_text_send).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		LobbyChatFragment chat = (LobbyChatFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		shadowOf(Looper.getMainLooper()).idle();
		// a private message pushed to this device (silently) is no lobby message
		SharedUtil.putInt(context, "setup_push", 0);
		// Type 1 marks a private message between two users; the chat list must not show it even
		// though it reaches this device.
		new BaiduPush().PushMessage("{\"type\":1,\"content\":\"在吗\",\"cbridge_id\":\"xiaomingxiaohong\"}", userId);
		// The broadcast is the app's signal that a pushed message reached the device, so only then
		// is the check for a stray chat row meaningful.
		waitFor(() -> shadowOf((Application) context).getBroadcastIntents().stream().anyMatch(i -> "broad_push_onmessage".equals(i.getAction())));
		shadowOf(Looper.getMainLooper()).idle();
		View send = chat.getView().findViewById(R.id.btn_lobby_chat_send);
		// The first click is made with an empty text field and must send nothing; the final count
		// of exactly 1 proves it.
		send.performClick();
		EditText edit = (EditText) chat.getView().findViewById(R.id.edit_lobby_chat_content);
		edit.setText("星火加油");
		send.performClick();

		ListView list = chat.getListView();
		waitFor(() -> list.getCount() > 0);
		// Exactly one row: the typed message came back through the lobby's tag; neither the
		// private message nor the empty send added a row.
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小明", text(row, R.id.txt_item_lobby_chat_nick_name));
		assertEquals("星火加油", text(row, R.id.txt_item_lobby_chat_content));
	}

	@Test
	public void withPushTurnedOffALobbySubscribesNoTag() throws Exception {
		// With the push setting at -1 the lobby must not subscribe to its tag at all.
		String userId = bindPush(-1);
		LobbyActivity activity = Robolectric.buildActivity(LobbyActivity.class, lobbyOf(1)).setup().get();
		ListView live = ((ListFragment) lobbyPage(activity, 1)).getListView();
		// One live text row shows that the lobby has loaded; settle then leaves time for any
		// subscription request before the tags are read.
		waitFor(() -> live.getCount() == 1);
		settle(500);
		// Any lobby tag starts with "lg", so no subscription of any lobby may be listed.
		assertFalse(tagsOf(userId).contains("lg"));
	}

	@Test
	public void anEveningMatchShowsItsStartOnA24HourClock() {
		// The lobby is opened from a game built here rather than from the events screen, so only
		// the fields the title needs are filled.
		LeagueGame game = new Gson().fromJson("{\"start_time\":\"2014-07-20 19:30:00\",\"bestof\":1,\"create_sex\":\"male\"}",
				LeagueGame.class);
		LobbyActivity activity = Robolectric.buildActivity(LobbyActivity.class, new Intent().putExtra("bean", game)).setup().get();
		// 19:30 stays 19:30, not 07:30, so the hour is formatted on a 24-hour clock.
		assertTrue(text(activity.getWindow().getDecorView(), R.id.txt_lobby_title).startsWith("19:30 | 07月20日"));
	}

	@Test
	public void withNoStoredUserTheLobbyChatStillPauses() {
		// With the stored user deleted the lobby has no chatter.
		BabyMapper.getInstance().deleteBaby(context, BabyMapper.getInstance().findBaby(context));
		ActivityController<LobbyActivity> controller = Robolectric.buildActivity(LobbyActivity.class, lobbyOf(0)).setup();
		lobbyPage(controller.get(), 1).getView().findViewById(R.id.btn_lobby_text_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing with the chat open and no user must not fail, and the chat fragment stays in
		// place.
		controller.pause();
		assertTrue(controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LobbyChatFragment);
	}
}
