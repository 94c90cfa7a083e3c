/*
 * Shows videos in a three-tab pager: a paged grid of search results, a fixed grid of albums and a
 * list of hosts. The first tab's fragment is also the search target. A query from the action-bar
 * search view, or an album title passed up through onFragment, reloads its grid from page 1. That
 * grid first shows the page cached in shared preferences. It then fetches page 1 with Volley and
 * hands the body to SokuTask, and onTaskResult turns the resulting JSON into videos, appending
 * later pages as the grid is scrolled to its end. The host tab shows hosts from HostMapper and
 * asks the service on pull-to-refresh or when HostMapper returns no list.
 */
package my.cyh.dota2baby.park.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommonPlayerActivity;
import my.cyh.dota2baby.impl.FragmentImpl;
import my.cyh.dota2baby.impl.SearchImpl;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.main.NearbySearchDialog;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.mapper.HostMapper;
import my.cyh.dota2baby.po.Album;
import my.cyh.dota2baby.po.Host;
import my.cyh.dota2baby.po.SokuVideo;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.task.SokuTask;

public class VideoActivity extends ActionBarActivity implements FragmentImpl {

	private SearchView searchView;
	/**
	 * The fragment that search-view queries and album picks are sent to; it is chosen in
	 * initPager.
	 */
	private SearchImpl searchImpl;

