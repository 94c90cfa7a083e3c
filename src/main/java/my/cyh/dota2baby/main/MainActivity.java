/*
 * Builds the home list from a fixed resource array of entry titles followed by one row per
 * conversation, and starts the matching screen on tap. onCreate loads the current user into
 * App.baby if needed, adds the drawer fragment once, stores the current year-and-week key in
 * shared preferences and, when no heroes are stored locally, shows InitializationDialog while
 * InitializationTask runs. onResume rebuilds the rows every time the screen returns, so the list
 * reflects the latest stored messages. Row positions past the fixed entries index into
 * conversations, so entries and conversations must stay in the same order as the adapter.
 */
package my.cyh.dota2baby.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.InitializationDialog;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.mapper.HeroMapper;
import my.cyh.dota2baby.mapper.MessageMapper;
import my.cyh.dota2baby.message.chat.ChatActivity;
import my.cyh.dota2baby.message.replies.ForumRepliesActivity;
import my.cyh.dota2baby.park.econitem.InventoryActivity;
import my.cyh.dota2baby.park.event.EventActivity;
import my.cyh.dota2baby.park.forum.ThreadActivity;
import my.cyh.dota2baby.park.guide.GuideActivity;
import my.cyh.dota2baby.park.hero.HeroActivity;
import my.cyh.dota2baby.park.hostory.HostoryActivity;
import my.cyh.dota2baby.park.item.ItemActivity;
import my.cyh.dota2baby.park.video.VideoActivity;
import my.cyh.dota2baby.po.Hero;
import my.cyh.dota2baby.po.Message;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.task.InitializationTask;

/**
 * 主界面：侧滑菜单为MainDrawerFragment，内容为各功能入口和会话列表<br>
 * 本地没有英雄数据时先执行离线数据初始化
 */
public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener,
		InitializationTask.InitializationInterface {

	/**
	 * Holds the fixed entries first, then one row per conversation; filled only in onResume.
	 */
	private ArrayAdapter<String> adapter;
	private String[] entries;
	/**
	 * Kept in the same order as the conversation rows so onItemClick can map a position back to a
	 * message.
	 */
	private List<Message> conversations = new ArrayList<Message>();
	/**
	 * Set only when initialization starts; onInitializationResult relies on it being non-null.
	 */
	private InitializationDialog initializationDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// App.baby is shared process-wide; it is loaded from local storage only if nothing set it
		// earlier, and later code assumes it is non-null.
		if (App.baby == null) {
			App.baby = BabyMapper.getInstance().findBaby(this);
		}
		// On recreation the fragment manager restores the drawer fragment itself; adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.drawer_container, new MainDrawerFragment()).commit();
		}
		entries = getResources().getStringArray(R.array.main_entries);
		// Created empty here; onResume fills it, and onResume always runs after onCreate.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.list_main);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// 本周: 年份加周数, 如 "201512"
		Calendar calendar = Calendar.getInstance();
		// The week is not zero-padded, so week 3 produces the year followed by a single digit, one
		// character shorter than for week 12.
		SharedUtil.putString(this, "date_year_add_week", calendar.get(Calendar.YEAR) + "" + calendar.get(Calendar.WEEK_OF_YEAR));
		List<Hero> heroes = HeroMapper.getInstance().findAll(this);
		// A null or empty hero table means offline data was never loaded, which triggers the
		// one-time initialization.
		if (heroes == null || heroes.isEmpty()) {
			initializationDialog = new InitializationDialog();
			initializationDialog.show(getSupportFragmentManager(), "initialization");
			// The task calls back onInitializationResult on this activity when it finishes.
			new InitializationTask(this, this).execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 会话列表：每个会话一条，最新的在前
		List<Message> list = MessageMapper.getInstance().findAll(this);
		// A null result is treated as no conversations, so the loop below and onItemClick see an
		// empty list.
		conversations = list == null ? new ArrayList<Message>() : list;
		// Cleared first so repeated resumes do not append duplicate rows.
		adapter.clear();
		adapter.addAll(entries);
		for (Message message : conversations) {
			adapter.add("会话：" + other(message).getNick_name() + "  " + message.getContent());
		}
	}

	@Override
	public void onInitializationResult(boolean result) {
		// The dialog closes whatever the result; dismissAllowingStateLoss avoids an exception when
		// the callback arrives after the activity's state was saved, and isAdded skips a dialog
		// already gone.
		if (initializationDialog.isAdded()) {
			initializationDialog.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Read before the switch, so App.baby must be non-null even for entries that do not use
		// these values.
		String steam_id = App.baby.getSteam_id();
		String account = App.baby.getAccount();
		switch (position) {
		case 0:
			startActivity(new Intent(this, HeroActivity.class));
			break;
		case 1:
			startActivity(new Intent(this, ItemActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, EventActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, ThreadActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, VideoActivity.class));
			break;
		case 5:
			// The guide list gets the user's account and an empty Hero as its filter.
			startActivity(new Intent(this, GuideActivity.class).putExtra("account", account).putExtra("bean", new Hero()));
			break;
		case 6:
			startActivity(new Intent(this, HostoryActivity.class).putExtra("steam_id", steam_id));
			break;
		case 7:
			startActivity(new Intent(this, InventoryActivity.class).putExtra("steam_id", steam_id));
			break;
		case 8:
			startActivity(new Intent(this, ForumRepliesActivity.class).putExtra("account", account).putExtra("type", 0));
			break;
		default:
			// Any position past the fixed entries is a conversation: with nine entries, position
			// 10 opens conversations.get(1).
			startActivity(new Intent(this, ChatActivity.class).putExtra("bean", other(conversations.get(position - entries.length))));
			break;
		}
	}

	/**
	 * 会话中的另一方
	 */
	private SmipleBaby other(Message message) {
		SmipleBaby smipleBaby = new SmipleBaby();
		// If the current user posted the message, the other side is the receiver; otherwise it is
		// the poster. Requires App.baby and its account to be non-null.
		if (App.baby.getAccount().equals(message.getPost_account())) {
			smipleBaby.setAccount(message.getReceive_account());
			smipleBaby.setNick_name(message.getReceive_nick_name());
			smipleBaby.setIcon(message.getReceive_icon());
			smipleBaby.setPush_userid(message.getReceive_push_user_id());
		} else {
			smipleBaby.setAccount(message.getPost_account());
			smipleBaby.setNick_name(message.getPost_nick_name());
			smipleBaby.setIcon(message.getPost_icon());
			smipleBaby.setPush_userid(message.getPost_push_user_id());
		}
		return smipleBaby;
	}
}
