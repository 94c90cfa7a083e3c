/*
 * Shows one host, passed in the launching Intent as the serializable extra "bean", on a swipeable
 * screen of three pages: a summary of its bulletin and description, a paged grid of its Youku
 * videos, and a comment page. onCreate reads the host and builds the pager. The summary and video
 * pages receive the same Intent extras and read "bean" themselves. The summary page refreshes the
 * host from a web service and stores it through HostMapper. The video page fetches one page of
 * videos at a time, hands each raw response to SokuTask and gets the parsed list back through
 * onTaskResult.
 */
package my.cyh.dota2baby.park.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommentFragment;
import my.cyh.dota2baby.common.CommonPlayerActivity;
import my.cyh.dota2baby.impl.FragmentImpl;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.mapper.HostMapper;
import my.cyh.dota2baby.po.Host;
import my.cyh.dota2baby.po.SokuVideo;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.task.SokuTask;

import org.json.JSONObject;

public class HostActivity extends ActionBarActivity {

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private PagerAdapter adapter;
	/**
	 * Page positions follow the order of adding: 0 summary, 1 videos, 2 comments. onBackPressed
	 * and the fragment tag lookup below both depend on the comment page being at 2.
	 */
	private List<Fragment> fragments;
	private Host host;
	private FragmentImpl fragmentImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host);
		// The extra must be present, since host is used right away for the action bar title.
		host = (Host) getIntent().getSerializableExtra("bean");
		getSupportActionBar().setTitle(host.getName());
		initPager();
	}

	private void initPager() {
		// Screen width and density are kept in App statics and measured only while either is still
		// 0, so the first screen to run this fills them for later ones.
		if (App.screenWitch == 0 || App.densityDpi == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			App.screenWitch = dm.widthPixels;
			App.densityDpi = dm.densityDpi;
		}
		String TITLES[] = getResources().getStringArray(R.array.host_nav);
		ArrayList<TextView> tvTabs = new ArrayList<TextView>();
		for (String string : TITLES) {
			TextView tab = new TextView(this);
			tab.setText(string);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			// Each tab is a third of the screen wide; on a 1080 px screen that is 360 px, so three
			// tabs fill the strip.
			tab.setWidth(App.screenWitch / 3);
			tvTabs.add(tab);
		}
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_host);
		pager = (ViewPager) findViewById(R.id.pager_host);
		fragments = new ArrayList<Fragment>();
		fragments.add(SummaryFragment.newInstence(getIntent().getExtras()));
		fragments.add(VideoFragment.newInstence(getIntent().getExtras()));
		// The comment page is keyed by the host id as a string and the type "host".
		CommentFragment fragment = CommentFragment.newInstence(host.getId() + "", "host");
		// Kept as FragmentImpl so the back key can be forwarded to the comment page; after a
		// rotation the pager shows the restored one.
		Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_host + ":2");
		// FragmentPagerAdapter tags each fragment it attaches as "android:switcher:<pager
		// id>:<item id>", and the item id defaults to the position, so this finds a comment
		// fragment already attached at position 2.
		fragmentImpl = restored == null ? fragment : (FragmentImpl) restored;
		fragments.add(fragment);
		adapter = new PagerAdapter();
		pager.setAdapter(adapter);
		// The TextViews built above become the tab views, in the same order as the pages.
		tabs.setViewPager(pager, tvTabs);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Forces onCreateOptionsMenu to run again whenever the visible page changes.
				supportInvalidateOptionsMenu();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated, so the menu is empty; returning true still lets it be
		// shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// the comment page handles back itself
		if (pager != null && pager.getCurrentItem() == 2) {
			fragmentImpl.onFragment("back");
		} else {
			super.onBackPressed();
		}
	}

	public class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment with the position's tag is
			// attached, so after a restore the list entry can differ from the fragment on screen.
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// The default answer is POSITION_UNCHANGED, so pages are never removed or recreated
			// when the adapter is notified.
			return super.getItemPosition(object);
		}
	}

	public static class SummaryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

		public static SummaryFragment newInstence(Bundle bundle) {
			SummaryFragment fragment = new SummaryFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_host_summary, container, false);
			return rootView;
		}

		Host host;
		SwipeRefreshLayout swipeLayout;

		private TextView bulletin, description;

		@Override
		public void initViews() {
			bulletin = (TextView) getView().findViewById(R.id.txt_host_summary_bulletin);
			description = (TextView) getView().findViewById(R.id.txt_host_summary_description);
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_host_summary);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		}

		@Override
		public void init() {
			// init uses the views found in initViews, so initViews must have run first.
			host = (Host) getArguments().getSerializable("bean");
			refresh();
		}

		final void refresh() {
			// TextUtils.isEmpty is true for both null and "", so a missing bulletin or description
			// renders as blank text rather than reaching Html.fromHtml as null.
			bulletin.setText(Html.fromHtml(TextUtils.isEmpty(host.getBulletin()) ? "" : host.getBulletin()));
			description.setText(Html.fromHtml(TextUtils.isEmpty(host.getDescription()) ? "" : host.getDescription()));
			// Makes the links inside the rendered HTML respond to taps.
			bulletin.setMovementMethod(LinkMovementMethod.getInstance());
			description.setMovementMethod(LinkMovementMethod.getInstance());
		}

		@Override
		public void onRefresh() {
			httpGet();
		}

		/** http get **/
		private void httpGet() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("findHosts?response=application/json");
			buffer.append("&id=");
			// The service is asked for the JSON of this one host, by id.
			buffer.append(host.getId());
			StringRequest request = new StringRequest(Request.Method.GET, buffer.toString(), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The spinner is stopped before parsing, so it stops whatever the parse
					// outcome.
					swipeLayout.setRefreshing(false);
					try {
						JSONObject result = new JSONObject(response).getJSONObject("return");
						// Only status 0 is used; any other status leaves the host shown as it was.
						if (result.getInt("status") == 0) {
							String contents = result.getString("hosts");
							host = App.gson.fromJson(contents, Host.class);
							// The fresh host is saved locally before the texts are redrawn from
							// it.
							HostMapper.getInstance().insert(getActivity(), host);
							refresh();
						}
					} catch (Exception e) {
						// Malformed JSON or missing keys end here and are only printed.
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					swipeLayout.setRefreshing(false);
					e.printStackTrace();
				}
			});
			App.requestQueue.add(request);
		}
	}

	public static class VideoFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, TaskImpl {

		public static VideoFragment newInstence(Bundle bundle) {
			VideoFragment fragment = new VideoFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_video, container, false);
			return rootView;
		}

		private Adapter adapter;
		SwipeRefreshLayout swipeLayout;
		private Host host;
		private List<SokuVideo> videos;
		/**
		 * Index of the next Youku page to request, counting from 1; reset to 1 by onRefresh and
		 * advanced after each non-empty parsed result.
		 */
		private int page_index;
		SokuTask task;
		private StringRequest request;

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
			host = (Host) getArguments().getSerializable("bean");
			// Shows the spinner for the first load, since calling onRefresh from code does not
			// show it by itself.
			swipeLayout.setRefreshing(true);
			onRefresh();
		}

		@Override
		public void onRefresh() {
			page_index = 1;
			httpGet();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Log.i("onScrollStateChanged", view.getLastVisiblePosition() + ":" + (view.getCount() - 1));
				// With 12 videos the last index is 11, so an idle grid showing position 11 asks
				// for the next page. With an empty grid both sides are -1, so an idle scroll also
				// fetches.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					httpGet();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		/** http get **/
		private void httpGet() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://i.youku.com/u/");
			buffer.append(host.getYouku_id());
			buffer.append("/videos/order_1_view_1_page_");
			// A page_index of 3 ends the URL with "_page_3".
			buffer.append(page_index);
			// A page still asked for or parsed is dropped, so a page is appended once and a refresh
			// is not followed by a later page.
			if (request != null) {
				request.cancel();
			}
			if (task != null) {
				task.cancel(true);
			}
			request = new StringRequest(Request.Method.GET, buffer.toString(), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						// Kept so onStop and onDestroy can cancel a parse that is still running.
						task = new SokuTask(VideoFragment.this);
						// The raw response goes to SokuTask with "host"; the parsed JSON comes
						// back through onTaskResult.
						task.execute("host", response);
					} catch (Exception e) {
						// If the task cannot be created or started, onTaskResult will not run, so
						// the spinner is stopped here.
						swipeLayout.setRefreshing(false);
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					swipeLayout.setRefreshing(false);
					e.printStackTrace();
				}
			});
			App.requestQueue.add(request);
		}

		@Override
		public void onTaskResult(String result) {
			swipeLayout.setRefreshing(false);
			// An empty or null result only stops the spinner and leaves page_index as it was, so
			// the next scroll to the bottom asks for the same page again.
			if (!TextUtils.isEmpty(result)) {
				if (page_index == 1) {
					videos = App.gson.fromJson(result, new TypeToken<List<SokuVideo>>() {
					}.getType());
					// The JSON of page 1 is also saved under "cache_video_index".
					SharedUtil.putString(getActivity(), "cache_video_index", result);
				} else {
					List<SokuVideo> newvideos = App.gson.fromJson(result, new TypeToken<List<SokuVideo>>() {
					}.getType());
					if (newvideos != null && newvideos.size() > 0) {
						// An empty later page adds nothing, yet page_index still advances: an
						// empty page 3 moves it to 4.
						videos.addAll(newvideos);
					}
				}
				page_index++;
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onStop() {
			super.onStop();
			// Only the parse is cancelled here; a request still waiting can still answer and start
			// a new task.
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
			// The tapped video is passed as the "bean" extra to CommonPlayerActivity.
			startActivity(new Intent(getActivity(), CommonPlayerActivity.class).putExtra("bean", adapter.getItem(position)));
		}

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
				// Every row reports id 0.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row view is inflated on each call; the cover image loads through
				// ImageLoader with App.defaultOptions.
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
}
