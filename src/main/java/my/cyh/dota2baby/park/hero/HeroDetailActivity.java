/*
 * Shows one hero's detail screen as a row of swipeable tabs, built from the Hero passed in the
 * launching intent under "bean". The activity builds its fragment list once, hands it to a
 * FragmentPagerAdapter and a tab strip, and rebuilds the options menu on every page change, so the
 * menu depends on the current tab. Tab positions are fixed numbers: 2 is the comment tab that
 * receives back presses, and 3 (guides) and 5 (artwork) offer edit actions. The nested
 * SummaryFragment and AbilityFragment render hero and ability data, refresh it from a JSON web
 * service through the shared Volley request queue, and save the results through the mappers.
 */
package my.cyh.dota2baby.park.hero;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommentFragment;
import my.cyh.dota2baby.common.CommonImageActivity;
import my.cyh.dota2baby.common.CommonPostActivity;
import my.cyh.dota2baby.impl.FragmentImpl;
import my.cyh.dota2baby.mapper.AbilityMapper;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.mapper.HeroMapper;
import my.cyh.dota2baby.park.guide.GuideActivity;
import my.cyh.dota2baby.park.guide.GuideDetailActivity;
import my.cyh.dota2baby.park.guide.HeroGuideFragment;
import my.cyh.dota2baby.park.video.ArtworkFragment;
import my.cyh.dota2baby.park.video.SoundFragment;
import my.cyh.dota2baby.park.video.VideoActivity;
import my.cyh.dota2baby.po.Ability;
import my.cyh.dota2baby.po.Guide;
import my.cyh.dota2baby.po.Hero;

public class HeroDetailActivity extends ActionBarActivity {

