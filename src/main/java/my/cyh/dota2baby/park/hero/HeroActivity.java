/*
 * Shows heroes in three swipeable tabs, one per main attribute, where each tab is a grid fragment
 * that loads its heroes from the local store or, when nothing is stored, from a web service and
 * then saves them locally. A search view in the action bar puts a shared search-result fragment
 * over the container while it is open and forwards every text change to that fragment through the
 * SearchImpl interface. Tapping a hero in a grid sends a POST recording the pick and opens
 * HeroDetailActivity with the Hero as the "bean" extra. The pager adapter builds each tab fragment
 * from its index, and the fragment reads that index back from its arguments.
 */
package my.cyh.dota2baby.park.hero;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.SearchImpl;
import my.cyh.dota2baby.mapper.HeroMapper;
import my.cyh.dota2baby.po.Hero;
import my.cyh.dota2baby.utils.SharedUtil;

/**
 * 
 * 英雄Activity，搜索、viewPager tabs、gridView
 *
 */
public class HeroActivity extends ActionBarActivity {
	
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private PagerAdapter adapter;
	private SearchView searchView;
	
	/**
	 * Points to the same object as resultFragment: queries go through the interface, while the
	 * fragment reference is used to add and remove it.
	 */
	private SearchImpl searchImpl;
	
