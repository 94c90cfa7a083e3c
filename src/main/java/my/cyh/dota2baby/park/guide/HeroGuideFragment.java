/*
 * Shows a paged list of guides for the hero passed under "bean" in the arguments. init first tries
 * the guides cached by GuideMapper and falls back to the network when none are found. A
 * pull-to-refresh resets page_index to 0 so the reply replaces the list, and scrolling to the last
 * row fetches the next page, which is appended. After each successful reply the whole list is
 * saved back through GuideMapper and the adapter is notified. A tap on a row opens
 * GuideDetailActivity with a type chosen from the guide's status and owner, and a tap on an avatar
 * opens the author's profile.
 */
package my.cyh.dota2baby.park.guide;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.friend.BabyInformationActivity;
import my.cyh.dota2baby.mapper.GuideMapper;
import my.cyh.dota2baby.po.Guide;
import my.cyh.dota2baby.po.Hero;
import my.cyh.dota2baby.po.SmipleBaby;

import org.json.JSONObject;

public class HeroGuideFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Next page to request: reset to 0 by onRefresh and raised only after a reply parses, so 0
	 * means the coming reply replaces the list instead of extending it.
	 */
	private int page_index;
	private SwipeRefreshLayout swipeLayout;
	private Adapter adapter;
	/**
	 * Shared by the response handler and the adapter; stays null until the cache or the first
	 * reply fills it.
	 */
	private List<Guide> guides;
	/**
	 * The last request sent, kept so the next call can cancel it before sending a new one.
	 */
	private StringRequest request;

	/**
	 * The bundle must hold a Hero under "bean"; it may also carry an "account" string and a
	 * "status" int, which httpGet adds to the query.
	 */
	public static HeroGuideFragment newInstence(Bundle bundle) {
		HeroGuideFragment fragment = new HeroGuideFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hero_guide, container, false);
		return rootView;
	}

	@Override
	public void initViews() {
		// init uses the adapter and swipeLayout set here, so this must run before init.
		adapter = new Adapter();
		ListView listView = getListView();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_hero_guide);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
	}

	public void init() {
		// Only a positive id is looked up in the cache, keyed by the id as a string; any other id
		// always goes to the network.
		int hero_id = ((Hero) getArguments().getSerializable("bean")).getId();
		if (hero_id > 0) {
			guides = GuideMapper.getInstance().findAll(getActivity(), "" + hero_id);
			// An empty cache shows the spinner and loads page 0; a filled cache shows its rows
			// without a request.
			if (guides == null || guides.size() == 0) {
				swipeLayout.setRefreshing(true);
				onRefresh();
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			swipeLayout.setRefreshing(true);
			onRefresh();
		}
	}

	/**
	 * Starting from page 0 makes the reply replace the list rather than append to it.
	 */
	public void onRefresh() {
		page_index = 0;
		httpGet();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			Log.i("onScrollStateChanged", view.getLastVisiblePosition() + ":" + (view.getCount() - 1));
			// Loads more only when scrolling stops with the last row visible: with 20 rows,
			// position 19 equals count minus 1, so the next page is requested.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				httpGet();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void httpGet() {
		// The query always sends hero_id, page_index and a fixed page size of 20; account and
		// status are added only when they are in the arguments.
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
		buffer.append("findGuide?response=application/json");
		buffer.append("&hero_id=");
		buffer.append(((Hero) getArguments().getSerializable("bean")).getId());
		buffer.append("&page_index=");
		buffer.append(page_index);
		buffer.append("&page_size=20");
		String account = getArguments().getString("account");
		if (!TextUtils.isEmpty(account)) {
			buffer.append("&account=");
			buffer.append(account);
		}
		if (getArguments().containsKey("status")) {
			buffer.append("&status=").append(getArguments().getInt("status"));
		}
		// a page still asked for is dropped, so a page is appended once
		if (request != null) {
			request.cancel();
		}
		request = new StringRequest(Request.Method.GET, buffer.toString(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The spinner is cleared before parsing, so it stops even if parsing throws.
				swipeLayout.setRefreshing(false);
				try {
					// A reply is used only when "return" has status 0; any other status just logs
					// its "message".
					JSONObject result = new JSONObject(response).getJSONObject("return");
					if (result.getInt("status") == 0) {
						String contents = result.getString("guides");
						// "guides" may be an array or a single object. For example, page 0 with 20
						// items gives 20 rows and page_index 1, and a next page of 5 gives 25 rows
						// and page_index 2.
						if (contents.startsWith("[")) {
							if (page_index == 0)
								guides = App.gson.fromJson(contents, new TypeToken<List<Guide>>() {
								}.getType());
							else {
								List<Guide> newbeans = App.gson.fromJson(contents, new TypeToken<List<Guide>>() {
								}.getType());
								guides.addAll(newbeans);
							}
							page_index++;
						} else {
							// A single object on page 0 starts a new list; on later pages it is
							// appended.
							if (page_index == 0)
								guides = new ArrayList<Guide>();
							guides.add(App.gson.fromJson(contents, Guide.class));
							page_index++;
						}
						// The whole accumulated list is passed on after every page, not just the
						// rows that arrived.
						GuideMapper.getInstance().inserts(getActivity(), guides);
						adapter.notifyDataSetChanged();
					} else {
						Log.i("LBSCloudUtils", result.getString("message"));
					}
				} catch (Exception e) {
					// On a parse error the list and page_index stay as they were, so the same page
					// is asked for again next time.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				// Network errors only clear the spinner, and page_index is kept.
				swipeLayout.setRefreshing(false);
				e.printStackTrace();
			}
		});
		App.requestQueue.add(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Guide guide = adapter.getItem(position);
		// Approved guides and other users' guides open as type 0, or as type 1 when they carry a
		// version.
		if (guide.getStatus() == 1 || !App.baby.getAccount().equals(guide.getAccount())) {
			if (TextUtils.isEmpty(guide.getVersion())) {
				startActivity(new Intent(getActivity(), GuideDetailActivity.class).putExtra("bean", adapter.getItem(position)).putExtra("type",
						0));
			} else {
				startActivity(new Intent(getActivity(), GuideDetailActivity.class).putExtra("bean", adapter.getItem(position)).putExtra("type",
						1));
			}
		} else {
			// the author's own guide that has not been approved yet
			startActivity(new Intent(getActivity(), GuideDetailActivity.class).putExtra("bean", adapter.getItem(position)).putExtra("type",
					3));
		}
	}

	private class Adapter extends BaseAdapter {

		/**
		 * Fetched once when the adapter is built and used for the drawable lookups in getView.
		 */
		private Resources resources;

		public Adapter() {
			resources = getResources();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter can be attached before any data arrives.
			return guides == null ? 0 : guides.size();
		}

		@Override
		public Guide getItem(int position) {
			return guides.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_hero_guide, null);
			ImageView cover = (ImageView) view.findViewById(R.id.img_item_hero_guide_cover);
			ImageView icon = (ImageView) view.findViewById(R.id.img_item_hero_guide_icon);
			ImageView imgGuide = (ImageView) view.findViewById(R.id.img_item_hero_guide_honor);
			TextView status = (TextView) view.findViewById(R.id.txt_item_hero_guide_status);
			TextView title = (TextView) view.findViewById(R.id.txt_item_hero_guide_title);
			TextView description = (TextView) view.findViewById(R.id.txt_item_hero_guide_description);
			TextView positive_votes = (TextView) view.findViewById(R.id.txt_item_hero_guide_positive_votes);
			TextView name = (TextView) view.findViewById(R.id.txt_item_hero_guide_name);

			final Guide guide = getItem(position);
			// The cover loads only when its URL is non-empty; the avatar always loads, with the
			// round options.
			if (!TextUtils.isEmpty(guide.getCover())) {
				ImageLoader.getInstance().displayImage(guide.getCover(), cover, App.defaultOptions);
			}
			ImageLoader.getInstance().displayImage(guide.getIcon(), icon, App.roundOptions);
			// The avatar tap copies the author's profile fields into a SmipleBaby and opens
			// BabyInformationActivity, apart from the row's own click.
			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SmipleBaby smipleBaby = new SmipleBaby();
					smipleBaby.setAccount(guide.getAccount());
					smipleBaby.setIcon(guide.getIcon());
					smipleBaby.setSex(guide.getSex());
					smipleBaby.setSignature(guide.getSignature());
					smipleBaby.setNick_name(guide.getNick_name());
					smipleBaby.setPush_userid(guide.getPush_userid());
					startActivity(new Intent(getActivity(), BabyInformationActivity.class).putExtra("bean", smipleBaby));
				}
			});

			// status
			switch (guide.getStatus()) {
			// Statuses 0 and 2 show a label and 1 hides it; any other value leaves the view as the
			// layout set it.
			case 0:
				status.setText("待审核");
				status.setVisibility(View.VISIBLE);
				break;
			case 1:
				status.setVisibility(View.GONE);
				break;
			case 2:
				status.setText("未通过");
				status.setVisibility(View.VISIBLE);
				break;
			}

			String version = guide.getVersion();
			// A non-empty version prefixes the title, matching the type 1 case in onItemClick.
			if (TextUtils.isEmpty(version)) {
				title.setText(guide.getTitle());
			} else {
				title.setText("[新]" + guide.getTitle());

			}
			description.setText(guide.getUpdate_time());
			positive_votes.setText(Html.fromHtml("该攻略<font color='#b583e2'>" + guide.getPositive_votes() + "</font>人喜欢"));
			name.setText(guide.getNick_name());
			if (guide.getGuide()!=0) {
				// The drawable name is built from the guide value, so a value of 3 looks up
				// bg_honor_guide_3; when no such drawable exists the id is 0, no image is set, but
				// the view is still made visible.
				String honorDrawable = "my.cyh.dota2baby:drawable/bg_honor_guide_" + guide.getGuide();
				int honorId = resources.getIdentifier(honorDrawable, null, null);
				if (honorId > 0) {
					imgGuide.setImageResource(honorId);
				}
				imgGuide.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
}
