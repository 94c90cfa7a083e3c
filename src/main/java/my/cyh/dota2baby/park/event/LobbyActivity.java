/*
 * Shows one league game passed in the Intent extra "bean": a header with title, score, status and
 * both teams, above a three-tab ViewPager. All three pages are built from the same extras bundle
 * and read the game from its "bean" key. The text-live page polls the server every 15 seconds,
 * using the last received lobby id as a cursor, and appends what arrives to a shared list its
 * adapter reads. It reports icon and send-button clicks back to the activity through
 * ActionbarImpl.onActionbar. The statistics page parses an embedded scoreboard JSON, merges player
 * nicknames and hero names into it, and lists Radiant and Dire players side by side.
 */
package my.cyh.dota2baby.park.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.friend.BabyInformationActivity;
import my.cyh.dota2baby.impl.ActionbarImpl;
import my.cyh.dota2baby.impl.LobbyInterface;
import my.cyh.dota2baby.mapper.HeroMapper;
import my.cyh.dota2baby.po.Hero;
import my.cyh.dota2baby.po.LeagueGame;
import my.cyh.dota2baby.po.Lobby;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.po.SteamGame;
import my.cyh.dota2baby.po.SteamGamePlayer;
import my.cyh.dota2baby.po.SteamScore;
import my.cyh.dota2baby.po.SteamScorePlayer;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.TimeUtil;
import my.cyh.dota2baby.utils.image.HtmlImageGetter;
import my.cyh.dota2baby.utils.image.ImageTagHandler;
import my.cyh.dota2baby.widget.AlwaysMarqueeTextView;

/**
 * Hosts the header and the pager, and serves as the callback target for its fragments.
 * PlaceholderFragment casts its host to ActionbarImpl in onAttach, so any activity hosting that
 * fragment must implement this interface.
 */
public class LobbyActivity extends ActionBarActivity implements ActionbarImpl, LobbyInterface {
	/**
	 * Read once in onCreate. When it is null, none of the init methods run and the layout stays
	 * unfilled.
	 */
	private LeagueGame bean;
	private AlwaysMarqueeTextView title;
	private TextView score;
	private TextView status;
	private TextView team_name_1;
	private TextView team_name_2;
	private ImageView team_icon_1;
	private ImageView team_icon_2;

	/**
	 * Built once in initPager. The index order is the tab order: 0 info, 1 text live, 2
	 * statistics. onActionbar("info") relies on the info page being at index 0.
	 */
	private List<Fragment> fragments;

	private PagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	/**
	 * One custom tab view per title string, handed to the tab strip together with the pager.
	 */
	private ArrayList<TextView> tvTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout draws its own header, so the support action bar is hidden.
		getSupportActionBar().hide();
		// Mask and flags are the same value, so only FLAG_KEEP_SCREEN_ON is set, and the screen
		// stays on while this activity is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_lobby);