	// 搜索结果Fragment
	private SearchResultFragment resultFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hero);
		
		initActionbar();
	}

	/**
	 * The search fragment is created here, ahead of the menu, because the search listeners set in
	 * onCreateOptionsMenu use resultFragment and searchImpl.
	 */
	private void initActionbar() {
		resultFragment = new SearchResultFragment();
		searchImpl = resultFragment;
		
		initPager();
	}
	
	private void initPager() {
		// The screen width is cached in App and measured only while it is still zero, so later
		// screens reuse the stored value.
		if (App.screenWitch == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			App.screenWitch = dm.widthPixels;
		}
		
		String[] TITLES = getResources().getStringArray(R.array.hero_attributes);
		ArrayList<TextView> tvTabs = new ArrayList<TextView>();
		for (int i = 0; i < TITLES.length; i++) {
			TextView tab = new TextView(this);
			tab.setText(TITLES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			// Index 0 gets R.drawable.hero_str, index 1 gets hero_agi, and every other index gets
			// hero_int.
			if (i == 0) {
				tab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hero_str, 0, 0, 0);
			} else if (i == 1) {
				tab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hero_agi, 0, 0, 0);
			} else {
				tab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hero_int, 0, 0, 0);
			}
			// Each tab takes a third of the screen width, e.g. 1080 px gives 360 px tabs, so three
			// titles fill the strip.
			tab.setWidth(App.screenWitch / 3);
			tvTabs.add(tab);
		}
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_hero);
		pager = (ViewPager) findViewById(R.id.pager_hero);
		adapter = new PagerAdapter();
		
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(1);	// 左右各预加载一页
		
		// The strip uses the prepared TextViews as its tab views, in the same order as the pager
		// pages.
		tabs.setViewPager(pager, tvTabs);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common_only_searchview, menu);
		
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		
		// Expanding the search view adds the result fragment over R.id.container, and closing it
		// removes the fragment, so the fragment is attached only while search is open.
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSupportFragmentManager().beginTransaction().add(R.id.container, resultFragment).commit();
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				getSupportFragmentManager().beginTransaction().remove(resultFragment).commit();
				// Returning false lets SearchView carry out its own default close handling after
				// the fragment is removed.
				return false;
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String s) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				// Every keystroke re-runs the filter, and an empty string clears the results.
				searchImpl.onSearch(s);
				return false;
			}
		});
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// searchView stays null until the options menu is created, so before that Back behaves
		// normally.
		if (searchView == null) {
			super.onBackPressed();
		} else {
			if (searchView.isIconified()) {
				super.onBackPressed();
			} else {
				searchView.setIconified(true);	// if at search view level, close it
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public class PagerAdapter extends FragmentPagerAdapter{

		public PagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			// The page count is fixed at three, matching the three tab icon cases set up in
			// initPager.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// The page position becomes the main_property argument, so pages 0, 1 and 2 each load
			// heroes with that attribute value.
			return PlaceholderFragment.newInstance(position);
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	/**
	 * 
	 * PlaceHolderFragment
	 * 
	 * 这里mainProperty只是显示gridView数据而已
	 *
	 */
	public static class PlaceholderFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{
		
		Adapter adapter;
		private GridView gridView;
		
		/**
		 * The list the grid shows: null until loaded, replaced by init or by the HTTP callback,
		 * and read by Adapter.
		 */
		List<Hero> heros;
		
		SwipeRefreshLayout swipeLayout;

		/**
		 * Returns a new instance of this fragment for the given main property.
		 */
		public static PlaceholderFragment newInstance(int mainProperty) {
			Bundle bundle = new Bundle();
			// The same "main_property" key is read back in init and httpGet to select this tab's
			// heroes.
			bundle.putInt("main_property", mainProperty);
			
			PlaceholderFragment fragment = new PlaceholderFragment();
			fragment.setArguments(bundle);
			return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_common_grid, container, false);
			return rootView;
		}
		
		@Override
		public void initViews() {
			adapter = new Adapter();
			
			gridView = (GridView) getView().findViewById(R.id.grid_common);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_common_grid);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light,
		            R.color.holo_orange_light, R.color.holo_red_light);
		}
		
		@Override
		public void init() {
			// A null result means the local store has no heroes for this attribute, so the spinner
			// is shown and a fetch starts; otherwise the stored list is shown directly.
			heros = HeroMapper.getInstance().findAll(getActivity(), "main_property", getArguments().getInt("main_property"));
			if (heros == null) {		// 本地数据库没有数据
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
			// The query URL asks with id=0 for this tab's attribute; for page 1 it ends in
			// "&main_property=1".
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("findHero?response=application/json");
			buffer.append("&id=0");
			buffer.append("&main_property=");
			buffer.append(getArguments().getInt("main_property"));
			
			StringRequest request = new StringRequest(
					Request.Method.GET,
					buffer.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The spinner is stopped before parsing, so it stops even when the
							// response fails to parse.
							swipeLayout.setRefreshing(false);
							try {
								JSONObject result = new JSONObject(response).getJSONObject("return");
								// Only status 0 replaces the list; any other status leaves the
								// grid as it was.
								if (result.getInt("status") == 0) {
									String contents = result.getString("heros");
									// "heros" may hold a JSON array or a single object: an array
									// is saved in one batch, while a single hero is saved and then
									// wrapped in a one-element list so the adapter always reads a
									// List.
									if (contents.startsWith("[")) {		// 返回的是数组
										heros = App.gson.fromJson(contents, new TypeToken<List<Hero>>(){}.getType());
										HeroMapper.getInstance().inserts(getActivity(), heros);	// 一次性将所有Hero信息数据库存储
									} else {
										Hero hero = App.gson.fromJson(contents, Hero.class);
										HeroMapper.getInstance().insert(getActivity(), hero);
										heros = new ArrayList<Hero>();
										heros.add(hero);
									}
									adapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							// A network error also stops the spinner, so the user can pull to
							// refresh again.
							swipeLayout.setRefreshing(false);
							e.printStackTrace();
						}
					});
			App.requestQueue.add(request);
		}
		
		/**
		 * Records that the user chose a hero by sending a form POST; the result does not affect
		 * the UI.
		 */
		private void httpPost(final int id) {
			StringRequest request = new StringRequest(
					Request.Method.POST,
					"http://203.0.113.10:8080/service/services/Dota2baby/insertRank?response=application/json",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								new JSONObject(response).getJSONObject("return").getInt("status");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							e.printStackTrace();
						}
					}
			) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("account", App.baby.getAccount());
					params.put("id", id + "");
					params.put("type", "hero");
					params.put("weekly", SharedUtil.getString(getActivity(), "date_year_add_week"));
					return params;
				}
			};
			App.requestQueue.add(request);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The hero's own id is sent, because the adapter's getItemId returns 0 for every row.
			Hero hero = adapter.getItem(position);
			httpPost(hero.getId());
			
			// The Hero goes to the detail screen as the "bean" extra, so it must be Serializable
			// or Parcelable for putExtra to accept it.
			startActivity(new Intent(getActivity(), HeroDetailActivity.class).putExtra("bean", hero));
		}
		
		class Adapter extends BaseAdapter {
			
			private Adapter() {
			}
			
			@Override
			public int getCount() {
				// A null list shows as an empty grid until init or the fetch fills it.
				return heros == null ? 0 : heros.size();
			}

			@Override
			public Hero getItem(int position) {
				return heros.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new item view is inflated on each call, and convertView is not reused.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_grid_hero, null);
				ImageView icon = (ImageView) view.findViewById(R.id.img_item_hero_icon);
				TextView name = (TextView) view.findViewById(R.id.txt_item_hero_name);
				
				Hero hero = getItem(position);
				// The internal name loses its prefix to form the image file, e.g.
				// "npc_dota_hero_abc" becomes "abc_hphover.png".
				ImageLoader.getInstance().displayImage("http://www.dota2.com.cn/images/heroes/"+
						hero.getName().replace("npc_dota_hero_", "")+"_hphover.png", icon, App.defaultOptions);
				name.setText(hero.getLocalized_name());
				return view;
			}
		}
	}
}
