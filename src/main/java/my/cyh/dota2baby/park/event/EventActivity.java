/*
 * Shows an event screen with three swipeable tabs: live league games, a team ranking and a league
 * list. The activity gives each tab label a third of the screen width and links a ViewPager to a
 * tab strip. It rebuilds the action bar menu on every page change, so only the games page offers a
 * date filter. Each tab is a list fragment that fills itself from a JSON web service through the
 * shared Volley queue. Teams and leagues are read from a local cache first and saved back after a
 * fetch, while games are paged by start date.
 */
package my.cyh.dota2baby.park.event;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommonWebActivity;
import my.cyh.dota2baby.impl.ActionbarImpl;
import my.cyh.dota2baby.mapper.LeagueMapper;
import my.cyh.dota2baby.mapper.TeamMapper;
import my.cyh.dota2baby.po.League;
import my.cyh.dota2baby.po.LeagueGame;
import my.cyh.dota2baby.po.Team;
import my.cyh.dota2baby.utils.TimeUtil;

import org.json.JSONObject;

/**
 * Hosts the pager and routes the action bar filter item to the games page.
 */
public class EventActivity extends ActionBarActivity {

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private PagerAdapter adapter;
	/**
	 * Pages in tab order (games, teams, leagues); PagerAdapter serves them by index, so this order
	 * must match the event_nav title array.
	 */
	private List<Fragment> fragments;
	/**
	 * Receives the filter action; it always points at the games fragment in slot 0.
	 */
	private ActionbarImpl actionbarImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		
		initPager();
	}

	private void initPager()
	{
		// The screen width is cached in App and measured only while it is still 0. Each label gets
		// a third of it, e.g. 1080 px gives 360 px tabs.
		if(App.screenWitch == 0)
		{
			DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        App.screenWitch = dm.widthPixels;
		}
		// One TextView label is built per title, so the number of titles should equal the three
		// pages added below.
		String[] TITLES = getResources().getStringArray(R.array.event_nav);
		ArrayList<TextView> tvTabs = new ArrayList<TextView>();
		for(String string: TITLES)
		{
			TextView tab = new TextView(this);
			tab.setText(string);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setWidth(App.screenWitch / 3);
			tvTabs.add(tab);
		}
		
        tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs_event);
        pager = (ViewPager)findViewById(R.id.pager_event);
        
        fragments = new ArrayList<Fragment>();
        
        // after recreation the pager shows the restored list page, which then takes the filter
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_event + ":0");
        LiveFragment liveFragment = restored != null ? (LiveFragment) restored : new LiveFragment();
        // Because FragmentPagerAdapter only calls getItem when no fragment with its tag exists,
        // the new Team and League instances below are used only on a first start.
        actionbarImpl = liveFragment;
        fragments.add(liveFragment);
        fragments.add(new TeamFragment());
        fragments.add(new LeagueFragment());
        adapter = new PagerAdapter();
        
        pager.setAdapter(adapter);
        // With three pages a limit of 3 keeps every page alive, so each list loads once and keeps
        // its rows while the user switches tabs.
        pager.setOffscreenPageLimit(3);

        tabs.setViewPager(pager,tvTabs);
        // The listener goes on the tab strip because the strip forwards the pager's page events to
        // it.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Forces onPrepareOptionsMenu to run again so the menu matches the newly selected
				// page.
				supportInvalidateOptionsMenu();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, because the items are chosen per page in
		// onPrepareOptionsMenu.
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	    // Prepare runs again on every invalidate, so the menu is cleared first to stop the filter
	    // item being added twice.
	    menu.clear();
	    
	    if(pager == null)
	    	return super.onPrepareOptionsMenu(menu);
	    
		// Only the games page gets the filter item; the team and league pages show an empty menu.
		switch(pager.getCurrentItem())
		{
			case 0:
				getMenuInflater().inflate(R.menu.common_only_filter, menu);
				break;
			case 1:
				
				break;
			case 2:
				break;
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id)
		{
			case R.id.action_filter:
				// The argument is null because LiveFragment ignores it and just opens its date
				// picker.
				actionbarImpl.onActionbar(null);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Supplies the prebuilt fragments by position; the fragment manager tags each one by pager id
	 * and position.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter()
		{
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return fragments == null? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}
	}
	
	/**
	 * Ranked team list: it shows cached teams when there are any, and otherwise fetches them from
	 * the service, caches them and shows them.
	 */
	public static class TeamFragment extends BaseListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
	{
		Adapter adapter;
		SwipeRefreshLayout swipeLayout;
		/**
		 * Shared with Adapter, which reads it directly; the adapter is notified whenever this
		 * reference is replaced.
		 */
		List<Team> teams;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_common_list,container, false);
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
			swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light,
					R.color.holo_orange_light, R.color.holo_red_light);
		}
		

		@Override
		public void init() {
			// init uses adapter and swipeLayout, so it depends on initViews having run first. A
			// null or empty cache starts a network load with the spinner showing.
			teams = TeamMapper.getInstance().findAll(getActivity());
			if(teams != null && teams.size() > 0){
				adapter.notifyDataSetChanged();
			}else{
				swipeLayout.setRefreshing(true);
				onRefresh();
			}
		}

		@Override
		public void onRefresh() {
			httpGet();
		}
		
		/**
		 * Fetches the whole team list in one request; there is no paging here.
		 */
		private void httpGet()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("findTeam?response=application/json");
			
			StringRequest request = new StringRequest(Request.Method.GET, buffer.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The spinner is stopped before parsing, so it stops even if the body
							// cannot be parsed.
							swipeLayout.setRefreshing(false);
							try {
								// The body is an object whose "return" member holds a status (0
								// means success), a message, and the teams.
								JSONObject result = new JSONObject(response).getJSONObject("return");
								if(result.getInt("status") == 0)
								{
									String contents = result.getString("teams");
									// The service sends a JSON array for several teams and a
									// single object for one team. The leading bracket decides
									// which, and both paths replace the list and write it to the
									// cache.
									if(contents.startsWith("["))
									{
										teams = App.gson.fromJson(
												contents,new TypeToken<List<Team>>(){}.getType());
										TeamMapper.getInstance().inserts(getActivity(),
												teams);
									}
									else
									{
										teams = new ArrayList<Team>();
										Team team = App.gson.fromJson(contents, Team.class);
										TeamMapper.getInstance().insert(getActivity(), team);
										teams.add(team);
									}
									adapter.notifyDataSetChanged();
								}
								else
									Log.i("LBSCloudUtils", result.getString("message"));
								
							} catch (Exception e) {
								// Any parse error is swallowed, and the list keeps whatever it
								// showed before.
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							swipeLayout.setRefreshing(false);
							error.printStackTrace();
						}
					});
			
			App.requestQueue.add(request);
		}
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// The tapped Team goes to TeamActivity as the "bean" extra, so Team has to be
			// Serializable or Parcelable for this putExtra overload.
			startActivity(new Intent(getActivity(),TeamActivity.class).putExtra("bean",this.adapter.getItem(position)));
		}
		
		class Adapter extends BaseAdapter{

			private Resources resources;
			
			public Adapter()
			{
				// getActivity() is called here, so the adapter must be created while the fragment
				// is attached, as initViews does.
				resources = getActivity().getResources();
			}
			
			@Override
			public int getCount() {
				return teams == null ? 0 : teams.size();
			}

			@Override
			public Team getItem(int position) {
				return teams.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0; item clicks look rows up by position, not by id.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_team, null);

				ImageView country = (ImageView)view.findViewById(R.id.img_item_team_country);
				TextView name = (TextView)view.findViewById(R.id.txt_item_team_name);
				TextView positive_votes = (TextView)view.findViewById(R.id.txt_item_team_positive_votes);
				TextView ranked = (TextView)view.findViewById(R.id.txt_item_team_ranked);
				
				Team team = getItem(position);
				// Looks up a drawable named after the country code. getIdentifier returns 0 when
				// there is none, and then the flag keeps the layout's default image.
				int indentify = resources.getIdentifier(
						"my.cyh.dota2baby:drawable/"+team.getCountry_code(), null, null);
				if(indentify > 0)
					country.setImageResource(indentify);
				name.setText(team.getName());
				positive_votes.setText(team.getPositive_votes() + "人支持");
				
				// Row order is the ranking: position 0 gets the first-place color, positions 1 and
				// 2 the second color, and the rest keep the layout color. For example, position 2
				// shows "#3".
				if(position == 0)
					ranked.setTextColor(getResources().getColor(R.color.ranked_first));
				else if(position > 0 && position < 3)
					ranked.setTextColor(getResources().getColor(R.color.ranked_secend));
				ranked.setText("#" + (position+1));
				return view;
			}
			
		}

	}
	
	/**
	 * Paged list of league games from a chosen start date. Pull-to-refresh and date changes reload
	 * page 0, and scrolling to the bottom appends the next page.
	 */
	public static class LiveFragment extends BaseListFragment implements
			ActionbarImpl, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
			AbsListView.OnScrollListener {

		Adapter adapter;
		SwipeRefreshLayout swipeLayout;
		List<LeagueGame> leagueGames;
		/**
		 * Its date is sent as start_time. init sets it to now, and the date picker changes it.
		 */
		Calendar calendar;
		/**
		 * Index of the next page to request. It is reset to 0 by refresh and by a date change, and
		 * it advances only after a page is parsed.
		 */
		int page_index;
		// the page request in flight, dropped when the next one is sent
		StringRequest request;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_common_list,
					container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			adapter = new Adapter(getActivity());

			ListView listView = getListView();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnScrollListener(this);

			swipeLayout = (SwipeRefreshLayout) getView().findViewById(
					R.id.swipe_common_list);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright,
					R.color.holo_green_light, R.color.holo_orange_light,
					R.color.holo_red_light);
		}

		@Override
		public void init() {
			// Starts from today. page_index is still 0 at this point, so the first response fills
			// the list.
			calendar = Calendar.getInstance(Locale.getDefault());
			calendar.setTimeInMillis(System.currentTimeMillis());

			swipeLayout.setRefreshing(true);
			httpGet();
		}

		/**
		 * Opens a date picker seeded with the current filter date; the result argument is not
		 * used.
		 */
		@Override
		public void onActionbar(String result) {
			DatePickerDialog dlg = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {
						// Each dialog gets a new listener, so this flag lets each dialog apply its
						// date at most once.
						private boolean mFired = true;
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Do nothing if dialog has already been fired
							if (mFired) {
								// Set flag to guard against another firing of
								// this method
								mFired = false;

								// Handle actual date setting
								calendar.set(year, monthOfYear, dayOfMonth);
								// The old date's games are cleared and the empty list is shown at
								// once, and page_index is reset so the response replaces the list.
								if (leagueGames != null)
									leagueGames.clear();
								adapter.notifyDataSetChanged();

								swipeLayout.setRefreshing(true);
								page_index = 0;
								httpGet();
							}
						}
					}, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			dlg.show();
		}

		@Override
		public void onRefresh() {
			// Reloads from page 0 for the current date; the response replaces the list.
			page_index = 0;
			httpGet();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Log.i("onScrollStateChanged", view.getLastVisiblePosition()
						+ ":" + (view.getCount() - 1));
				// A load is requested only when scrolling stops with the last row on screen. For
				// example, with 20 rows, stopping while row 19 is visible asks for page
				// page_index.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					httpGet();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		/**
		 * The query carries the date as yyyy-MM-dd and the current page_index.
		 */
		final void httpGet() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("findLeagueGame?response=application/json");
			buffer.append("&start_time=");
			buffer.append(DateFormat.format("yyyy-MM-dd", calendar).toString());
			buffer.append("&page_index=");
			buffer.append(page_index);

			if (request != null) {
				// Cancelling the older request means its response is never delivered. A slow
				// earlier page therefore cannot be merged after a newer one.
				request.cancel();
			}
			request = new StringRequest(Request.Method.GET, buffer
					.toString(), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					swipeLayout.setRefreshing(false);
					try {
						JSONObject result = new JSONObject(response)
								.getJSONObject("return");
						if (result.getInt("status") == 0) {
							String contents = result.getString("leagueGames");
							// An array holds several games; any other value is parsed as a single
							// game. On page 0 either form replaces the list, and on later pages it
							// is appended.
							if (contents.contains("[")) {
								if (page_index == 0)
									leagueGames = App.gson.fromJson(contents,
											new TypeToken<List<LeagueGame>>() {
											}.getType());
								else {
									List<LeagueGame> newbeans = new Gson()
											.fromJson(
													contents,
													new TypeToken<List<LeagueGame>>() {
													}.getType());
									leagueGames.addAll(newbeans);
								}
								// The index moves on only after a successful parse, so a failed
								// page is asked for again on the next scroll to the bottom.
								page_index++;
							} else {
								// A single game on page 0 starts a fresh list, creating it if none
								// exists yet.
								if (page_index == 0) {
									if (leagueGames == null)
										leagueGames = new ArrayList<LeagueGame>();
									else
										leagueGames.clear();
								}

								leagueGames.add(App.gson.fromJson(contents,
										LeagueGame.class));
								page_index++;
							}
							adapter.notifyDataSetChanged();
						} else
							Log.i("LBSCloudUtils", result.getString("message"));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					swipeLayout.setRefreshing(false);
					error.printStackTrace();
				}
			});

			App.requestQueue.add(request);
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			// The tapped LeagueGame goes to LobbyActivity as the "bean" extra.
			startActivity(new Intent(getActivity(), LobbyActivity.class).putExtra("bean",this.adapter.getItem(position)));
		}

		class Adapter extends BaseAdapter {

			/**
			 * Reused for every score row and emptied with setLength(0) before each use, so no text
			 * carries over.
			 */
			private StringBuilder builder;
			private Resources resources;

			public Adapter(Context context) {
				super();
				resources = context.getResources();
				builder = new StringBuilder();
			}

			@Override
			public int getCount() {
				return leagueGames == null ? 0 : leagueGames.size();
			}

			@Override
			public LeagueGame getItem(int position) {
				return leagueGames.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_list_leaguegame, null);

				ImageView team_icon_1 = (ImageView) view
						.findViewById(R.id.img_item_leaguegame_team_country_icon_1);
				ImageView team_icon_2 = (ImageView) view
						.findViewById(R.id.img_item_leaguegame_team_country_icon_2);
				TextView vs = (TextView) view
						.findViewById(R.id.txt_item_leaguegame_vs);
				TextView team_name_1 = (TextView) view
						.findViewById(R.id.txt_item_leaguegame_team_name_1);
				TextView team_name_2 = (TextView) view
						.findViewById(R.id.txt_item_leaguegame_team_name_2);

				LeagueGame leagueGame = getItem(position);
				team_name_1.setText(leagueGame.getRadiant_team_tag());
				team_name_2.setText(leagueGame.getDire_team_tag());

				// get live game vs
				switch (leagueGame.getStatus()) {
				case 10:
					vs.setText(TimeUtil.format("MM-dd HH:mm", leagueGame
							.getStart_time()));
					break;
				case 11:
					vs.setTextColor(resources.getColor(R.color.v3p5_blue));
					vs.setText("正在直播");
					break;
				case 12:
					int radiant_score = leagueGame.getRadiant_score();
					int dire_score = leagueGame.getDire_score();
					builder.setLength(0);
					// The higher score gets the first color and the lower score the second. A 2:1
					// radiant win colors 2 with the first color. A tie, such as 1:1, falls to the
					// else branch, so radiant gets the second color.
					if (radiant_score > dire_score) {
						builder.append("<font color='#4f935e'>");
						builder.append(radiant_score);
						builder
								.append("</font>：<font color='#d5090f'>");
						builder.append(dire_score);
						builder.append("</font>");
						vs.setText(Html.fromHtml(builder.toString()));
					} else {
						builder.append("<font color='#d5090f'>");
						builder.append(radiant_score);
						builder
								.append("</font>：<font color='#4f935e'>");
						builder.append(dire_score);
						builder.append("</font>");
						vs.setText(Html.fromHtml(builder.toString()));
					}
					break;
				}

				// get live game icon;
				int indentify_1 = resources.getIdentifier("my.cyh.dota2baby:drawable/"
						+ leagueGame.getRadiant_team_country(), null, null);
				if (indentify_1 > 0)
					team_icon_1.setImageResource(indentify_1);

				int indentify_2 = resources.getIdentifier("my.cyh.dota2baby:drawable/"
						+ leagueGame.getDire_team_country(), null, null);
				if (indentify_2 > 0)
					team_icon_2.setImageResource(indentify_2);
				return view;
			}

		}
	}
	
	/**
	 * League list: it shows cached leagues when there are any, and otherwise fetches, caches and
	 * shows them. Tapping a league opens its tournament page.
	 */
	public static class LeagueFragment extends BaseListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
	{
		Adapter adapter;
		SwipeRefreshLayout swipeLayout;
		List<League> leagues;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_common_list,container, false);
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
			swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light,
					R.color.holo_orange_light, R.color.holo_red_light);
		}
		

		@Override
		public void init() {
			leagues = LeagueMapper.getInstance().findAll(getActivity());
			if(leagues != null && leagues.size() > 0){
				adapter.notifyDataSetChanged();
			}else{
				swipeLayout.setRefreshing(true);
				onRefresh();
			}
		}

		@Override
		public void onRefresh() {
			httpGet();
		}
		
		private void httpGet()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("findLeague?response=application/json");
			
			StringRequest request = new StringRequest(Request.Method.GET, buffer.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The raw response is logged before parsing.
							Log.i("leaguelist", response);
							
							swipeLayout.setRefreshing(false);
							try {
								JSONObject result = new JSONObject(response).getJSONObject("return");
								if(result.getInt("status") == 0)
								{
									String contents = result.getString("leagues");
									// As with teams, an array means several leagues and a single
									// object means one, and either form replaces the list and the
									// cache.
									if(contents.startsWith("["))
									{
										leagues = App.gson.fromJson(
												contents,new TypeToken<List<League>>(){}.getType());
										LeagueMapper.getInstance().inserts(getActivity(),
												leagues);
									}
									else
									{
										leagues = new ArrayList<League>();
										League league = App.gson.fromJson(contents, League.class);
										LeagueMapper.getInstance().insert(getActivity(), league);
										leagues.add(league);
									}
									adapter.notifyDataSetChanged();
								}
								else
									Log.i("LBSCloudUtils", result.getString("message"));
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							swipeLayout.setRefreshing(false);
							error.printStackTrace();
						}
					});
			
			App.requestQueue.add(request);
		}
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			
			// Passes only the tournament URL, under the "url" extra, to the shared web activity.
			startActivity(new Intent(getActivity(),CommonWebActivity.class)
				.putExtra("url", this.adapter.getItem(position).getTournament_url()));
		}
		
		class Adapter extends BaseAdapter{
			
			@Override
			public int getCount() {
				return leagues == null ? 0 : leagues.size();
			}

			@Override
			public League getItem(int position) {
				return leagues.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_league, null);

				ImageView logo = (ImageView)view.findViewById(R.id.img_item_league_logo);
				TextView name = (TextView)view.findViewById(R.id.txt_item_league_name);
				TextView description = (TextView)view.findViewById(R.id.txt_item_league_description);
				
				League league = getItem(position);
				name.setText(league.getName());
				description.setText(league.getDescription());
				// The logo loads asynchronously through the shared image loader with the app-wide
				// display options.
				ImageLoader.getInstance().displayImage(league.getLogo(), logo, App.defaultOptions);
				return view;
			}
		}
	}
}
