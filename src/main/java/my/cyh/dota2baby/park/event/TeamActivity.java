/*
 * Shows one team, passed in as the serialized Team extra "bean", across four swipeable pages:
 * overview, roster, match history and a shared comment page. The three team pages get the same
 * bundle. Each one binds its views in initViews and then reads the team in init, which relies on
 * swipeLayout already being bound. Overview and roster first show copies stored through TeamMapper
 * and RosterMapper, and otherwise fetch from the app's web service on the shared Volley queue and
 * store the reply. Matches are always fetched as a web page and parsed by DotaBuffTask. The static
 * App.baby holds the user's followed team, which the overview's follow button reads and updates.
 */
package my.cyh.dota2baby.park.event;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommentFragment;
import my.cyh.dota2baby.common.CommonImageActivity;
import my.cyh.dota2baby.common.LoadingDialog;
import my.cyh.dota2baby.impl.FragmentImpl;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.mapper.RosterMapper;
import my.cyh.dota2baby.mapper.TeamMapper;
import my.cyh.dota2baby.park.hostory.MatchDetailsActivity;
import my.cyh.dota2baby.po.BuffTeamMatch;
import my.cyh.dota2baby.po.BuffTeamMatchItem;
import my.cyh.dota2baby.po.Roster;
import my.cyh.dota2baby.po.Team;
import my.cyh.dota2baby.utils.TimeUtil;
import my.cyh.dota2baby.utils.image.HtmlImageGetter;
import my.cyh.dota2baby.utils.image.ImageTagHandler;
import my.cyh.dota2baby.utils.task.DotaBuffTask;

/**
 * Hosts the tab strip and pager; the page order built in initPager is what onBackPressed and the
 * restored-fragment lookup depend on.
 */