	/**
	 * Pages in tab order: 0 is the search grid, 1 the albums, 2 the hosts. The menu switch and
	 * onFragment both rely on this order.
	 */
	private List<Fragment> fragments;

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;

	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// App.baby is loaded from BabyMapper only when unset; if none is stored, the activity
		// finishes before the pager is built.
		if (App.baby == null) {
			App.baby = BabyMapper.getInstance().findBaby(this);
			if (App.baby == null) {
				this.finish();
				return;
			}
		}
		initPager();
	}

	private void initPager() {
		// Screen width and density are measured once and cached in App; the tab widths below use
		// the width.
		if (App.screenWitch == 0 || App.densityDpi == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			App.screenWitch = dm.widthPixels;
			App.densityDpi = dm.densityDpi;
		}
		String[] TITLES = getResources().getStringArray(R.array.video_nav);
		ArrayList<TextView> tvTabs = new ArrayList<TextView>();
		for (String string : TITLES) {
			TextView tab = new TextView(this);
			tab.setText(string);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			// Each tab gets a third of the screen width, e.g. a 1080 px screen gives 360 px tabs,
			// so three fit across.
			tab.setWidth(App.screenWitch / 3);
			tvTabs.add(tab);
		}
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_video);
		pager = (ViewPager) findViewById(R.id.pager_video);
		// An empty keyword makes this page load the default listing. The same instance is the
		// search target for the menu and for album picks; after a rotation the pager shows the
		// restored page 0, so that one is the target.
		IndexFragment indexFragment = IndexFragment.newInstance("");
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this finds a page-0 fragment the fragment manager restored.
		Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_video + ":0");
		searchImpl = restored == null ? indexFragment : (SearchImpl) restored;
		fragments = new ArrayList<Fragment>();
		fragments.add(indexFragment);
		fragments.add(new AlbumFragment());
		fragments.add(new HostFragment());
		adapter = new PagerAdapter();
		pager.setAdapter(adapter);
		tabs.setViewPager(pager, tvTabs);
		// The strip forwards the pager's page changes, so the listener is set on the strip rather
		// than on the pager.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// each page has its own menu
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Serves the fragments list by position. FragmentPagerAdapter calls getItem only when the
	 * manager holds no fragment under that position's tag, so after a restore the restored
	 * fragment is shown instead.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter() {
			super(getSupportFragmentManager());
		}

		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}

		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * The inherited result is POSITION_UNCHANGED, so notifyDataSetChanged never swaps out a
		 * page's fragment.
		 */
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded search view; it leaves the activity only when there is
		// no search view or it is already iconified.
		if (searchView == null) {
			super.onBackPressed();
		} else {
			if (searchView.isIconified()) {
				super.onBackPressed();
			} else {
				searchView.setIconified(true);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each invalidate, so items from the previous page do not carry
		// over.
		menu.clear();
		// Null when onCreate finished without a baby, so there is no page to choose a menu for.
		if (pager == null) {
			return super.onPrepareOptionsMenu(menu);
		}
		int position = pager.getCurrentItem();
		switch (position) {
		case 0:
			getMenuInflater().inflate(R.menu.common_only_searchview, menu);
			MenuItem searchItem = menu.findItem(R.id.action_search);
			// searchView is replaced each time page 0's menu is rebuilt, and onBackPressed works
			// on this latest one.
			searchView = (SearchView) (MenuItemCompat.getActionView(searchItem));
			searchView.setOnSearchClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {

				@Override
				public boolean onClose() {
					return false;
				}
			});
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					// searchImpl prefixes the query with "dota2 " and reloads from page 1.
					searchImpl.onSearch(query);
					InputMethodManager imm = (InputMethodManager) VideoActivity.this.getSystemService(INPUT_METHOD_SERVICE);
					// Returning true marks the submit as handled, so the search view does not also
					// launch its default search.
					imm.hideSoftInputFromWindow(VideoActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					return false;
				}
			});
			break;
		case 1:
		case 2:
			// Pages 1 and 2 use a separate menu resource instead of the search one.
			getMenuInflater().inflate(R.menu.common_void, menu);
			break;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_filter:
			NearbySearchDialog searchDialog = new NearbySearchDialog();
			searchDialog.show(getSupportFragmentManager(), "searchDialog");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFragment(String result) {
		// Receives an album title from AlbumFragment, switches to the search tab and searches it.
		// For example, the album "dota2 Headshot" becomes the query "dota2 dota2 Headshot".
		pager.setCurrentItem(0);
		searchImpl.onSearch(result);
	}

	/**
	 * Paged grid of search results. page_index is the next page to fetch: onRefresh resets it to
	 * 1, and onTaskResult advances it after each non-empty result. Page 1 therefore replaces
	 * videos, and later pages append to it.
	 */
	public static class IndexFragment extends BaseFragment implements SearchImpl, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, TaskImpl {

		private Adapter adapter;

		/**
		 * Null until the cache or page 1 is parsed; the adapter counts null as empty.
		 */
		private List<SokuVideo> videos;

		private int page_index;

		SwipeRefreshLayout swipeLayout;

		/**
		 * An empty keyword selects the default listing URL; any other keyword is URL-encoded into
		 * a search URL.
		 */
		private String keyword = "";

		public static IndexFragment newInstance(String keyword) {
			Bundle bundle = new Bundle();
			bundle.putString("keyword", keyword);
			IndexFragment fragment = new IndexFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_video, container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			adapter = new Adapter();
			GridView gridView = (GridView) getView().findViewById(R.id.grid_video);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			gridView.setOnScrollListener(this);
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_video);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		}

		@Override
		public void init() {
			// The arguments keep the keyword given to newInstance; a query set later by onSearch
			// is not written back there.
			keyword = getArguments().getString("keyword");
			// The last page 1 saved by onTaskResult is shown at once while a fresh copy loads.
			String result = SharedUtil.getString(getActivity(), "cache_video_index");
			if (!TextUtils.isEmpty(result)) {
				videos = App.gson.fromJson(result, new CachedVideosTypeToken().getType());
				adapter.notifyDataSetChanged();
			}
			// onRefresh is called directly here, and that does not show the spinner, so it is
			// switched on first.
			swipeLayout.setRefreshing(true);
			onRefresh();
		}

		@Override
		public void onRefresh() {
			// Every refresh starts again at page 1, whose result replaces the list.
			page_index = 1;
			httpGet();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				Log.i("onScrollStateChanged", view.getLastVisiblePosition() + ":" + (view.getCount() - 1));
				// load the next page once the last item is visible
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// Asks for page_index, which onTaskResult has already advanced past the last
					// page shown.
					httpGet();
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onSearch(String result) {
			// Drops the previous search's results; the new page 1 then replaces the list.
			if (videos != null) {
				videos.clear();
			}
			// For example, "axe" becomes "dota2 axe", which httpGet encodes as "dota2+axe".
			keyword = "dota2 " + result;
			swipeLayout.setRefreshing(true);
			onRefresh();
		}

		private void httpGet() {
			StringBuffer buffer = new StringBuffer();
			try {
				Log.i("keyword", keyword + "");
				// The URL is the listing or keyword path, an order segment, page_index and a fixed
				// query string; with page_index 3 the path ends in "_page_3".
				if (TextUtils.isEmpty(keyword)) {
					buffer.append("http://www.soku.com/search_video/q_dota2");
					buffer.append("_orderby_2_page_");
				} else {
					buffer.append("http://www.soku.com/search_video/q_");
					buffer.append(URLEncoder.encode(keyword, "utf-8"));
					buffer.append("_orderby_1_page_");
				}
				buffer.append(page_index);
				buffer.append("?vt=1");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A page still asked for or parsed is dropped, so a page is appended once and a refresh
			// is not followed by a later page.
			if (request != null) {
				request.cancel();
			}
			if (task != null) {
				task.cancel(true);
			}
			// The request is kept so that the next load or onDestroy can cancel it; Volley
			// delivers its listeners on the main thread.
			request = new StringRequest(Request.Method.GET, buffer.toString(), new IndexResponseListener(this), new IndexErrorListener(this));
			App.requestQueue.add(request);
		}

		@Override
		public void onTaskResult(String result) {
			// The spinner stops for every result, even an empty one.
			swipeLayout.setRefreshing(false);
			// An empty result leaves the list and page_index as they were, so the same page is
			// asked for again.
			if (!TextUtils.isEmpty(result)) {
				if (page_index == 1) {
					videos = App.gson.fromJson(result, new FirstPageVideosTypeToken().getType());
					// Only page 1 is cached, as the raw JSON that init reads back.
					SharedUtil.putString(getActivity(), "cache_video_index", result);
				} else {
					List<SokuVideo> newvideos = App.gson.fromJson(result, new NextPageVideosTypeToken().getType());
					// A null or empty later page adds nothing, yet page_index still advances
					// below.
					if (newvideos != null && newvideos.size() > 0) {
						videos.addAll(newvideos);
					}
				}
				page_index++;
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Package-visible so that IndexResponseListener can store the task it starts.
		 */
		SokuTask task;
		private StringRequest request;

		@Override
		public void onStop() {
			super.onStop();
			// A parse still running when the fragment stops is cancelled.
			if (task != null) {
				task.cancel(true);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// a page answered or parsed after this would reach a fragment without its activity
			if (request != null) {
				request.cancel();
			}
			if (task != null) {
				task.cancel(true);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped SokuVideo travels as the "bean" extra, which putExtra accepts only for a
			// Serializable or Parcelable value.
			startActivity(new Intent(getActivity(), CommonPlayerActivity.class).putExtra("bean", adapter.getItem(position)));
		}

		/**
		 * Reads videos directly, so each change to videos must be followed by
		 * notifyDataSetChanged.
		 */
		private class Adapter extends BaseAdapter {

			@Override
			public int getCount() {
				return videos == null ? 0 : videos.size();
			}

			@Override
			public SokuVideo getItem(int position) {
				return videos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh item view is inflated on every call instead of reusing convertView;
				// covers load asynchronously through ImageLoader.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_grid_video, null);
				ImageView cover = (ImageView) view.findViewById(R.id.img_item_video_cover);
				TextView title = (TextView) view.findViewById(R.id.txt_item_video_title);
				TextView duration = (TextView) view.findViewById(R.id.txt_item_video_duration);
				SokuVideo video = getItem(position);
				ImageLoader.getInstance().displayImage(video.getCover(), cover, App.defaultOptions);
				title.setText(video.getTitle());
				duration.setText(video.getDuration());
				return view;
			}
		}
	}

	/**
	 * Fixed grid of albums. A tap sends the album's title to the activity through FragmentImpl,
	 * which turns it into a search on tab 0.
	 */
	public static class AlbumFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

		private Adapter adapter;

		private List<Album> albums;

		private FragmentImpl fragmentImpl;

		private SwipeRefreshLayout swipeLayout;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The cast throws ClassCastException for an activity that does not implement
			// FragmentImpl; VideoActivity implements it.
			fragmentImpl = (FragmentImpl) activity;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_album, container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			adapter = new Adapter();
			GridView gridView = (GridView) getView().findViewById(R.id.grid_album);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_album);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		}

		@Override
		public void init() {
			// The list is rebuilt in code on each init; each album's title later serves as its
			// search query.
			albums = new ArrayList<Album>();
			Album album;
			album = new Album();
			album.setCover("http://img0.imgtn.bdimg.com/it/u=3235072853,23136445&fm=21&gp=0.jpg");
			album.setTitle("Dota 2 Top Plays Weekly");
			albums.add(album);
			album = new Album();
			album.setCover("http://img1.imgtn.bdimg.com/it/u=407146996,2896486593&fm=23&gp=0.jpg");
			album.setTitle("DOTA2小技巧");
			albums.add(album);
			album = new Album();
			album.setCover("http://img0.imgtn.bdimg.com/it/u=245827392,3155163684&fm=21&gp=0.jpg");
			album.setTitle("DOTA2 WoDotA");
			albums.add(album);
			album = new Album();
			album.setCover("http://img1.imgtn.bdimg.com/it/u=1588469002,2449865361&fm=15&gp=0.jpg");
			album.setTitle("dota2 Headshot");
			albums.add(album);
			album = new Album();
			album.setCover("http://img5.imgtn.bdimg.com/it/u=430420906,1124370361&fm=15&gp=0.jpg");
			album.setTitle("dota2 fails of the week");
			albums.add(album);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onRefresh() {
			httpGet();
		}

		private void httpGet() {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the title is sent up; onFragment prefixes it and runs the search.
			fragmentImpl.onFragment(adapter.getItem(position).getTitle());
		}

		private class Adapter extends BaseAdapter {

			@Override
			public int getCount() {
				return albums == null ? 0 : albums.size();
			}

			@Override
			public Album getItem(int position) {
				return albums.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_grid_album, null);
				ImageView cover = (ImageView) view.findViewById(R.id.img_item_album_cover);
				TextView title = (TextView) view.findViewById(R.id.txt_item_album_title);
				Album album = getItem(position);
				// Album covers use the rounded display options, while video covers use the default
				// ones.
				ImageLoader.getInstance().displayImage(album.getCover(), cover, App.roundOptions);
				title.setText(album.getTitle());
				return view;
			}
		}
	}

	/**
	 * Host list. hosts, swipeLayout and adapter are package-visible so that HostResponseListener
	 * and HostErrorListener can update them.
	 */
	public static class HostFragment extends BaseListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
		Adapter adapter;
		List<Host> hosts;
		SwipeRefreshLayout swipeLayout;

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
			swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		}

		@Override
		public void init() {
			// Stored hosts are shown when HostMapper returns a list, even an empty one; only a
			// null result triggers a fetch.
			hosts = HostMapper.getInstance().findAll(getActivity());
			if (hosts == null) {
				// The spinner is switched on by hand because onRefresh is called directly.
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

		/**
		 * Each refresh sends a new request. The response listener replaces and stores hosts, and
		 * the error listener only stops the spinner.
		 */
		private void httpGet() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("findHosts?response=application/json");
			StringRequest request = new StringRequest(Request.Method.GET, buffer.toString(), new HostResponseListener(this), new HostErrorListener(this));
			App.requestQueue.add(request);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped Host goes to HostActivity as the "bean" extra.
			startActivity(new Intent(getActivity(), HostActivity.class).putExtra("bean", adapter.getItem(position)));
		}

		class Adapter extends BaseAdapter {

			@Override
			public int getCount() {
				// Null hosts, before a load or a fetch, count as an empty list.
				return hosts == null ? 0 : hosts.size();
			}

			@Override
			public Host getItem(int position) {
				return hosts.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_host, null);
				ImageView icon = (ImageView) view.findViewById(R.id.img_item_host_icon);
				TextView name = (TextView) view.findViewById(R.id.txt_item_host_name);
				TextView reason = (TextView) view.findViewById(R.id.txt_item_host_reason);
				Host host = getItem(position);
				ImageLoader.getInstance().displayImage(host.getIcon(), icon, App.roundOptions);
				name.setText(host.getName());
				reason.setText(host.getReason());
				return view;
			}

		}

	}
}
