/*
 * Shows the item store as tabs over a ViewPager of eleven list pages, with one PlaceholderFragment
 * for each item type index. Each page first loads its type's items from local storage through
 * ItemMapper. If nothing comes back, it shows the refresh spinner and fetches the items with a
 * Volley request, parses the JSON with Gson, saves the result locally and redraws the list.
 * Tapping an item stores it with status 1 and opens ItemDetailActivity with it as the "bean"
 * extra. Tab titles come from the item_store string array, while the page count is fixed in the
 * adapter.
 */
package my.cyh.dota2baby.park.item;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.SearchImpl;
import my.cyh.dota2baby.mapper.ItemMapper;
import my.cyh.dota2baby.park.hero.SearchResultFragment;
import my.cyh.dota2baby.po.Item;

import org.json.JSONObject;

public class ItemActivity extends ActionBarActivity {

    private SearchImpl searchImpl;

    private SearchView searchView;

	private PagerSlidingTabStrip tabs;

	private ViewPager pager;

	private PagerAdapter adapter;

    private SearchResultFragment resultFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item);

        initActionbar();
	}

    private void initActionbar() {
        resultFragment = new SearchResultFragment();
        searchImpl = resultFragment;

        initPager();
    }

	private void initPager() {
		// Screen width is measured once and cached in a static App field; 0 means it has not been
		// measured yet, and later calls reuse the stored value.
		if (App.screenWitch == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			App.screenWitch = dm.widthPixels;
		}

		String[] TITLES = getResources().getStringArray(R.array.item_store);
		ArrayList<TextView> tvTabs = new ArrayList<TextView>();
		// One centred, single-line TextView for each title; the tab strip receives these views
		// along with the pager.
		for (int i = 0; i < TITLES.length; i++) {
			TextView tab = new TextView(this);
			tab.setText(TITLES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tvTabs.add(tab);
		}

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_item);
		pager = (ViewPager) findViewById(R.id.pager_item);
		adapter = new PagerAdapter();
		pager.setAdapter(adapter);
		// One page on each side of the current one stays alive, so a neighbouring tab has usually
		// loaded its list before it is swiped to.
		pager.setOffscreenPageLimit(1);

		tabs.setViewPager(pager, tvTabs);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings entry is consumed here and does nothing else.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			// Fixed at 11, so the type handed to each page runs from 0 to 10 and is the same
			// number as its tab position.
			return 11;
		}

		@Override
		public Fragment getItem(int position) {

			return PlaceholderFragment.newInstance(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	public static class PlaceholderFragment extends BaseListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

		// 声明变量
		Adapter adapter;
		List<Item> items;

        private ListView listView;
        SwipeRefreshLayout swipeLayout;

		/**
		 * The type is kept in the arguments; init uses it as the local query filter and httpGet
		 * sends it as the type parameter.
		 */
		public static PlaceholderFragment newInstance(int type) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			PlaceholderFragment fragment = new PlaceholderFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_common_list,
					container, false);

			return rootView;
		}

		@Override
		public void initViews() {
			// 初始化变量
			adapter = new Adapter();

            listView = getListView();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

            swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_common_list);
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorScheme(R.color.holo_blue_bright,
                    R.color.holo_green_light,
                    R.color.holo_orange_light,
                    R.color.holo_red_light);
		}

		@Override
		public void init() {
            // 取数据
            items = ItemMapper.getInstance().findAll(getActivity(),
                    "type", getArguments().getInt("type"));
            // Only a null result triggers a network fetch; a non-null empty list is shown as an
            // empty list.
            if (items == null) {
                // The spinner is switched on by hand because calling onRefresh directly does not
                // show it the way a pull gesture does.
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
         * 从服务器获取该类型的物品并存入本地
         */
        private void httpGet() {
            // 发送请求
            StringBuffer buffer = new StringBuffer();
            buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
            buffer.append("findItem?response=application/json");
            // The id parameter is always 0; only type varies between pages.
            buffer.append("&id=" + 0);
            buffer.append("&type=" + getArguments().getInt("type"));

            StringRequest request = new StringRequest(
                    Request.Method.GET,
                    buffer.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The spinner is stopped first, before any parsing, so it clears even
                            // when the response cannot be read.
                            swipeLayout.setRefreshing(false);

                            try {
                                JSONObject result = new JSONObject(response)
                                        .getJSONObject("return");
                                // Only status 0 replaces the list; any other status leaves items
                                // and the adapter as they were.
                                if (result.getInt("status") == 0) {
                                    String contents = result.getString("items");
                                    // The "items" value may be an array or a single object. Text
                                    // that starts with "[" is parsed as a list and stored as a
                                    // batch; anything else is parsed as one Item, stored, and
                                    // wrapped in a one-element list so that the adapter always
                                    // sees a list.
                                    if (contents.startsWith("[")) {
                                        items = App.gson.fromJson(contents,
                                                new TypeToken<List<Item>>() {
                                                }.getType());

                                        ItemMapper.getInstance().inserts(
                                                getActivity(), items);
                                    } else {
                                        Item item = App.gson.fromJson(contents,
                                                Item.class);

                                        ItemMapper
                                                .getInstance()
                                                .insert(getActivity(), item);

                                        items = new ArrayList<Item>();
                                        items.add(item);
                                    }

                                    adapter.notifyDataSetChanged();
                                }

                            } catch (Exception e) {
                                // Any parse or storage failure is only logged; the list keeps
                                // whatever it showed before.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error only the spinner is cleared; items is left
                            // untouched, so a page with nothing cached stays empty until the next
                            // pull.
                            swipeLayout.setRefreshing(false);
                            error.printStackTrace();
                        }
                    }
            );
            App.requestQueue.add(request);
        }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Item item = adapter.getItem(position);
			// Status 1 is set on the item before it is written back and passed on, so the stored
			// copy and the copy sent to the detail screen agree.
			item.setStatus(1);
			ItemMapper.getInstance().insert(getActivity(), item);

			startActivity(new Intent(getActivity(), ItemDetailActivity.class)
					.putExtra("bean", item));
		}

		class Adapter extends BaseAdapter {

			@Override
			public int getCount() {
				return items == null ? 0 : items.size();
			}

			@Override
			public Item getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_list_item, null);

				ImageView icon = (ImageView) view
						.findViewById(R.id.img_item_item_icon);
				TextView name = (TextView) view
						.findViewById(R.id.txt_item_item_name);
				TextView price = (TextView) view
						.findViewById(R.id.txt_item_item_price);

				Item item = getItem(position);

				// The icon URL is derived from the item name with the "item_" prefix removed and
				// "_lg.png" appended; for example, "item_abc" becomes "abc_lg.png" under the items
				// image path.
				ImageLoader.getInstance().displayImage(
						"http://cdn.dota2.com.cn/apps/dota2/images/items/"
								+ item.getName().replace("item_", "") + "_lg.png",
						icon, App.defaultOptions);
				name.setText(item.getLocalized_name());
				price.setText(item.getPrice());

				return view;
			}

		}
	}
}