public class TeamActivity extends ActionBarActivity {

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	/**
	 * Page list indexed by pager position 0 to 3; the comment page must stay at index 3 for the
	 * back handling and the fragment tag lookup.
	 */
	private List<Fragment> fragments;
	private PagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team);
		// Without a team there is nothing to show, so the activity closes.
		Team team = (Team) getIntent().getSerializableExtra("bean");
		if (team == null) {
			finish();
		} else {
			// The overview page reads App.baby to mark the followed team and to post follows, so
			// it is loaded from the local store when the static field is empty.
			if (App.baby == null) {
				App.baby = BabyMapper.getInstance().findBaby(this);
				if (App.baby == null) {
					finish();
				}
			}
			getSupportActionBar().setTitle(team.getName());
			initPager(team);
		}
	}

	/**
	 * The comment page seen through its FragmentImpl side, kept only so back presses can be
	 * forwarded to it.
	 */
	private FragmentImpl fragmentImpl;
	
	/**
	 * Builds one tab view per title and the four pages, then binds the pager to the tab strip.
	 */
	private void initPager(Team team) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", team);
		
		// Each tab is a quarter of App.screenWitch so four tabs fill the bar; with 1080 px that is
		// 270 px each, rounded down by integer division.
		String[] TITLES = getResources().getStringArray(R.array.team_nav);
		ArrayList<TextView> tvTabs = new ArrayList<TextView>();
		for (String string : TITLES) {
			TextView tab = new TextView(this);
			tab.setText(string);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setWidth(App.screenWitch / 4);
			tvTabs.add(tab);
		}
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_team);
		pager = (ViewPager) findViewById(R.id.pager_team);
		fragments = new ArrayList<Fragment>();
		
		// All three team pages share this bundle, so each reads the same Team under "bean".
		fragments.add(OverviewFragment.newInstance(bundle));
		fragments.add(RosterFragment.newInstance(bundle));
		fragments.add(MatchFragment.newInstance(bundle));
		
		// after recreation the pager shows the restored comment page, which then takes back
		Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_team + ":3");
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>", and the
		// default item id is the position, so ":3" finds the comment page; a new one for this team
		// id and type "team" is made only when none exists.
		CommentFragment fragment = restored != null ? (CommentFragment) restored : CommentFragment.newInstence(""+team.getTeam_id(), "team");
		fragmentImpl = fragment;
		fragments.add(fragment);
		
		// The adapter reads the fragments field, so the list must be filled before it is set on
		// the pager.
		adapter = new PagerAdapter();
		pager.setAdapter(adapter);
		tabs.setViewPager(pager, tvTabs);
		tabs.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageSelected(int position) {}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// On the comment page, back is passed to the comment fragment
		if (pager!=null && pager.getCurrentItem() == 3) {
			fragmentImpl.onFragment("back");
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Serves the prebuilt fragments by index. FragmentPagerAdapter calls getItem only when no
	 * fragment with the position's tag is already attached, so after recreation the restored
	 * fragments are shown instead of the new list entries.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter() {
			super(getSupportFragmentManager());
		}
		@Override
		public int getCount() {
			// Reports no pages until the list exists.
			return fragments==null?0:fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}
	
	/**
	 * Shows the team's logo, flag, win rate, record, information, achievements and a follow button
	 * with the vote count, with pull-to-refresh reloading from the server.
	 */
	public static class OverviewFragment extends BaseFragment implements OnClickListener, OnRefreshListener {
		private ImageView logo;
		private ImageView country;
		private TextView country_name, win_rate, record, data, achievements;
		Button btnFans;
		/**
		 * Team id sent by the pending follow request; the response handler copies it into
		 * App.baby, and 0 means no team followed.
		 */
		int tempTeam_id;
		
		SwipeRefreshLayout swipeLayout;
		
		public static OverviewFragment newInstance(Bundle bundle) {
			OverviewFragment fragment = new OverviewFragment();
			fragment.setArguments(bundle);
			return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_team_overview, container, false);
			return rootView;
		}
		
		@Override
		public void initViews() {
			logo = (ImageView) getView().findViewById(R.id.img_team_overview_logo);
			country = (ImageView) getView().findViewById(R.id.img_team_overview_country);
			country_name = (TextView) getView().findViewById(R.id.txt_team_overview_country);
			win_rate = (TextView) getView().findViewById(R.id.txt_team_overview_win_rate);
			record = (TextView) getView().findViewById(R.id.txt_team_overview_record);
			data = (TextView) getView().findViewById(R.id.txt_team_overview_data);
			achievements = (TextView) getView().findViewById(R.id.txt_team_overview_achievements);
			
			btnFans = (Button) getView().findViewById(R.id.btn_team_overview_fans);
			btnFans.setOnClickListener(this);
			
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_team);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		}
		
		Team team;
		LoadingDialog dialog;
		/**
		 * A stored team is shown at once; otherwise the spinner is started by hand and a fetch
		 * begins, since a programmatic refresh does not raise onRefresh itself.
		 */
		@Override
		public void init() {
			team = (Team) getArguments().getSerializable("bean");
			dialog = new LoadingDialog();

			Team cached = TeamMapper.getInstance().findTeam(getActivity(), team.getTeam_id());
			if (cached == null) {
				swipeLayout.setRefreshing(true);
				onRefresh();
			} else {
				// The stored copy replaces the argument team, so every later view and request uses
				// its fields.
				team = cached;
				refresh();
			}
		}

		@Override
		public void onRefresh() {
			httpGet();
		}
		
		/**
		 * Fills every view from team; called after a cache hit or after a fetched team has been
		 * stored.
		 */
		final void refresh() {
			ImageLoader.getInstance().displayImage(team.getLogo(), logo, App.defaultOptions);
			// The flag drawable is looked up by the country code as its name; getIdentifier
			// returns 0 when there is none, so the flag is left as laid out.
			int indentify = getResources().getIdentifier("my.cyh.dota2baby:drawable/"+team.getCountry_code(), null, null);
			if (indentify > 0) {
				country.setImageResource(indentify);
			}
			country_name.setText(team.getCountry_code());
			int won = team.getWon();
			int lost = team.getLost();
			// Whole-number percentage rounded down, with the divisor forced to 1 when no games
			// exist: 7 won and 3 lost gives 70%, 0 and 0 gives 0%.
			win_rate.setText((won * 100 / (won + lost > 0 ? won + lost : 1)) + "%");
			// Wins are shown in green and losses in red, joined by a dash.
			record.setText(Html.fromHtml("<font color='#a9cf54'>"+won+"</font> - <font color='#c23c2a'>"+lost+"</font>"));
			
			String informartion = team.getInformation();
			if (!TextUtils.isEmpty(informartion)) {
				data.setText(Html.fromHtml(informartion));
			}
			
			String achievementsStr = team.getAchievements();
			if (!TextUtils.isEmpty(achievementsStr)) {
				// The movement method makes links in the achievements HTML clickable; images in it
				// are loaded by HtmlImageGetter with the stub drawable shown meanwhile.
				achievements.setMovementMethod(LinkMovementMethod.getInstance());
				achievements.setText(Html.fromHtml(achievementsStr, new HtmlImageGetter(achievements, "/dota2baby/cache",
					getActivity().getResources().getDrawable(R.drawable.ic_stub)), new ImageTagHandler(getActivity())));
			}
			
			// The filled icon marks the team the user follows.
			if (App.baby.getTeam() == team.getTeam_id()) {
				btnFans.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_site_fav_unfav, 0, 0, 0);
			}
			btnFans.setText("+"+team.getPositive_votes());
		}
		
		/**
		 * Requests the team by id. On status 0 the "team" object replaces the field and is stored,
		 * and the views redraw only if the insert succeeds; other statuses are logged. Any
		 * response or error stops the spinner.
		 */
		private void httpGet() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("findTeamInfo?response=application/json");
			buffer.append("&team_id=");
			buffer.append(team.getTeam_id());

			StringRequest request = new StringRequest(Request.Method.GET, buffer.toString(), new Listener<String>() {
				@Override
				public void onResponse(String response) {
					swipeLayout.setRefreshing(false);
					Log.i("LBSCloudUtils", response);
					try {
						JSONObject result = new JSONObject(response).getJSONObject("return");
						if (result.getInt("status") == 0) {
							String contents = result.getString("team");
							team = App.gson.fromJson(contents, Team.class);
							if (TeamMapper.getInstance().insert(getActivity(), team)) {
								refresh();
							}
						} else {
							Log.i("LBSCloudUtils", result.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					swipeLayout.setRefreshing(false);
					e.printStackTrace();
				}
			});
			App.requestQueue.add(request);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_team_overview_fans:
				httpPost();
				break;
			}
		}

		/**
		 * Posts the new followed team with the user's account. App.baby changes only after the
		 * server answers status 0, and the button changes only when the local store also accepts
		 * it.
		 */
		private void httpPost() {
			// Following the shown team again unfollows it (team 0)
			if (App.baby.getTeam() != team.getTeam_id()) {
				tempTeam_id = team.getTeam_id();
			} else {
				tempTeam_id = 0;
			}
			
			// The loading dialog stays up until either listener dismisses it.
			dialog.show(getFragmentManager(), "loading");
			
			StringRequest request = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:8080/service/services/Dota2baby/updateBaby?response=application/json", 
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.i("onResponse", response);
							dialog.dismiss();
							
							try {
								JSONObject result = new JSONObject(response).getJSONObject("return");
								if (result.getInt("status") == 0) {
									App.baby.setTeam(tempTeam_id);
									// insertBaby returning more than 0 rows is taken as success;
									// otherwise the button keeps its old state even though
									// App.baby has already changed.
									int i = BabyMapper.getInstance().insertBaby(getActivity(), App.baby);
									if (i>0) {
										if (App.baby.getTeam() == team.getTeam_id()) {
											btnFans.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_site_fav_unfav, 0, 0, 0);
											// The count is derived from the loaded value each
											// time, not accumulated: with 10 loaded, following
											// shows +11 and unfollowing shows +9.
											btnFans.setText("+"+(team.getPositive_votes()+1));
										} else {
											btnFans.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_site_fav_normal, 0, 0, 0);
											btnFans.setText("+"+(team.getPositive_votes()-1));
										}
									}
								} else {
									Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							dialog.dismiss();
							e.printStackTrace();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("team", ""+tempTeam_id);
					params.put("account", App.baby.getAccount());
					return params;
				}
			};
			App.requestQueue.add(request);
		}

	}

	/**
	 * Lists the team's current and former players, stored locally and refreshed from the server on
	 * pull.
	 */
	public static class RosterFragment extends BaseListFragment implements OnRefreshListener, OnItemClickListener {

		SwipeRefreshLayout swipeLayout;
		
		public static RosterFragment newInstance(Bundle bundle) {
			RosterFragment fragment = new RosterFragment();
			fragment.setArguments(bundle);
			return fragment;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
			return rootView;
		}
		
		Adapter adapter;
		@Override
		public void initViews() {
			adapter = new Adapter();
			ListView listView = getListView();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_common_list);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		}
		
		Team team; 
		List<Roster> rosters;
		@Override
		public void init() {
			team = (Team) getArguments().getSerializable("bean");
			rosters = RosterMapper.getInstance().findAll(getActivity(), team.getTeam_id(), team.getName());
			if (rosters == null) {
				swipeLayout.setRefreshing(true);
				onRefresh();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onRefresh() {
			httpGet();
		}
		
		private void httpGet() {
			// Sends the team id and the team name as former_teams, then stores whatever roster
			// comes back.
			StringRequest request = new StringRequest(Request.Method.POST, 
					"http://203.0.113.10:8080/service/services/Dota2baby/findRoster?response=application/json", new Listener<String>() {
						@Override
						public void onResponse(String response) {
							swipeLayout.setRefreshing(false);
							Log.i("roster", response);
							try {
								JSONObject result = new JSONObject(response).getJSONObject("return");
								if (result.getInt("status") == 0) {
									String contents = result.getString("rosters");
									// The server sends a single object instead of an array for one roster
									if (contents.startsWith("[")) {
										// An array reply replaces the list with a new one; the
										// single-object branch below reuses the existing list when
										// there is one.
										rosters = App.gson.fromJson(contents, new TypeToken<List<Roster>>(){}.getType());
										RosterMapper.getInstance().inserts(getActivity(), rosters);
									} else {
										if (rosters == null) {
											rosters = new ArrayList<Roster>();
										} else {
											rosters.clear();
										}
										rosters.add(App.gson.fromJson(contents, Roster.class));
										RosterMapper.getInstance().inserts(getActivity(), rosters);
									}
									adapter.notifyDataSetChanged();
								} else {
									Log.i("LBSCloudUtils", result.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							swipeLayout.setRefreshing(false);
							e.printStackTrace();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("team_id", ""+team.getTeam_id());
					params.put("former_teams", team.getName());
					return params;
				}
			};
			App.requestQueue.add(request);
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens a detail dialog for the tapped player.
			RosterDialog dialog = RosterDialog.newInstance(adapter.getItem(position));
			dialog.show(getFragmentManager(), "detail");
		}
		class Adapter extends BaseAdapter {
			/**
			 * Resources are captured when the adapter is built in initViews, while the fragment is
			 * attached.
			 */
			private Resources resources = getActivity().getResources();
			@Override
			public int getCount() {
				return rosters==null?0:rosters.size();
			}
			@Override
			public Roster getItem(int position) {
				return rosters.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int itemPosition, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call, so the branches below need not reset the
				// colour or flag left by another player.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_roster, null);
				ImageView avatarmedium = (ImageView) view.findViewById(R.id.img_item_roster_avatarmedium);
				ImageView country = (ImageView) view.findViewById(R.id.img_item_roster_country);
				TextView roster_name = (TextView) view.findViewById(R.id.txt_item_roster_roster_name);
				TextView name = (TextView) view.findViewById(R.id.txt_item_roster_name);
				TextView position = (TextView) view.findViewById(R.id.txt_item_roster_position);

				final Roster roster = getItem(itemPosition);
				// Current members show their position, former members their present team
				if (team.getTeam_id() == roster.getTeam_id()) {
					name.setTextColor(getResources().getColor(R.color.v3p5_purple));
					// The player's position number is shown with a fixed suffix.
					position.setText(roster.getPosition()+"号位");
					int indentify = resources.getIdentifier("my.cyh.dota2baby:drawable/" + roster.getCountry_code(), null, null);
					if (indentify > 0) {
						country.setImageResource(indentify);
					}
				} else {
					position.setText(roster.getTeam_name());
				}
				
				name.setText(roster.getName());
				roster_name.setText(roster.getRoster_name());
				// Tapping the avatar opens the full picture in CommonImageActivity.
				avatarmedium.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), CommonImageActivity.class)
								.putExtra("url", roster.getPicture()));
					}
				});
				ImageLoader.getInstance().displayImage(roster.getPicture(), avatarmedium, App.roundOptions);
				return view;
			}

		}
	}

	/**
	 * Shows the team's recent series grouped by opponent, each expanding to its games. The data is
	 * always fetched as a web page, and DotaBuffTask parses it and hands back JSON through
	 * onTaskResult.
	 */
	public static class MatchFragment extends BaseFragment implements OnRefreshListener, TaskImpl, ExpandableListView.OnChildClickListener {
		
		SwipeRefreshLayout swipeLayout;
		
		public static MatchFragment newInstance(Bundle bundle) {
			MatchFragment fragment = new MatchFragment();
			fragment.setArguments(bundle);
			return fragment;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_team_match, container, false);
			return rootView;
		}
		
		private Adapter adapter;
		
		@Override
		public void initViews() {
			adapter = new Adapter();
			ExpandableListView listView = (ExpandableListView) getView().findViewById(R.id.exList_team_match);
			listView.setGroupIndicator(null);
			listView.setAdapter(adapter);
			listView.setOnChildClickListener(this);
			
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_team_match);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		}
		
		DotaBuffTask task;
		private Team team;
		@Override
		public void init() {
			team = (Team) getArguments().getSerializable("bean");
			// Nothing is cached here, so every start shows the spinner and fetches.
			swipeLayout.setRefreshing(true);
			onRefresh();
		}
		@Override
		public void onRefresh() {
			httpGet();
		}
		/**
		 * Downloads the team's page by team id; on success the spinner stays on until the parse
		 * result arrives.
		 */
		private void httpGet() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://zh.dotabuff.com/teams/");
			buffer.append(team.getTeam_id());
			
			StringRequest request = new StringRequest(Request.Method.GET, buffer.toString(), new Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The page is parsed in the background; the result arrives in onTaskResult
					try {
						// Kept in a field so onStop can cancel a parse still running.
						task = new DotaBuffTask(MatchFragment.this);
						task.execute(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					swipeLayout.setRefreshing(false);
					e.printStackTrace();
				}
			});
			App.requestQueue.add(request);
		}
		
		private List<BuffTeamMatch> matchs;
		@Override
		public void onTaskResult(String result) {
			swipeLayout.setRefreshing(false);
			if (!TextUtils.isEmpty(result)) {
				Log.i("result", result);
				matchs = App.gson.fromJson(result, new TypeToken<List<BuffTeamMatch>>(){}.getType());
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		public void onStop() {
			super.onStop();
			if (task != null) {
				task.cancel(true);
			}
		}
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			startActivity(new Intent(getActivity(), MatchDetailsActivity.class)
					.putExtra("id", adapter.getChild(groupPosition, childPosition).getMatch_id()));
			return false;
		}

		private class Adapter extends BaseExpandableListAdapter {
			private Resources resources = getResources();
			@Override
			public BuffTeamMatchItem getChild(int groupPosition, int childPosition) {
				// Games are the items of the group's series.
				return getGroup(groupPosition).getItems().get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_exlist_team_match_item, null);
				TextView number = (TextView) view.findViewById(R.id.txt_item_team_match_number);
				TextView create_time = (TextView) view.findViewById(R.id.txt_item_team_match_create_time);
				TextView result = (TextView) view.findViewById(R.id.txt_item_team_match_result);
				BuffTeamMatchItem match = getChild(groupPosition, childPosition);
				// Games are numbered downwards: with 3 children, child 0 is labelled 3 and child 2
				// is labelled 1.
				number.setText("第"+(getChildrenCount(groupPosition)-childPosition)+"局");
				// The game's UTC start time is formatted as month, day, hour and minute.
				create_time.setText(TimeUtil.formatUTC("MM月dd日HH时mm分", match.getCreate_time()));
				// Only "lost" shows the red loss text; any other value shows the green win text.
				if (match.getResult().equals("lost")) {
					result.setTextColor(resources.getColor(R.color.v3p5_event_red));
					result.setText("失败");
				} else {
					result.setTextColor(resources.getColor(R.color.v3p5_event_green));
					result.setText("胜利");
				}
				return view;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return getGroup(groupPosition).getItems().size();
			}

			@Override
			public BuffTeamMatch getGroup(int groupPosition) {
				return matchs.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return matchs == null ? 0 : matchs.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return 0;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_exlist_team_match, null);
				ImageView icon = (ImageView) view.findViewById(R.id.img_item_team_match_opponent_icon);
				TextView opponent = (TextView) view.findViewById(R.id.txt_item_team_match_opponent_name);
				TextView result = (TextView) view.findViewById(R.id.txt_item_team_match_result);
				BuffTeamMatch match = getGroup(groupPosition);
				// An opponent id of "0" skips the icon lookup; otherwise a drawable named after
				// the opponent id is used when it exists.
				if (!match.getOpponent_id().equals("0")) {
					int indentify = resources.getIdentifier("my.cyh.dota2baby:drawable/bg_honor_team_"+match.getOpponent_id(), null, null);
					if (indentify > 0) {
						icon.setImageResource(indentify);
					}
				} 
				opponent.setText(match.getOpponent_name());
				// Only a "win" series is coloured green; others keep the layout colour, and the
				// score is shown as wins dash losses.
				if (match.getResult().equals("win")) {
					result.setTextColor(resources.getColor(R.color.v3p5_event_green));
				}
				result.setText(match.getWin()+" - "+match.getLost());
				return view;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

		}
	}

}