		bean = (LeagueGame) getIntent().getSerializableExtra("bean");
		if (bean != null) {
			initActionBar();
			initViews();
			initPager();
		}

	}

	/**
	 * Does nothing; the action bar is already hidden in onCreate.
	 */
	private void initActionBar() {
	}

	/**
	 * Any string other than "info" or "send" is ignored. The chat fragment is added over
	 * android.R.id.content and put on the back stack, so Back removes it instead of finishing the
	 * activity. It gets the same extras bundle as the pager pages.
	 */
	@Override
	public void onActionbar(String result) {
		// from the text-live page: the league icon leads to the info page, the send button opens the lobby chat
		if ("info".equals(result))
			pager.setCurrentItem(0);
		else if ("send".equals(result))
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, LobbyChatFragment.newInstance(getIntent().getExtras()))
					.addToBackStack(null).commit();
	}

	/**
	 * Part of LobbyInterface; it has no effect here.
	 */
	@Override
	public void resultFromInfo() {

	}

	/**
	 * Replaces the header score with whatever text the caller supplies, overwriting the
	 * "radiant：dire" string built in initViews.
	 */
	@Override
	public void resultFromStatistics(String text) {
		score.setText(text);
	}

	private void initViews() {
		title = (AlwaysMarqueeTextView) findViewById(R.id.txt_lobby_title);
		score = (TextView) findViewById(R.id.txt_lobby_score);
		status = (TextView) findViewById(R.id.txt_lobby_status);
		team_name_1 = (TextView) findViewById(R.id.txt_lobby_team_name_1);
		team_name_2 = (TextView) findViewById(R.id.txt_lobby_team_name_2);
		team_icon_1 = (ImageView) findViewById(R.id.img_lobby_team_icon_1);
		team_icon_2 = (ImageView) findViewById(R.id.img_lobby_team_icon_2);

		// Icon 1 is always Radiant and icon 2 is always Dire, matching the team-name order set at
		// the end of this method. ImageLoader loads both images asynchronously.
		ImageLoader.getInstance().displayImage(bean.getRadiant_team_logo(), team_icon_1, App.defaultOptions);
		ImageLoader.getInstance().displayImage(bean.getDire_team_logo(), team_icon_2, App.defaultOptions);

		StringBuilder builder = new StringBuilder();

		// HH is a 24-hour clock, so the title reads like "20:30 | 03月15日 | <league> | BO3 - 第一局".
		builder.append(TimeUtil.format("HH:mm | MM月dd日 | ", bean.getStart_time()));
		builder.append(bean.getLeague_name());
		builder.append(" | BO");
		builder.append(bean.getBestof());
		builder.append(" - 第一局");
		title.setText(builder.toString());

		// Reuses the builder for the score. For example, radiant 2 and dire 1 give "2：1" with a
		// full-width colon.
		builder.setLength(0);
		builder.append(bean.getRadiant_score());
		builder.append("：");
		builder.append(bean.getDire_score());
		score.setText(builder.toString());

		// The codes of the match list: 10 upcoming, 11 live, 12 finished; any other code is shown the same as 10.
		switch (bean.getStatus()) {
		case 10:
			status.setText("未开始");
			break;
		case 11:
			status.setText("直播中");
			break;
		case 12:
			status.setText("已结束");
			break;
		default:
			status.setText("未开始");
			break;
		}
		team_name_1.setText(bean.getRadiant_team_name());
		team_name_2.setText(bean.getDire_team_name());

	}

	private void initPager() {
		Bundle bundle = getIntent().getExtras();
		// Each title becomes a tab one third of App.screenWitch wide, so three titles fill the
		// screen. Title i labels the fragment at index i below, so the array and the fragment list
		// must stay the same length.
		String[] TITLES = getResources().getStringArray(R.array.lobby_nav_upcoming);
		tvTabs = new ArrayList<TextView>();
		for (String title : TITLES) {
			TextView tvTab = new TextView(this);
			tvTab.setText(title);
			tvTab.setGravity(Gravity.CENTER);
			tvTab.setSingleLine();
			tvTab.setWidth(App.screenWitch / 3);
			tvTabs.add(tvTab);
		}

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_lobby);
		pager = (ViewPager) findViewById(R.id.pager_lobby);

		// Each page gets the activity's extras bundle as its arguments. That bundle is where every
		// page finds the "bean" game.
		fragments = new ArrayList<Fragment>();
		fragments.add(LobbyInfoFragment.newInstance(bundle));
		fragments.add(PlaceholderFragment.newInstance(bundle));
		fragments.add(StatisticsFragment.newInstance(bundle));

		adapter = new PagerAdapter();
		pager.setAdapter(adapter);
		// With a limit equal to the page count (3), no page is ever destroyed while swiping. This
		// keeps the text-live polling and its received list alive while another tab is shown.
		pager.setOffscreenPageLimit(fragments.size());
		tabs.setViewPager(pager, tvTabs);
	}

	@Override
	public void onResume() {
		// Redraws the tab strip before the base class resumes the activity.
		tabs.invalidate();
		super.onResume();
	}

	/**
	 * First page: shows the profile of the game's creator and one row per game in the series.
	 */
	public static class LobbyInfoFragment extends Fragment implements View.OnClickListener {
		private LeagueGame bean;

		public static LobbyInfoFragment newInstance(Bundle bundle) {
			LobbyInfoFragment fragment = new LobbyInfoFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_lobby_info, container, false);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Views are looked up through getView(), which only returns the inflated root after
			// onCreateView has returned.
			initViews();
		}

		private void initViews() {
			// The arguments are the activity's Intent extras, so this reads the same "bean" key
			// the activity read.
			bean = (LeagueGame) getArguments().getSerializable("bean");
			if (bean != null) {
				ImageView host_icon = (ImageView) getView().findViewById(R.id.img_lobby_info_host_icon);
				host_icon.setOnClickListener(this);
				ImageView sex = (ImageView) getView().findViewById(R.id.img_lobby_info_host_sex);
				ImageView steam = (ImageView) getView().findViewById(R.id.img_lobby_info_host_steam);
				ImageView admin = (ImageView) getView().findViewById(R.id.img_lobby_info_host_admin);
				ImageView vip = (ImageView) getView().findViewById(R.id.img_lobby_info_host_vip);
				ImageView guide = (ImageView) getView().findViewById(R.id.img_lobby_info_host_guide);
				ImageView host = (ImageView) getView().findViewById(R.id.img_lobby_info_host_host);
				ImageView team = (ImageView) getView().findViewById(R.id.img_lobby_info_host_team);

				TextView host_nick_name = (TextView) getView().findViewById(R.id.txt_lobby_info_host_nick_name);
				TextView message = (TextView) getView().findViewById(R.id.txt_lobby_info_message);

				ListView listView = (ListView) getView().findViewById(android.R.id.list);

				// One row per game in the series, with row 0 marked as live. For bestof 3 the rows
				// read "第1局 - 正在直播", "第2局" and "第3局".
				listView.setAdapter(new Adapter(bean.getBestof(), 0));

				ImageLoader.getInstance().displayImage(bean.getCreate_icon(), host_icon, App.roundOptions);

				// Only the exact value "famale" keeps the layout's default background. Every other
				// value sets the male icon.
				if (!bean.getCreate_sex().equals("famale"))
					sex.setBackgroundResource(R.drawable.ic_userinfo_icon_male);

				// Nothing in this method hides a badge. Each badge starts with the visibility the
				// layout gives it and is only switched to VISIBLE here.
				if (!TextUtils.isEmpty(bean.getCreate_steam_id()))
					steam.setVisibility(View.VISIBLE);

				if (bean.getCreate_admin() != 0)
					admin.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(bean.getCreate_honorary_member()))
					vip.setVisibility(View.VISIBLE);

				// getIdentifier accepts the full "package:type/name" form when type and package
				// are null, and it returns 0 when no such drawable exists. Guide level 2, for
				// example, looks up bg_honor_guide_2. On a miss the view keeps its layout image
				// but is still made visible.
				if (bean.getCreate_guide() != 0) {
					int indentify = getResources().getIdentifier("my.cyh.dota2baby:drawable/bg_honor_guide_" + bean.getCreate_guide(),
							null, null);
					if (indentify > 0)
						guide.setImageResource(indentify);
					guide.setVisibility(View.VISIBLE);
				}

				// Same lookup pattern as the guide badge, using the ic_host_ prefix.
				if (bean.getCreate_host() != 0) {
					int indentify = getResources().getIdentifier("my.cyh.dota2baby:drawable/ic_host_" + bean.getCreate_host(), null, null);
					if (indentify > 0)
						host.setImageResource(indentify);
					host.setVisibility(View.VISIBLE);
				}

				// Same lookup pattern, using the bg_honor_team_ prefix.
				if (bean.getCreate_team() != 0) {
					int indentify = getResources().getIdentifier("my.cyh.dota2baby:drawable/bg_honor_team_" + bean.getCreate_team(), null, null);
					if (indentify > 0)
						team.setImageResource(indentify);
					team.setVisibility(View.VISIBLE);
				}

				host_nick_name.setText(bean.getCreate_nick_name());

				// An empty or null message leaves the layout's own text in place.
				if (!TextUtils.isEmpty(bean.getMessage())) {
					message.setText(bean.getMessage());
					message.setAutoLinkMask(Linkify.WEB_URLS);
				}

			}
		}

		/**
		 * Only the creator's icon is registered with this listener, in initViews.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_lobby_info_host_icon:
				// Copies the creator's fields into a SmipleBaby and passes it as the "bean" extra
				// to the profile screen.
				SmipleBaby smipleBaby = new SmipleBaby();
				smipleBaby.setAccount(bean.getCreate_account());
				smipleBaby.setIcon(bean.getCreate_icon());
				smipleBaby.setSex(bean.getCreate_sex());
				smipleBaby.setSignature(bean.getCreate_signature());
				smipleBaby.setNick_name(bean.getCreate_nick_name());
				smipleBaby.setPush_userid(bean.getCreate_push_userid());
				startActivity(new Intent(getActivity(), BabyInformationActivity.class).putExtra("bean", smipleBaby));
				break;
			}
		}

		/**
		 * The item at each position is just that position. The row count is the series length, and
		 * the row equal to current gets the live suffix.
		 */
		private class Adapter extends BaseAdapter {
			private int length;
			private int current;

			public Adapter(int length, int current) {
				this.length = length;
				this.current = current;
			}

			@Override
			public int getCount() {
				return length;
			}

			@Override
			public Integer getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates a new row on every call and reuses the chat item layout. The nickname
				// view that layout carries is hidden because these rows show only the game label.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_lobby_chat, null);
				view.findViewById(R.id.txt_item_lobby_chat_nick_name).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.txt_item_lobby_chat_content)).setText(new StringBuilder("第").append(position + 1)
						.append(current == position ? "局 - 正在直播" : "局").toString());
				return view;
			}

		}
	}

	/**
	 * Second page (text live): shows the league and team banner with a coloured score, a list of
	 * lobby messages polled from the server, and two buttons that forward to the host activity.
	 */
	public static class PlaceholderFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

		private LeagueGame bean;

		private ImageView league_icon;
		private AlwaysMarqueeTextView league_name;
		private TextView vs;
		private ImageView team_icon_1;
		private ImageView team_icon_2;

		/**
		 * The host activity, set in onAttach and used by onClick to switch pages or open the chat.
		 */
		private ActionbarImpl communicate;

		public static PlaceholderFragment newInstance(Bundle bundle) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The cast throws ClassCastException if the host does not implement ActionbarImpl.
			communicate = (ActionbarImpl) activity;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_lobby_text, container, false);
			return rootView;
		}

		/**
		 * Created in initViews. The poll callback notifies it after each change to lobbies.
		 */
		Adapter adapter;

		/**
		 * init reads league_icon, league_name, vs and the team icons found here, so this method
		 * must run before init.
		 */
		@Override
		public void initViews() {
			league_icon = (ImageView) getView().findViewById(R.id.img_lobby_info_league_icon);
			league_name = (AlwaysMarqueeTextView) getView().findViewById(R.id.txt_lobby_info_league_name);
			vs = (TextView) getView().findViewById(R.id.txt_lobby_info_vs);
			team_icon_1 = (ImageView) getView().findViewById(R.id.img_lobby_info_team_icon_1);
			team_icon_2 = (ImageView) getView().findViewById(R.id.img_lobby_info_team_icon_2);

			getView().findViewById(R.id.img_lobby_info_league_icon).setOnClickListener(this);
			getView().findViewById(R.id.btn_lobby_text_send).setOnClickListener(this);

			adapter = new Adapter();
			listView = getListView();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}

		/**
		 * Cursor of the poll. 0 means nothing has been received yet. After each successful
		 * response it holds the id of the last lobby received, and it is sent as lobby_id in the
		 * next request.
		 */
		int lobby_id;
		private int league_game_id;

		private ListView listView;

		/**
		 * Bound to the Looper of the thread that runs init. The runnable below is posted to it, so
		 * each poll starts on that thread.
		 */
		Handler handler;
		private Runnable runnable;

		@Override
		public void init() {
			bean = (LeagueGame) getArguments().getSerializable("bean");
			if (bean != null) {
				ImageLoader.getInstance().displayImage(bean.getLeague_logo(), league_icon, App.defaultOptions);
				ImageLoader.getInstance().displayImage(bean.getRadiant_team_logo(), team_icon_1, App.defaultOptions);
				ImageLoader.getInstance().displayImage(bean.getDire_team_logo(), team_icon_2, App.defaultOptions);

				// The banner text is built with tab characters: league name, Radiant team, "对阵",
				// then Dire team.
				StringBuilder builder = new StringBuilder();
				builder.append(bean.getLeague_name());
				builder.append("	");
				builder.append(bean.getRadiant_team_name());
				builder.append("	对阵	");
				builder.append(bean.getDire_team_name());
				league_name.setText(builder.toString());

				int radiant = bean.getRadiant_score();
				int dire = bean.getDire_score();
				builder.setLength(0);
				// The leading side's number is shown green (#4f935e) and the trailing side's red
				// (#d5090f); a tie gets no colour. For example, 2 against 1 shows "2" green and
				// "1" red.
				if (radiant > dire) {
					builder.append("<font color='#4f935e'>");
					builder.append(radiant);
					builder.append("</font>：<font color='#d5090f'>");
					builder.append(dire);
					builder.append("</font>");
					vs.setText(Html.fromHtml(builder.toString()));
				} else if (radiant == dire) {
					builder.append(radiant);
					builder.append("：");
					builder.append(dire);
					vs.setText(Html.fromHtml(builder.toString()));
				} else {
					builder.append("<font color='#d5090f'>");
					builder.append(radiant);
					builder.append("</font>：<font color='#4f935e'>");
					builder.append(dire);
					builder.append("</font>");
					vs.setText(Html.fromHtml(builder.toString()));
				}

				// Starting from 0 makes the first response replace the list instead of appending
				// to one left over from before.
				lobby_id = 0;
				league_game_id = bean.getLeague_game_id();

				// Registers the push tag "lg" followed by the game id (game 57 gives "lg57") only
				// while the setup_push setting is 0 or more.
				if (SharedUtil.getInt(App.context, "setup_push") >= 0) {
					List<String> tags = new ArrayList<String>();
					tags.add("lg" + league_game_id);
					PushManager.setTags(getActivity(), tags);
				}

				handler = new Handler();
				// Poll the lobby messages every 15 seconds
				runnable = new Runnable() {

					@Override
					public void run() {
						httpGet();
						// The runnable re-posts itself after each poll, so polling repeats until
						// onDestroy removes it. The post below starts the first poll without the
						// 15-second wait.
						handler.postDelayed(this, 15000);

					}
				};
				handler.post(runnable);
			}
		}

		/**
		 * Shared between the Volley response callback, which fills it, and Adapter, which reads
		 * it. It stays null until the first successful response.
		 */
		List<Lobby> lobbies;

		/**
		 * Sends a GET with the current cursor and game id to the shared App.requestQueue. Volley
		 * delivers the listeners on the main thread, so lobbies and the adapter are updated there.
		 */
		final void httpGet() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("findLobby?response=application/json");
			buffer.append("&lobby_id=");
			buffer.append(lobby_id);
			buffer.append("&league_game_id=");
			buffer.append(league_game_id);

			StringRequest request = new StringRequest(Request.Method.GET, buffer.toString(), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						// Expects a body of the form {"return":{"status":...,"lobbies":...}}. Any
						// status other than 0 only logs the server's message.
						JSONObject result = new JSONObject(response).getJSONObject("return");
						if (result.getInt("status") == 0) {
							String contents = result.getString("lobbies");
							// "lobbies" can be a JSON array or a single object, and the "[" test
							// tells them apart. For example, with the cursor at 0 and an array
							// holding ids 5 and 9, the list becomes both items and the cursor
							// becomes 9.
							if (contents.contains("[")) {
								// The first fill replaces the list; later arrays are appended. An
								// empty array makes get(-1) throw, which the catch below prints,
								// and the cursor stays unchanged.
								if (lobby_id == 0) {
									lobbies = new Gson().fromJson(contents, new TypeToken<List<Lobby>>() {
									}.getType());
									lobby_id = lobbies.get(lobbies.size() - 1).getLobby_id();
								} else {
									List<Lobby> newbeans = new Gson().fromJson(contents, new TypeToken<List<Lobby>>() {
									}.getType());
									lobbies.addAll(newbeans);
									lobby_id = newbeans.get(newbeans.size() - 1).getLobby_id();
								}
							} else {
								// A single object is appended. A new list is created only while
								// the cursor is still 0, so this branch needs the list to exist
								// whenever the cursor is non-zero.
								if (lobby_id == 0)
									lobbies = new ArrayList<Lobby>();
								Lobby lobby = new Gson().fromJson(contents, Lobby.class);
								lobbies.add(lobby);
								lobby_id = lobby.getLobby_id();
							}
							adapter.notifyDataSetChanged();
						} else {
							Log.i("LBSCloudUtils", result.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError e) {
					e.printStackTrace();
				}
			});
			App.requestQueue.add(request);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		/**
		 * Forwards the two clicks to the host as "info" and "send", which
		 * LobbyActivity.onActionbar turns into a page switch or the chat fragment.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_lobby_info_league_icon:
				communicate.onActionbar("info");
				break;
			case R.id.btn_lobby_text_send:
				communicate.onActionbar("send");
				break;
			}
		}

		@Override
		public void onDestroy() {
			PushManager.listTags(getActivity());
			// Removing the runnable stops the self-rescheduling poll, so no new request is queued
			// after the fragment is destroyed. The null checks cover the case where init never got
			// a bean.
			if (handler != null && runnable != null) {
				handler.removeCallbacks(runnable);
			}
			super.onDestroy();
		}

		/**
		 * Reads the enclosing fragment's lobbies directly and reports 0 rows until the first
		 * response arrives.
		 */
		class Adapter extends BaseAdapter {

			/**
			 * Evaluated when the adapter is constructed in initViews, so getActivity() must
			 * already be attached at that point. It is passed to HtmlImageGetter with each row's
			 * content.
			 */
			private Drawable defaultDrawable = getActivity().getResources().getDrawable(R.drawable.ic_launcher);

			public Adapter() {
			}

			@Override
			public int getCount() {
				return lobbies == null ? 0 : lobbies.size();
			}

			@Override
			public Lobby getItem(int position) {
				return lobbies.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated for every position.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_lobby_text, null);
				TextView time = (TextView) view.findViewById(R.id.txt_item_lobby_chat_time);
				TextView content = (TextView) view.findViewById(R.id.txt_item_lobby_chat_content);

				Lobby chat = getItem(position);

				// The format gives, for example, "03月15日20时30分".
				time.setText(TimeUtil.format("MM月dd日HH时mm分", chat.getCreate_time()));
				content.setClickable(false);
				// LinkMovementMethod lets links inside the HTML content respond to taps.
				content.setMovementMethod(LinkMovementMethod.getInstance());
				// The content is parsed as HTML. Image tags go through HtmlImageGetter, which is
				// given the content view, the "/dota2baby/cache" path and the default drawable.
				// Other tags go through ImageTagHandler.
				content.setText(Html.fromHtml(chat.getContent(),
						new HtmlImageGetter(content, "/dota2baby/cache", defaultDrawable),
						new ImageTagHandler(getActivity())));
				return view;
			}

		}
	}

	/**
	 * Third page: a two-column scoreboard, with Radiant on the left and Dire on the right of each
	 * row. Tapping a hero icon opens that player's detail dialog.
	 */
	public static class StatisticsFragment extends BaseListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

		private LeagueGame bean;
		private Adapter adapter;

		private SwipeRefreshLayout swipeLayout;

		public static StatisticsFragment newInstance(Bundle bundle) {
			StatisticsFragment fragment = new StatisticsFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			adapter = new Adapter();
			ListView listView = getListView();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_common_list);
			swipeLayout.setOnRefreshListener(this);
			// All four colours are transparent, so the refresh indicator draws nothing visible.
			// onRefresh then ends the refresh at once.
			swipeLayout.setColorScheme(android.R.color.transparent, android.R.color.transparent, android.R.color.transparent,
					android.R.color.transparent);
		}

		@Override
		public void init() {
			bean = (LeagueGame) getArguments().getSerializable("bean");
			if (bean != null) {
				// Fixed sample scoreboard data
				String json = "{\"players\":[{\"account_id\":37174649,\"name\":\"PlayerA\",\"hero_id\":45,\"team\":1},{\"account_id\":36973021,\"name\":\"PlayerB\",\"hero_id\":41,\"team\":0},{\"account_id\":78193213,\"name\":\"PlayerC\",\"hero_id\":29,\"team\":0},{\"account_id\":82996121,\"name\":\"PlayerD\",\"hero_id\":31,\"team\":0},{\"account_id\":46572663,\"name\":\"PlayerE\",\"hero_id\":0,\"team\":2},{\"account_id\":59501119,\"name\":\"PlayerF\",\"hero_id\":39,\"team\":0},{\"account_id\":58910753,\"name\":\"PlayerG\",\"hero_id\":30,\"team\":0},{\"account_id\":74167898,\"name\":\"PlayerH\",\"hero_id\":23,\"team\":1},{\"account_id\":23070743,\"name\":\"PlayerI\",\"hero_id\":0,\"team\":2},{\"account_id\":38663879,\"name\":\"PlayerJ\",\"hero_id\":69,\"team\":1},{\"account_id\":84588696,\"name\":\"PlayerK\",\"hero_id\":27,\"team\":1},{\"account_id\":58042072,\"name\":\"PlayerL\",\"hero_id\":77,\"team\":1},{\"account_id\":76706354,\"name\":\"PlayerM\",\"hero_id\":0,\"team\":4}],\"radiant_team\":{\"team_name\":\"STS Ukrainian Team\",\"team_id\":1810452,\"team_logo\":31843334017565406,\"complete\":true},\"dire_team\":{\"team_name\":\"Steam Translation - Romania\",\"team_id\":1809974,\"team_logo\":37472115556113933,\"complete\":true},\"lobby_id\":23665393304208190,\"match_id\":894391726,\"spectators\":15,\"tower_state\":4194303,\"league_id\":1842,\"stream_delay_s\":120,\"radiant_series_wins\":0,\"dire_series_wins\":0,\"series_type\":1,\"league_tier\":1,\"scoreboard\":{\"duration\":43.4560546875,\"roshan_respawn_timer\":0,\"radiant\":{\"score\":0,\"players\":[{\"player_slot\":1,\"account_id\":36973021,\"hero_id\":41,\"kills\":0,\"death\":0,\"assists\":0,\"last_hits\":1,\"denies\":0,\"gold\":104,\"level\":1,\"gold_per_min\":157,\"xp_per_min\":27,\"ultimate_state\":0,\"ultimate_cooldown\":0,\"item0\":11,\"item1\":14,\"item2\":44,\"item3\":0,\"item4\":0,\"item5\":0,\"respawn_timer\":0,\"position_x\":6144.8544921875,\"position_y\":-4463.38427734375,\"net_worth\":479},{\"player_slot\":2,\"account_id\":59501119,\"hero_id\":39,\"kills\":0,\"death\":0,\"assists\":0,\"last_hits\":0,\"denies\":0,\"gold\":103,\"level\":1,\"gold_per_min\":100,\"xp_per_min\":92,\"ultimate_state\":0,\"ultimate_cooldown\":0,\"item0\":44,\"item1\":77,\"item2\":241,\"item3\":241,\"item4\":42,\"item5\":0,\"respawn_timer\":0,\"position_x\":-1491.3551025390625,\"position_y\":-1137.3275146484375,\"net_worth\":573},{\"player_slot\":3,\"account_id\":82996121,\"hero_id\":31,\"kills\":0,\"death\":0,\"assists\":0,\"last_hits\":0,\"denies\":1,\"gold\":73,\"level\":1,\"gold_per_min\":100,\"xp_per_min\":70,\"ultimate_state\":0,\"ultimate_cooldown\":0,\"item0\":27,\"item1\":44,\"item2\":42,\"item3\":0,\"item4\":0,\"item5\":0,\"respawn_timer\":0,\"position_x\":6050.52734375,\"position_y\":-4969.9560546875,\"net_worth\":423},{\"player_slot\":4,\"account_id\":78193213,\"hero_id\":29,\"kills\":0,\"death\":0,\"assists\":0,\"last_hits\":0,\"denies\":0,\"gold\":83,\"level\":1,\"gold_per_min\":100,\"xp_per_min\":85,\"ultimate_state\":0,\"ultimate_cooldown\":0,\"item0\":44,\"item1\":182,\"item2\":39,\"item3\":0,\"item4\":0,\"item5\":0,\"respawn_timer\":0,\"position_x\":-6475.68310546875,\"position_y\":2906.8798828125,\"net_worth\":333},{\"player_slot\":5,\"account_id\":58910753,\"hero_id\":30,\"kills\":0,\"death\":0,\"assists\":0,\"last_hits\":0,\"denies\":0,\"gold\":273,\"level\":1,\"gold_per_min\":100,\"xp_per_min\":27,\"ultimate_state\":0,\"ultimate_cooldown\":0,\"item0\":44,\"item1\":16,\"item2\":16,\"item3\":38,\"item4\":0,\"item5\":0,\"respawn_timer\":0,\"position_x\":5273.05712890625,\"position_y\":-5415.44189453125,\"net_worth\":373}]},\"dire\":{\"score\":0,\"players\":[{\"player_slot\":1,\"account_id\":74167898,\"hero_id\":23,\"kills\":0,\"death\":0,\"assists\":0,\"last_hits\":3,\"denies\":1,\"gold\":484,\"level\":1,\"gold_per_min\":288,\"xp_per_min\":227,\"ultimate_state\":0,\"ultimate_cooldown\":0,\"item0\":182,\"item1\":0,\"item2\":241,\"item3\":241,\"item4\":16,\"item5\":16,\"respawn_timer\":0,\"position_x\":352.85012817382812,\"position_y\":676.5301513671875,\"net_worth\":834},{\"player_slot\":2,\"account_id\":37174649,\"hero_id\":45,\"kills\":0,\"death\":0,\"assists\":0,\"last_hits\":0,\"denies\":0,\"gold\":108,\"level\":1,\"gold_per_min\":100,\"xp_per_min\":0,\"ultimate_state\":0,\"ultimate_cooldown\":0,\"item0\":188,\"item1\":43,\"item2\":44,\"item3\":39,\"item4\":38,\"item5\":241,\"respawn_timer\":0,\"position_x\":-5882.82763671875,\"position_y\":3634.426025390625,\"net_worth\":108},{\"player_slot\":3,\"account_id\":38663879,\"hero_id\":69,\"kills\":0,\"death\":0,\"assists\":0,\"last_hits\":0,\"denies\":0,\"gold\":108,\"level\":1,\"gold_per_min\":100,\"xp_per_min\":49,\"ultimate_state\":0,\"ultimate_cooldown\":0,\"item0\":182,\"item1\":39,\"item2\":44,\"item3\":16,\"item4\":16,\"item5\":0,\"respawn_timer\":0,\"position_x\":5949.36279296875,\"position_y\":-3802.32470703125,\"net_worth\":458},{\"player_slot\":4,\"account_id\":84588696,\"hero_id\":27,\"kills\":0,\"death\":0,\"assists\":0,\"last_hits\":0,\"denies\":0,\"gold\":98,\"level\":1,\"gold_per_min\":100,\"xp_per_min\":0,\"ultimate_state\":0,\"ultimate_cooldown\":0,\"item0\":0,\"item1\":0,\"item2\":44,\"item3\":16,\"item4\":0,\"item5\":0,\"respawn_timer\":0,\"position_x\":-2819.28076171875,\"position_y\":4850.40478515625,\"net_worth\":148},{\"player_slot\":5,\"account_id\":58042072,\"hero_id\":77,\"kills\":0,\"death\":0,\"assists\":0,\"last_hits\":0,\"denies\":0,\"gold\":98,\"level\":1,\"gold_per_min\":100,\"xp_per_min\":85,\"ultimate_state\":0,\"ultimate_cooldown\":0,\"item0\":11,\"item1\":182,\"item2\":44,\"item3\":0,\"item4\":0,\"item5\":0,\"respawn_timer\":0,\"position_x\":-6277.15087890625,\"position_y\":3857.588623046875,\"net_worth\":573}]}}}";
				// getPlayers supplies the league player list that carries names, and getLobbyScore
				// supplies the per-side scoreboard players. The adapter merges the two by account
				// id.
				SteamGame steamLeagueGame = App.gson.fromJson(json, SteamGame.class);
				adapter.notifyDataSetChanged(steamLeagueGame.getPlayers(), steamLeagueGame.getLobbyScore());
			}
		}

		@Override
		public void onRefresh() {
			// Ends the pull-to-refresh right away; no data is reloaded.
			swipeLayout.setRefreshing(false);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		/**
		 * Holds the two scoreboard sides and the hero table. Each row i shows Radiant player i
		 * next to Dire player i.
		 */
		private class Adapter extends BaseAdapter {
			private List<SteamScorePlayer> radiantPlayers;
			private List<SteamScorePlayer> direPlayers;
			private List<Hero> heros;

			/**
			 * Overloads the base method: it fills in nick_name and hero_name on each scoreboard
			 * player, then calls the base notifyDataSetChanged to redraw. For example, Radiant
			 * slot 1 (account 36973021, hero 41) gets nick name "PlayerB" from the league list.
			 */
			public void notifyDataSetChanged(List<SteamGamePlayer> leaguePlayers, SteamScore lobbyScore) {
				// findAll gives null while no hero is stored (a fresh install reads none from assets)
				heros = HeroMapper.getInstance().findAll(getActivity());
				if (heros == null) heros = new ArrayList<Hero>();
				radiantPlayers = lobbyScore.getRadiant().getPlayers();
				for (SteamScorePlayer lobbyPlayer : radiantPlayers) {
					for (SteamGamePlayer leaguePlayer : leaguePlayers) {
						// Compared with equals, so the ids are matched by value. A player with no
						// matching account keeps whatever nick_name it already had.
						if (lobbyPlayer.getAccount_id().equals(leaguePlayer.getAccount_id())) {
							lobbyPlayer.setNick_name(leaguePlayer.getName());
							break;
						}
					}
					// The "" below is written on every miss and overwritten only on a match, so an
					// id not in the hero table (e.g. 0), or an empty table, ends up with an empty name.
					lobbyPlayer.setHero_name("");
					for (Hero hero : heros) {
						if (lobbyPlayer.getHero_id() == hero.getId()) {
							lobbyPlayer.setHero_name(hero.getName());
							break;
						}
						lobbyPlayer.setHero_name("");
					}
				}

				// Same merge for Dire as for Radiant above, with the same empty-name rule for hero
				// ids missing from the table.
				direPlayers = lobbyScore.getDire().getPlayers();
				for (SteamScorePlayer lobbyPlayer : direPlayers) {
					for (SteamGamePlayer leaguePlayer : leaguePlayers) {
						if (lobbyPlayer.getAccount_id().equals(leaguePlayer.getAccount_id())) {
							lobbyPlayer.setNick_name(leaguePlayer.getName());
							break;
						}
					}
					lobbyPlayer.setHero_name("");
					for (Hero hero : heros) {
						if (lobbyPlayer.getHero_id() == hero.getId()) {
							lobbyPlayer.setHero_name(hero.getName());
							break;
						}
						lobbyPlayer.setHero_name("");
					}
				}
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				// Fixed at 5 rows once data is loaded, so each side's player list must hold at
				// least 5 entries or getView's get(position) throws.
				return radiantPlayers == null ? 0 : 5;
			}

			@Override
			public SteamScorePlayer getItem(int position) {
				// Rows have no single item; getView reads both sides through getRadiantItem and
				// getDireItem instead.
				return null;
			}

			public SteamScorePlayer getRadiantItem(int position) {
				return radiantPlayers.get(position);
			}

			public SteamScorePlayer getDireItem(int position) {
				return direPlayers.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_lobby_statistics, null);
				ImageView radiant_hero_icon = (ImageView) view.findViewById(R.id.img_item_lobby_statistics_radiant_hero_icon);
				ImageView dire_hero_icon = (ImageView) view.findViewById(R.id.img_item_lobby_statistics_dire_hero_icon);
				TextView radiant_nick_name = (TextView) view.findViewById(R.id.txt_item_lobby_statistics_radiant_nick_name);
				TextView dire_nick_name = (TextView) view.findViewById(R.id.txt_item_lobby_statistics_dire_nick_name);
				SteamScorePlayer radiantPlayer = getRadiantItem(position);
				SteamScorePlayer direPlayer = getDireItem(position);
				// One listener per row serves both icons and picks the player by the id of the
				// clicked view.
				ItemClickListener listener = new ItemClickListener(radiantPlayer, direPlayer);
				// The hero name has its "npc_dota_hero_" prefix removed before it is used as the
				// image file name. For example, "npc_dota_hero_axe" gives "axe_icon.png", and an
				// empty name gives "_icon.png".
				ImageLoader.getInstance().displayImage(
						"http://www.dota2.com.cn/images/heroes/" + radiantPlayer.getHero_name().replace("npc_dota_hero_", "") + "_icon.png",
						radiant_hero_icon, App.roundOptions);
				ImageLoader.getInstance().displayImage(
						"http://www.dota2.com.cn/images/heroes/" + direPlayer.getHero_name().replace("npc_dota_hero_", "") + "_icon.png",
						dire_hero_icon, App.roundOptions);
				radiant_hero_icon.setOnClickListener(listener);
				dire_hero_icon.setOnClickListener(listener);

				radiant_nick_name.setText(radiantPlayer.getNick_name());
				dire_nick_name.setText(direPlayer.getNick_name());
				return view;
			}

			/**
			 * Captures the row's two players at bind time, so a click always opens the players
			 * that were shown when the row was built.
			 */
			private class ItemClickListener implements View.OnClickListener {

				private SteamScorePlayer radiantPlayer;
				private SteamScorePlayer direPlayer;

				public ItemClickListener(SteamScorePlayer radiantPlayer, SteamScorePlayer direPlayer) {
					this.radiantPlayer = radiantPlayer;
					this.direPlayer = direPlayer;
				}

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.img_item_lobby_statistics_radiant_hero_icon:
						// getFragmentManager resolves to StatisticsFragment's manager, the one the
						// page itself lives in. The dialog is shown with the tag "detail".
						PlayerDetailDialog.newInstance(radiantPlayer).show(getFragmentManager(), "detail");
						break;
					case R.id.img_item_lobby_statistics_dire_hero_icon:
						PlayerDetailDialog.newInstance(direPlayer).show(getFragmentManager(), "detail");
						break;
					}
				}
			}

		}
	}

	/**
	 * Non-static, so it reads the activity's fragments list and uses its support fragment manager.
	 * FragmentPagerAdapter keeps each page's fragment once created and calls getItem only the
	 * first time a position is shown.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			// Returns 0 until initPager has built the list.
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// The base PagerAdapter returns POSITION_UNCHANGED, so existing pages are never moved
			// or replaced on notifyDataSetChanged.
			return super.getItemPosition(object);
		}
	}

}
