/*
 * Shows the forum thread list, but only when a baby record can be found; otherwise the activity
 * closes itself. The hosted ThreadFragment first shows the first page cached from an earlier run,
 * then asks the server for page 0. A pull-to-refresh resets paging to page 0, and stopping the
 * scroll on the last row asks for the next page. Replies on page 0 replace the list and update the
 * cache, while later pages are appended. The adapter draws sticky threads with a short layout and
 * all others with author badges.
 */
package my.cyh.dota2baby.park.forum;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.friend.BabyInformationActivity;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.po.Thread;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.TimeUtil;

import org.json.JSONObject;

public class ThreadActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thread);
		// The static App.baby is loaded from BabyMapper when it is empty. If it is still null,
		// finish() and return stop the fragment from being added.
		if (App.baby == null) {
			App.baby = BabyMapper.getInstance().findBaby(this);
			if (App.baby == null) {
				finish();
				return;
			}
		}
		// A restored activity gets its fragment back from the fragment manager, so adding it again
		// would put a second list in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new ThreadFragment()).commit();
		}
	}

	/**
	 * No menu resource is inflated here, and returning true still lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_edit opens the same post screen with the same type extra as the fragment's edit
		// button. Every item, handled or not, still goes on to the superclass.
		switch (item.getItemId()) {
		case R.id.action_edit:
			startActivity(new Intent(this, ForumPostActivity.class).putExtra(
					"type", 1));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Forum thread list with pull-to-refresh and paging on scroll to the end.
	 */
	public static class ThreadFragment extends BaseListFragment implements
			AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
			AbsListView.OnScrollListener, View.OnClickListener {
		/**
		 * The next page to request. onRefresh sets it to 0, and each successful reply raises it by
		 * one.
		 */
		int page_index;
		Adapter adapter;
		SwipeRefreshLayout swipeLayout;
		/**
		 * Null until the cache or the first reply fills it. The adapter counts null as zero rows.
		 */
		List<Thread> threads;
		private ImageButton btnEdit;
		// the page request in flight, dropped when the next one is sent
		StringRequest request;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_thread,
					container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			btnEdit = (ImageButton) getView().findViewById(R.id.btn_thread_edit);
			btnEdit.setOnClickListener(this);
			adapter = new Adapter();
			ListView listView = getListView();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnScrollListener(this);
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(
					R.id.swipe_thread);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright,
					R.color.holo_green_light, R.color.holo_orange_light,
					R.color.holo_red_light);
		}

		/**
		 * This uses adapter and swipeLayout, so initViews must have run first. setRefreshing(true)
		 * only shows the spinner, so onRefresh is called directly to start the fetch.
		 */
		@Override
		public void init() {
			String result = SharedUtil.getString(getActivity(),
					"cache_forum_thread");
			if (!TextUtils.isEmpty(result)) {
				threads = App.gson.fromJson(result,
						new TypeToken<List<Thread>>() {
						}.getType());
				adapter.notifyDataSetChanged();
			}
			swipeLayout.setRefreshing(true);
			onRefresh();
		}

		@Override
		public void onRefresh() {
			// With page 0, the reply replaces threads instead of being appended.
			page_index = 0;
			httpGet();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Log.i("onScrollStateChanged",
						view.getLastVisiblePosition() + ":"
								+ (view.getCount() - 1));
				// Only a stop on the last row loads more; every stop there sends another request,
				// which drops one still in flight.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					httpGet();
				}
			}
		}

		/**
		 * Paging is decided in onScrollStateChanged, once scrolling stops, not on every scroll
		 * event.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), ForumPostActivity.class).putExtra("type",1));
		}

		/**
		 * The URL always asks for type 0 and the current page_index. A cancelled Volley request
		 * does not deliver its response, so a late reply to an older page cannot land in the list.
		 */
		private void httpGet() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("findThread?response=application/json");
			buffer.append("&type=0");
			buffer.append("&page_index=");
			buffer.append(page_index);
			if (request != null) {
				request.cancel();
			}
			request = new StringRequest(Request.Method.GET, buffer
					.toString(), new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// The spinner is cleared on every delivered reply, including ones with an
					// error status or a body that fails to parse.
					swipeLayout.setRefreshing(false);
					try {
						JSONObject result = new JSONObject(response)
								.getJSONObject("return");
						// Status 0 means success. Any other status only logs the server's message
						// and leaves threads and page_index as they were.
						if (result.getInt("status") == 0) {
							String contents = result.getString("threads");
							// "threads" arrives either as a JSON array or as a single object. The
							// leading bracket picks which Gson parse to use.
							if (contents.startsWith("[")) {
								// Paging starts at 0 on refresh, becomes 1 after the first page
								// arrives, and a scroll to the end then asks for page 1.
								if (page_index == 0) {
									threads = new Gson().fromJson(contents,
											new TypeToken<List<Thread>>() {
											}.getType());
									// Only page 0 is cached, so the list that init reads back
									// holds the first page alone.
									SharedUtil
											.putString(
													getActivity(),
													"cache_forum_thread",
													contents);

								} else {
									List<Thread> newbeans = new Gson().fromJson(
											contents, new TypeToken<List<Thread>>() {
											}.getType());
									// page_index is above 0 only after a reply on page 0 has
									// set threads, so threads is not null here.
									threads.addAll(newbeans);
								}
							} else {
								// A single object on page 0 starts a new list of one. On later
								// pages it is appended; for example, at page_index 2 it joins the
								// list and page_index becomes 3.
								if (page_index == 0) {
									threads = new ArrayList<Thread>();
								}
								threads.add( new Gson()
										.fromJson(contents, Thread.class));
							}
							// An exception while parsing skips this step, so the same page is
							// requested again on the next scroll to the end.
							page_index++;
							adapter.notifyDataSetChanged();
						} else {
							Log.i("LBSCloudUtils",
									result.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error leaves page_index unchanged, so the next request retries the
					// same page.
					swipeLayout.setRefreshing(false);
					error.printStackTrace();
				}
			});
			App.requestQueue.add(request);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The tapped Thread itself is passed to PostsActivity under "bean"; it is looked up by
			// position, not by id.
			startActivity(new Intent(getActivity(),PostsActivity.class).putExtra("bean", adapter.getItem(position)));
		}

		class Adapter extends BaseAdapter {
			/**
			 * Used to look up badge drawables by name in getView.
			 */
			private Resources resources = getResources();

			public Adapter() {
			}

			@Override
			public int getCount() {
				return threads == null ? 0 : threads.size();
			}

			@Override
			public Thread getItem(int position) {
				return threads.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0. Clicks rely only on position.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is never reused, so each row inflates a fresh layout. Badges
				// therefore start in the layout's default state and no state carries over from
				// another thread.
				final Thread thread = getItem(position);
				if (thread.isSticky()) {
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_list_thread_sticky, null);
					ImageView sticky = (ImageView) view.findViewById(R.id.img_item_thread_sticky);
					ImageView type = (ImageView) view.findViewById(R.id.img_item_thread_typep);
					ImageView news = (ImageView) view.findViewById(R.id.img_item_thread_new);
					TextView title = (TextView) view.findViewById(R.id.txt_item_thread_title);
					sticky.setVisibility(thread.isSticky() ? View.VISIBLE : View.GONE);
					type.setVisibility(thread.getType() == 1 ? View.VISIBLE : View.GONE);
					// The new marker is hidden once TimeUtil.exceed reports that post_time is
					// older than 24 * 3600 * 1000 = 86,400,000 ms, one day.
					news.setVisibility(TimeUtil.exceed(thread.getPost_time(), 24 * 3600 * 1000) ? View.GONE : View.VISIBLE);
					title.setText(thread.getTitle());
					return view;
				}
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_list_thread, null);
				ImageView icon = (ImageView) view
						.findViewById(R.id.img_item_thread_icon);
				ImageView type = (ImageView) view
						.findViewById(R.id.img_item_thread_type);
				ImageView news = (ImageView) view
						.findViewById(R.id.img_item_thread_new);
				ImageView sex = (ImageView) view
						.findViewById(R.id.img_item_thread_sex);
				ImageView steam = (ImageView) view
						.findViewById(R.id.img_item_thread_steam);
				ImageView admin = (ImageView) view
						.findViewById(R.id.img_item_thread_admin);
				ImageView vip = (ImageView) view
						.findViewById(R.id.img_item_thread_vip);
				ImageView guide = (ImageView) view
						.findViewById(R.id.img_item_thread_guide);
				ImageView host = (ImageView) view
						.findViewById(R.id.img_item_thread_host);
				ImageView team = (ImageView) view
						.findViewById(R.id.img_item_thread_team);
				TextView title = (TextView) view
						.findViewById(R.id.txt_item_thread_title);
				TextView message = (TextView) view
						.findViewById(R.id.txt_item_thread_message);
				TextView nick_name = (TextView) view
						.findViewById(R.id.txt_item_thread_create_nick_name);
				TextView last_post_time = (TextView) view
						.findViewById(R.id.txt_item_thread_last_post_time);
				TextView replies = (TextView) view
						.findViewById(R.id.txt_item_thread_replies);

				ImageLoader.getInstance().displayImage(thread.getIcon(), icon,
						App.roundOptions);
				// The avatar click copies the author's account, icon, sex, nick name and push id
				// into a SmipleBaby with an empty signature, then opens that author's profile.
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SmipleBaby smipleBaby = new SmipleBaby();
						smipleBaby.setAccount(thread.getAccount());
						smipleBaby.setIcon(thread.getIcon());
						smipleBaby.setSex(thread.getSex());
						smipleBaby.setSignature("");
						smipleBaby.setNick_name(thread.getNick_name());
						smipleBaby.setPush_userid(thread.getPush_userid());
						startActivity(new Intent(getActivity(), BabyInformationActivity.class).putExtra("bean", smipleBaby));
					}
				});
				type.setVisibility(thread.getType() == 1 ? View.VISIBLE
						: View.GONE);
				news.setVisibility(TimeUtil.exceed(thread.getPost_time(), 24 * 3600 * 1000) ? View.GONE : View.VISIBLE);
				message.setVisibility(thread.isSticky() ? View.GONE
						: View.VISIBLE);

				// Any sex value other than the exact string "famale", including null, gets the
				// male icon. Otherwise the layout's default background stays.
				if (!"famale".equals(thread.getSex())) {
					sex.setBackgroundResource(R.drawable.ic_userinfo_icon_male);
				}
				// Each badge is turned visible only when its field is set: a non-empty steam id or
				// honorary member string, or a non-zero admin flag.
				if (!TextUtils.isEmpty(thread.getSteam_id())) {
					steam.setVisibility(View.VISIBLE);
				}
				if (thread.getAdmin() != 0) {
					admin.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(thread.getHonorary_member())) {
					vip.setVisibility(View.VISIBLE);
				}
				// The drawable name is built from the level number; for example, guide 3 looks up
				// bg_honor_guide_3. A result of 0 means no such drawable exists, so the layout's
				// own image stays but the badge is still made visible.
				if (thread.getGuide() != 0) {
					int indentify = resources.getIdentifier(
							"my.cyh.dota2baby:drawable/bg_honor_guide_"
									+ thread.getGuide(), null, null);
					if (indentify > 0) {
						guide.setImageResource(indentify);
					}
					guide.setVisibility(View.VISIBLE);
				}
				// The host and team badges follow the same lookup rule as the guide badge, using
				// the ic_host_ and bg_honor_team_ prefixes.
				if (thread.getHost() != 0) {
					int indentify = resources.getIdentifier(
							"my.cyh.dota2baby:drawable/ic_host_"
									+ thread.getHost(), null, null);
					if (indentify > 0) {
						host.setImageResource(indentify);
					}
					host.setVisibility(View.VISIBLE);
				}
				if (thread.getTeam() != 0) {
					int indentify = resources.getIdentifier(
							"my.cyh.dota2baby:drawable/bg_honor_team_"
									+ thread.getTeam(), null, null);
					if (indentify > 0) {
						team.setImageResource(indentify);
					}
					team.setVisibility(View.VISIBLE);
				}
				title.setText(thread.getTitle());
				message.setText(thread.getMessage());
				nick_name.setText(thread.getNick_name());
				last_post_time.setText(TimeUtil.prase(thread
						.getLast_post_time()));
				// Adding the count to an empty string makes it a CharSequence, so the setText
				// overload that treats an int as a string resource id is not used.
				replies.setText("" + thread.getReplies());
				return view;
			}
		}
	}
}