	/**
	 * Deserialized from the intent extra "bean"; it is non-null whenever the pager exists, and it
	 * feeds the title, the tab arguments and the edit actions.
	 */
	private Hero hero;
	
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private PagerAdapter adapter;
	/**
	 * The order of this list defines the tab positions that onBackPressed, onPrepareOptionsMenu
	 * and onOptionsItemSelected test by number, so reordering it means updating those numbers too.
	 */
	private List<Fragment> fragments;
	/**
	 * The same object as the comment tab, kept under this interface so back presses can be
	 * forwarded to it.
	 */
	private FragmentImpl fragmentImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hero_detail);
		hero = (Hero) getIntent().getSerializableExtra("bean");
		// Without a hero the pager is never built and stays null, which is why the menu and back
		// handlers check pager for null.
		if(hero==null){
			finish();
		}else{
			// App.baby is shared static state for the signed-in user; if it is empty it is
			// reloaded from local storage, and with no user the screen closes, because the menu
			// code reads its fields without null checks.
			if(App.baby==null){
				App.baby = BabyMapper.getInstance().findBaby(this);
				if(App.baby==null){
					finish();
					return;
				}
			}
			getSupportActionBar().setTitle(hero.getLocalized_name());
			initPager(hero);
		}
	}

	/**
	 * Each title in the hero_nav array becomes a centered single-line TextView, and the strip
	 * pairs these labels with the pages by index.
	 */
	private void initPager(Hero localHero) {
		// One bundle is shared by the summary, ability and guide tabs; each of them reads the same
		// Hero from it under "bean".
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", localHero);
		String[] TITLES = getResources().getStringArray(R.array.hero_nav);
		ArrayList<TextView> tvTabs = new ArrayList<TextView>();
		for(String string:TITLES){
			TextView tab = new TextView(this);
			tab.setText(string);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tvTabs.add(tab);
		}
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_hero_detail);
		pager = (ViewPager) findViewById(R.id.pager_hero_detail);
		fragments = new ArrayList<Fragment>();
		fragments.add(SummaryFragment.newInstence(bundle));
		fragments.add(AbilityFragment.newInstence(bundle));
		// The comment, sound and artwork tabs are keyed by the hero id as a string plus the type
		// "hero", not by the Hero object.
		CommentFragment fragment = CommentFragment.newInstence(""+localHero.getId(),"hero");
		fragmentImpl = fragment;
		fragments.add(fragment);
		fragments.add(HeroGuideFragment.newInstence(bundle));
		fragments.add(SoundFragment.newInstence(""+localHero.getId(),"hero"));
		fragments.add(ArtworkFragment.newInstence(""+localHero.getId(),"hero"));
		// This reads the hero field rather than localHero; they are the same object here because
		// onCreate passes hero in.
		fragments.add(VideoActivity.IndexFragment.newInstance("Dota2 "+hero.getLocalized_name()));
		adapter = new PagerAdapter();
		pager.setAdapter(adapter);
		tabs.setViewPager(pager,tvTabs);
		// Invalidating the menu on each selection makes onPrepareOptionsMenu run again for the new
		// position.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				supportInvalidateOptionsMenu();
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	public void onBackPressed() {
		// On the comment tab, back is handed to that fragment with the message "back" instead of
		// the default behavior.
		if(pager!=null && pager.getCurrentItem()==2){
			fragmentImpl.onFragment("back");
		}else{
			super.onBackPressed();
		}
	};

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and refilled on every call, because onCreateOptionsMenu inflates
		// nothing and the items depend on the current page.
		menu.clear();
		if(pager==null){
			return super.onPrepareOptionsMenu(menu);
		}
		int position = pager.getCurrentItem();
		switch (position) {
		// Guide tab: a user whose guide value is 2 or more also gets the states item; for example,
		// a value of 1 shows only edit, while 2 shows edit and states.
		case 3:
			if(App.baby.getGuide()>=2){
				getMenuInflater().inflate(R.menu.common_edit_and_states,menu);
			}else{
				getMenuInflater().inflate(R.menu.common_only_edit,menu);
			}
			break;
		case 5:
			getMenuInflater().inflate(R.menu.common_only_edit,menu);
			break;

		default:
			break;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_edit) {
			if(pager==null){
				return super.onOptionsItemSelected(item);
			}
			int position = pager.getCurrentItem();
			switch (position) {
			// Builds a new, unsaved guide draft with the current hero and the signed-in user's
			// profile fields, and opens it in GuideDetailActivity with type 2.
			case 3:
				//攻略
				Guide guide = new Guide();
				guide.setHero_id(hero.getId());
				guide.setHero_name(hero.getName());
				guide.setAccount(App.baby.getAccount());
				guide.setIcon(App.baby.getIcon());
				guide.setNick_name(App.baby.getNick_name());
				guide.setSex(App.baby.getSex());
				guide.setSteam_id(App.baby.getSteam_id());
				guide.setHonorary_member(App.baby.getHonorary_member());
				guide.setGuide(App.baby.getGuide());
				guide.setTeam(App.baby.getTeam());
				guide.setCreate_time("未发布");
				// The status is 1 for any user with a positive guide value and 0 otherwise; for
				// example, guide 0 gives status 0 and guide 3 gives status 1.
				guide.setStatus(App.baby.getGuide()>0?1:0);
				// The default skill build is a dash-separated run of 5s, with empty description
				// and cover and version "2".
				guide.setBuild_numbers("5-5-5-5-5-5-5-5-5-5-5-5-5-5-5-5-5-5");
				guide.setDescription("");
				guide.setCover("");
				guide.setVersion("2");
				guide.setEvaluate("没有审核意见");
				startActivity(new Intent(this,GuideDetailActivity.class)
											.putExtra("bean", guide)
											.putExtra("type", 2));
				break;

			case 5:
				//原画
				startActivity(new Intent(this,CommonPostActivity.class)
											.putExtra("type", "hero")
											.putExtra("id", ""+hero.getId())
											.putExtra("options", 0));
				break;
			default:
				break;
			}
			return true;
		}else if(id==R.id.action_states){
			// The states action opens the guide list with an empty Hero and status 10, not the
			// current hero.
			startActivity(new Intent(this,GuideActivity.class)
						.putExtra("bean", new Hero())
						.putExtra("status", 10));
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the prebuilt fragments from the list instead of creating them in getItem, and
	 * reports a count of 0 until the list exists.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return fragments==null?0:fragments.size();
		}

		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Delegates to the default, which for FragmentPagerAdapter reports every page as
			// unchanged, so notifyDataSetChanged would not replace existing fragments.
			return super.getItemPosition(object);
		}

	}

	/**
	 * Shows the hero's stats and story; refresh writes into the views found in initViews, so
	 * initViews must run before init.
	 */
	public static class SummaryFragment extends BaseFragment implements
			SwipeRefreshLayout.OnRefreshListener {
		Hero hero;
		private ImageView icon;
		private TextView role;
		private TextView statisics;//生命值 魔法值 攻击范围 视野范围
		private TextView statisics_2;//攻击动画 施法动画 攻击间隔 弹道速度 转身速度
		private TextView strength;//力量
		private TextView agility;//敏捷
		private TextView intelligence;//智力
		private TextView attack;//攻击
		private TextView defense;//防御
		private TextView speed;//速度 跑动速度
		private TextView story;//生平故事
		SwipeRefreshLayout swipeLayout;

		public static SummaryFragment newInstence(Bundle bundle) {
			SummaryFragment fragment = new SummaryFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_hero_summary,
					container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			icon = (ImageView) getView().findViewById(R.id.img_hero_summary_icon);
			role = (TextView) getView().findViewById(R.id.txt_hero_summary_role);
			statisics = (TextView) getView().findViewById(R.id.txt_hero_summary_statisics);
			statisics_2 = (TextView) getView().findViewById(R.id.txt_hero_summary_statisics_2);
			strength = (TextView) getView().findViewById(R.id.txt_hero_summary_strength);
			agility = (TextView) getView().findViewById(R.id.txt_hero_summary_agility);
			intelligence = (TextView) getView().findViewById(R.id.txt_hero_summary_intelligence);
			attack = (TextView) getView().findViewById(R.id.txt_hero_summary_attack);
			defense = (TextView) getView().findViewById(R.id.txt_hero_summary_defense);
			speed = (TextView) getView().findViewById(R.id.txt_hero_summary_speed);
			story = (TextView) getView().findViewById(R.id.txt_hero_summary_story);
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_hero_summary);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright,
					R.color.holo_green_light, R.color.holo_orange_light,
					R.color.holo_red_light);
		}

		@Override
		public void init() {
			// The hero from the arguments is shown at once; the network is used only on
			// pull-to-refresh.
			hero = (Hero) getArguments().getSerializable("bean");
			refresh();
		}

		final void refresh() {
			// The image name comes from stripping the "npc_dota_hero_" prefix from the internal
			// name, so "npc_dota_hero_x" becomes "x", which is then used with the "_icon.png"
			// suffix.
			ImageLoader.getInstance().displayImage("http://www.dota2.com.cn/images/heroes/"+hero.getName().replace("npc_dota_hero_", "")+"_icon.png", icon, App.defaultOptions);
			// The click listener is set again on each refresh, so it always reads the current
			// hero; it opens the larger "_vert.jpg" image full screen.
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), CommonImageActivity.class)
															.putExtra("url", "http://www.dota2.com.cn/images/heroes/"+hero.getName().replace("npc_dota_hero_", "")+"_vert.jpg"));
					
				}
			});
			// The stats are built as HTML, with each value wrapped in a black font tag and
			// rendered by Html.fromHtml; &nbsp; pads the two-character labels to line up with the
			// four-character ones.
			StringBuffer buffer = new StringBuffer();
			buffer.append("生命&nbsp;&nbsp;值\t\t<font color='#000000'>").append(hero.getShengming()).append("</font><br>");
			buffer.append("魔法&nbsp;&nbsp;值\t\t<font color='#000000'>").append(hero.getMana()).append("</font><br>");
			buffer.append("攻击范围\t\t<font color='#000000'>").append(hero.getAttack_range()).append("</font><br>");
			buffer.append("视野范围\t\t<font color='#000000'>").append(hero.getSight_range()).append("</font><br>");
			statisics.setText(Html.fromHtml(buffer.toString()));
			// Clearing the length reuses the buffer for the second block; its last line has no
			// trailing <br>, so no empty line follows.
			buffer.setLength(0);
			// Before and after values are joined with a slash; for example, 0.3 and 0.5 show as
			// "0.3/0.5".
			buffer.append("攻击动画\t\t<font color='#000000'>").append(hero.getAttack_animation_before()).append("/").append(hero.getAttack_animation_after()).append("</font><br>");
			buffer.append("施法动画\t\t<font color='#000000'>").append(hero.getCasting_animation_before()).append("/").append(hero.getCasting_animation_after()).append("</font><br>");
			buffer.append("攻击间隔\t\t<font color='#000000'>").append(hero.getBase_attack_time()).append("</font><br>");
			buffer.append("弹道速度\t\t<font color='#000000'>").append(hero.getMissile_speed()).append("</font><br>");
			buffer.append("转身速度\t\t<font color='#000000'>").append(hero.getTurn_speed());
			statisics_2.setText(Html.fromHtml(buffer.toString()));
			role.setText(hero.getRole());
			strength.setText(hero.getStrength());
			agility.setText(hero.getAgility());
			intelligence.setText(hero.getIntelligence());
			attack.setText(hero.getDamage());
			defense.setText(hero.getArmor());
			speed.setText(hero.getMovespeed());
			story.setText(hero.getBackground_story());
		}

		public void onRefresh() {
			httpGet();
		}

		/**
		 * Asks the service for this hero by id; a reply whose "return" object has status 0 carries
		 * the hero JSON under "heros". Any other status is ignored, and parse failures are only
		 * printed.
		 */
		private void httpGet() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("findHero?response=application/json");
			buffer.append("&id=");
			buffer.append(hero.getId());
			
			StringRequest request = new StringRequest(Request.Method.GET, buffer.toString(), new Response.Listener<String>() {
				public void onResponse(String response) {
					// The spinner is stopped first in both callbacks, so it ends even when parsing
					// fails.
					swipeLayout.setRefreshing(false);
					try {
						JSONObject result = new JSONObject(response).getJSONObject("return");
						if (result.getInt("status")==0) {
							String contents = result.getString("heros");
							// Replacing the field means refresh and later icon clicks use the new
							// data, and the mapper stores it for future screens.
							hero = App.gson.fromJson(contents, Hero.class);
							HeroMapper.getInstance().insert(getActivity(), hero);
							refresh();
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError e) {
					swipeLayout.setRefreshing(false);
					e.printStackTrace();
				}
			});
			App.requestQueue.add(request);
		}

	}

	/**
	 * Lists the hero's abilities as expandable groups, each with one detail child, taken from the
	 * local cache or from the service.
	 */
	public static class AbilityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
		
		private String hero_name;
		List<Ability> abilities;
		SwipeRefreshLayout swipeLayout;
		ExpandableListView listView;
		/**
		 * Counts array replies since the last onRefresh; 0 means a reply replaces the list, and
		 * any higher value means it is appended.
		 */
		int page_index;
		Adapter adapter;

		public static AbilityFragment newInstence(Bundle bundle) {
			AbilityFragment fragment = new AbilityFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_hero_ability,
					container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			adapter = new Adapter();
			listView = (ExpandableListView) getView().findViewById(R.id.exList_hero_ability);
			listView.setGroupIndicator(null);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_hero_ability);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright,
					R.color.holo_green_light, R.color.holo_orange_light,
					R.color.holo_red_light);
		}

		@Override
		public void init() {
			// The stripped hero name is the key for both the cache lookup and the service query.
			hero_name = ((Hero) getArguments().getSerializable("bean")).getName().replace("npc_dota_hero_", "");
			// A null result from the cache triggers a network load; the spinner is switched on by
			// hand, because setRefreshing(true) does not call the refresh listener.
			abilities = AbilityMapper.getInstance().findAll(getActivity(), hero_name);
			if(abilities!=null){
				adapter.notifyDataSetChanged();
				int length = abilities.size();
				// Groups are expanded automatically only when there are four or fewer; for
				// example, 4 abilities are all opened, while 5 stay collapsed.
				if (length <= 4) {
					for (int i = 0; i < length; i++) {
						listView.expandGroup(i);
					}
				}
			}else{
				swipeLayout.setRefreshing(true);
				onRefresh();
			}
		}

		public void onRefresh() {
			// Resetting page_index makes the next reply replace the list rather than append to it.
			page_index = 0;
			httpGet();
		}

		private void httpGet() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("findAbilities?response=application/json");
			// The id is always 0, so the service is queried by hero name alone.
			buffer.append("&id="+0);
			buffer.append("&name="+hero_name);
			
			StringRequest request = new StringRequest(Request.Method.GET, buffer.toString(), new Response.Listener<String>() {
				public void onResponse(String response) {
					swipeLayout.setRefreshing(false);
					try {
						JSONObject result = new JSONObject(response).getJSONObject("return");
						if (result.getInt("status")==0) {
							String contents = result.getString("abilities");
							// The "abilities" value may be a JSON array or a single object; an
							// array is parsed as a list, while a single object starts a new list
							// when page_index is 0 and is appended otherwise, without advancing
							// page_index.
							if(contents.startsWith("[")){
								if (page_index == 0) {
									abilities = App.gson.fromJson(contents, new TypeToken<List<Ability>>(){}.getType());
								} else {
									List<Ability> newbeans = App.gson.fromJson(contents, new TypeToken<List<Ability>>(){}.getType());
									abilities.addAll(newbeans);
								}
								page_index++;
							}else{
								if (page_index == 0) {
									abilities = new ArrayList<Ability>();
								}
								abilities.add(App.gson.fromJson(contents, Ability.class));
							}
							// The whole current list is written to the cache, so the next init
							// finds it without a request.
							AbilityMapper.getInstance().inserts(getActivity(),abilities);
							adapter.notifyDataSetChanged();
							int length = abilities.size();
							if (length <= 4) {
								for (int i = 0; i < length; i++) {
									listView.expandGroup(i);
								}
							}
						} else {
							// A non-zero status leaves the list unchanged and only logs the
							// server's message.
							Log.i("LBSCloudUtils", result.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError e) {
					swipeLayout.setRefreshing(false);
					e.printStackTrace();
				}
			});
			App.requestQueue.add(request);
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
		
		/**
		 * Reads the fragment's abilities field directly, with one group per ability and a group
		 * count of 0 while the list is null; each group has exactly one child, which is the same
		 * Ability shown in detail.
		 */
		class Adapter extends BaseExpandableListAdapter{

			public Ability getChild(int groupPosition, int childPosition) {
				return getGroup(groupPosition);
			}

			/**
			 * Child and group ids are all 0, which is consistent with hasStableIds returning
			 * false.
			 */
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call, so hiding the note below never carries
				// over to a row for another ability.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_hero_ability, null);
				
				TextView behavior = (TextView) view.findViewById(R.id.txt_item_ability_behavior);
				TextView affects = (TextView) view.findViewById(R.id.txt_item_ability_affects);
				TextView damage_type = (TextView) view.findViewById(R.id.txt_item_ability_damage_type);
				TextView  description = (TextView) view.findViewById(R.id.txt_item_ability_description);
				TextView  note = (TextView) view.findViewById(R.id.txt_item_ability_note);
				TextView stats = (TextView) view.findViewById(R.id.txt_item_ability_stats);
				
				Ability ability = getChild(groupPosition,childPosition);
				behavior.setText("技能目标："+ability.getBehavior());
				affects.setText("影响目标："+ability.getAffects());
				damage_type.setText("伤害类型："+ability.getDamage_type());
				description.setText(ability.getDescription());
				String noteStr = ability.getNote();
				// An empty or null note hides the note view, so the row has no blank line.
				if(TextUtils.isEmpty(noteStr)){
					note.setVisibility(View.GONE);
				}else{
					note.setText(noteStr);
				}
				stats.setText(ability.getStats());
				
				return view;
			}

			public int getChildrenCount(int groupPosition) {
				return 1;
			}

			public Ability getGroup(int groupPosition) {
				return abilities.get(groupPosition);
			}

			public int getGroupCount() {
				return abilities==null?0:abilities.size();
			}

			public long getGroupId(int groupPosition) {
				return 0;
			}

			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_hero_ability_group, null);
				
				ImageView icon = (ImageView) view.findViewById(R.id.img_item_ability_icon);
				TextView localized_name = (TextView) view.findViewById(R.id.txt_item_ability_localized_name);
				TextView hot_key = (TextView) view.findViewById(R.id.txt_item_ability_hot_key);
				TextView cooldown = (TextView) view.findViewById(R.id.txt_item_ability_cooldown);
				TextView manacost = (TextView) view.findViewById(R.id.txt_item_ability_manacost);
				
				Ability ability = getGroup(groupPosition);
				// The icon URL is built from the ability's internal name with the "_lg.png" suffix
				// and loaded with the rounded display options.
				ImageLoader.getInstance().displayImage("http://cdn.dota2.com.cn/apps/dota2/images/abilities/"+ability.getName()+"_lg.png", icon, App.roundOptions);
				localized_name.setText(ability.getLocalized_name());
				hot_key.setText(ability.getHot_key());
				cooldown.setText(ability.getCooldown());
				manacost.setText(ability.getMana_cost());
				
				return view;
			}

			public boolean hasStableIds() {
				return false;
			}

			/**
			 * Returning true lets the detail child receive touch and selection events.
			 */
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
			
		}

	}

}
