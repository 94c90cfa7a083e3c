/*
 * Shows a player's game history as four swipeable pages: summary statistics, a paged match list,
 * per-hero statistics and best records. Each page is a list fragment that fetches a page from a
 * remote site over Volley and passes the response to DotaMaxTask with a type key. It then renders
 * the JSON string that comes back through its onTaskResult callback. The activity builds all four
 * fragments from its launch extras and keeps the tab strip, pager and options menu in step with
 * the current page. A filter item, shown only on the match and hero pages, opens
 * HostorySearchDialog; onDialog then makes that page reload, and its request re-reads the saved
 * skill and ladder filters. When the shown id is the bound account's, each page caches its last
 * parsed JSON in SharedUtil and shows that instead of fetching.
 */
package my.cyh.dota2baby.park.hostory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import my.cyh.dota2baby.common.CommonImageActivity;
import my.cyh.dota2baby.impl.ActionbarImpl;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.impl.FragmentImpl;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.po.MaxHero;
import my.cyh.dota2baby.po.MaxHighest;
import my.cyh.dota2baby.po.MaxInformation;
import my.cyh.dota2baby.po.MaxMatch;
import my.cyh.dota2baby.po.MaxStatistics;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.TimeUtil;
import my.cyh.dota2baby.utils.task.DotaMaxTask;

/**
 * Hosts the pager. As FragmentImpl it lets the statistics page set the action bar title. As
 * DialogImpl its onDialog passes a filter result on to the page being shown.
 */
public class HostoryActivity extends ActionBarActivity implements DialogImpl, FragmentImpl {
    /**
     * Built in initPager and given to the pager; it serves the pages from the fragments list.
     */
    private PagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    /**
     * Pages in tab order. Index 1 must be the match page and index 2 the hero page, because
     * onPrepareOptionsMenu, onDialog and the restore tags in initPager all assume those positions.
     */
    private List<Fragment> fragments;
    /**
     * Receiver for onDialog on page 1. After a restore this is the fragment the pager recovered,
     * not the new one placed in fragments, so a filter result reaches the page actually on screen.
     */
    private ActionbarImpl matchActionbarImpl;
    /**
     * Receiver for onDialog on page 2, chosen the same way as matchActionbarImpl.
     */
    private ActionbarImpl heroActionbarImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hostory);
        // Every fragment reads this same extra later through its arguments, so it is checked once
        // here. Without it the user sees a short toast and the activity is finished.
        String steam_id = getIntent().getStringExtra("steam_id");
        if (TextUtils.isEmpty(steam_id)) {
            Toast.makeText(this, "用户尚未绑定steam", Toast.LENGTH_SHORT).show();
            finish();
        }
        // The whole extras bundle becomes each fragment's arguments, which is how "steam_id"
        // reaches all four pages.
        initPager(getIntent().getExtras());
    }

    private void initPager(Bundle bundle) {
        // Screen metrics are cached in App and measured only once. A zero in either field means
        // they have not been measured yet, and both fields are filled together from the default
        // display.
        if (App.screenWitch == 0 || App.densityDpi == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            App.screenWitch = dm.widthPixels;
            App.densityDpi = dm.densityDpi;
        }
        // One tab TextView is built per title in the hostory_nav string array, in the same order
        // as the fragments added below.
        String[] TITLES = getResources().getStringArray(R.array.hostory_nav);
        ArrayList<TextView> tvTabs = new ArrayList<TextView>();
        TextView tab;
        for (String string : TITLES) {
            tab = new TextView(this);
            tab.setText(string);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            // Each tab is a quarter of the screen width. For example, on a 1080 px wide screen
            // each tab is 270 px, so four titles fill the strip exactly.
            tab.setWidth(App.screenWitch / 4);
            tvTabs.add(tab);
        }
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_hostory);
        pager = (ViewPager) findViewById(R.id.pager_hostory);
        // The match and hero fragments are also kept as ActionbarImpl so onDialog can hand filter
        // results to them. Their positions in the list (1 and 2) must match the switches in
        // onPrepareOptionsMenu and onDialog. After a rotation the pager shows the restored ones.
        MatchFragment matchFragment = MatchFragment.newInstance(bundle);
        // FragmentPagerAdapter tags each page it adds as "android:switcher:<pager id>:<position>".
        // Looking up that tag finds a match page the manager already holds from before a
        // recreation.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_hostory + ":1");
        matchActionbarImpl = restored == null ? matchFragment : (ActionbarImpl) restored;
        HeroFragment heroFragment = HeroFragment.newInstance(bundle);
        restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_hostory + ":2");
        heroActionbarImpl = restored == null ? heroFragment : (ActionbarImpl) restored;
        fragments = new ArrayList<Fragment>();
        fragments.add(StatisticsFragment.newInstance(bundle));
        fragments.add(matchFragment);
        fragments.add(heroFragment);
        fragments.add(HighestFragment.newInstance(bundle));
        adapter = new PagerAdapter();
        pager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive, so moving to a neighbouring tab
        // does not have to rebuild its list.
        pager.setOffscreenPageLimit(1);
        tabs.setViewPager(pager, tvTabs);
        // The listener is set on the strip rather than on the pager. The strip installs itself as
        // the pager's listener and forwards page events to this one.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change rebuilds the options menu, so the filter item appears and
                // disappears with the match and hero pages.
                supportInvalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared first because this runs after every invalidation; otherwise the items of
        // successive pages would pile up.
        menu.clear();
        int position = 0;
        // pager is null until initPager has run. Page 0 is assumed then, which gives the empty
        // common_void menu.
        if (pager != null)
            position = pager.getCurrentItem();
        // Pages 0 and 3 get common_void; pages 1 and 2 get the menu whose filter item is handled
        // in onOptionsItemSelected. A position outside 0 to 3 would get no items at all.
        switch (position) {
            case 0:
                getMenuInflater().inflate(R.menu.common_void, menu);
                break;
            case 1:
                getMenuInflater().inflate(R.menu.common_only_filter, menu);
                break;
            case 2:
                getMenuInflater().inflate(R.menu.common_only_filter, menu);
                break;
            case 3:
                getMenuInflater().inflate(R.menu.common_void, menu);
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The filter item shows the search dialog under the tag "searchDialog". Any other item,
        // such as the home button, is left to the superclass.
        if (item.getItemId() == R.id.action_filter) {
            HostorySearchDialog searchDialog = new HostorySearchDialog();
            searchDialog.show(getSupportFragmentManager(), "searchDialog");
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onFragment(String result) {
        // Called by StatisticsFragment with the name it parsed, both from the cache and after a
        // fetch.
        getSupportActionBar().setTitle(result);
    }

    @Override
    public void onDialog(String result) {
        // Only pages 1 and 2 take a filter result; on page 0 or 3 it is dropped. Both receivers
        // ignore the string and simply refresh, and their request URLs pick up the filter from
        // SharedUtil.
        int position = 0;
        if (pager != null)
            position = pager.getCurrentItem();
        switch (position) {
            case 1:
                matchActionbarImpl.onActionbar(result);
                break;
            case 2:
                heroActionbarImpl.onActionbar(result);
                break;
        }
    }

    /**
     * 数据统计
     */
    public static class StatisticsFragment extends BaseListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, TaskImpl {
        private String steam_id;
        private Adapter adapter;
        /**
         * Set in onAttach to the host activity; used to push the parsed name into the action bar
         * title.
         */
        private FragmentImpl fragmentImpl;
        SwipeRefreshLayout swipeLayout;
        DotaMaxTask task;
        private StringRequest request;
        /**
         * The parsed summary. It is assigned together with statistics, so the header row can rely
         * on it whenever the list has rows.
         */
        MaxInformation information;
        /**
         * Null until the cache or a fetch fills it; the adapter shows no rows while it is null.
         */
        private List<MaxStatistics> statistics;

        public static StatisticsFragment newInstance(Bundle bundle) {
            StatisticsFragment fragment = new StatisticsFragment();
            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The cast throws ClassCastException if the host does not implement FragmentImpl;
            // HostoryActivity does implement it.
            fragmentImpl = (FragmentImpl) activity;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_hostory_statistics, container, false);
            return rootView;
        }

        @Override
        public void initViews() {
            adapter = new Adapter();
            ListView listView = getListView();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            swipeLayout = (SwipeRefreshLayout) getView().findViewById(
                    R.id.swipe_hostory_statistics);
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorScheme(R.color.holo_blue_bright,
                    R.color.holo_green_light, R.color.holo_orange_light,
                    R.color.holo_red_light);
        }

        @Override
        public void init() {
            steam_id = getArguments().getString("steam_id");
            if (steam_id.equals(App.baby.getSteam_id())) {
                String result = SharedUtil.getString(getActivity(),
                        "cache_max_statisics");
                if (TextUtils.isEmpty(result)) {
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                } else {
                    swipeLayout.setRefreshing(false);
                    // The cached text is the same string that onTaskResult stored, so it parses
                    // the same way a fresh result does.
                    information = App.gson.fromJson(result,
                            MaxInformation.class);
                    statistics = information.getStatistics();
                    adapter.notifyDataSetChanged();
                    fragmentImpl.onFragment(information.getMingcheng());
                }
            } else {
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        }

        @Override
        public void onRefresh() {
            httpGet();
        }

        private void httpGet() {
            // Builds the player detail URL from the argument id. HighestFragment fetches the same
            // page and parses it under another key.
            StringBuffer buffer = new StringBuffer();
            buffer.append("http://dotamax.com/player/detail/");
            buffer.append(getArguments().getString("steam_id"));
            buffer.append("/");
            request = new StringRequest(Request.Method.GET,
                    buffer.toString(), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // The spinner stops as soon as the page arrives, before the parse has
                    // finished.
                    swipeLayout.setRefreshing(false);
                    try {
                        // Kept in a field so onStop and onDestroy can cancel it.
                        task = new DotaMaxTask(StatisticsFragment.this);
                        // "statistics" selects what the task extracts. The fragment is given to
                        // the task, and its output reaches onTaskResult.
                        task.execute("statistics", response);
                    } catch (Exception e) {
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
            // Queued on the shared App.requestQueue. Volley delivers both listeners on the main
            // thread, so they may touch views directly.
            App.requestQueue.add(request);
        }

        @Override
        public void onTaskResult(String result) {
            // An empty result, or JSON that parses to null, leaves the rows and title as they
            // were.
            if (!TextUtils.isEmpty(result)) {
                information = App.gson.fromJson(result, MaxInformation.class);
                if (information != null) {
                    statistics = information.getStatistics();
                    adapter.notifyDataSetChanged();
                    fragmentImpl.onFragment(information.getMingcheng());
                    // Only the bound account's result is cached, so looking at another player
                    // never overwrites the user's own summary.
                    if (steam_id.equals(App.baby.getSteam_id())) {
                        SharedUtil.putString(getActivity(),
                                "cache_max_statisics",
                                result);
                    }
                }
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // onStop cancels only the parse. A network request still in flight can answer later
            // and start a new parse.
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
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }

        class Adapter extends BaseAdapter {

            @Override
            public int getCount() {
                // The header takes one extra row, so the count is entries plus one; for example, 3
                // entries give 4 rows. A null list gives 0 rows, so no header is drawn before data
                // exists.
                return statistics == null ? 0 : statistics.size() + 1;
            }

            @Override
            public MaxStatistics getItem(int position) {
                // Shifted by one for the header, so position 1 maps to entry 0. There is no item
                // for position 0.
                return statistics.get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; nothing in this class reads the id.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // Position 0 is always the header. Drawing it needs information, which is set
                // whenever statistics is non-null.
                if (position == 0) {
                    view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.item_list_hostory_information, null);
                    ImageView icon = (ImageView) view.findViewById(R.id.img_hostory_statisics_icon);
                    TextView lianxu = (TextView) view.findViewById(R.id.txt_hostory_statisics_lianxu);
                    ImageLoader.getInstance().displayImage(information.getTouxiang(), icon, App.roundOptions);
                    icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tapping the avatar opens CommonImageActivity with the same image URL
                            // under "url".
                            startActivity(new Intent(getActivity(), CommonImageActivity.class).putExtra("url", information.getTouxiang()));
                        }
                    });
                    // Shows getLiansheng() and getLianbai() joined by "-"; for example, 5 and 2
                    // give "5-2".
                    lianxu.setText(information.getLiansheng() + "-" + information.getLianbai());
                } else {
                    // Each row is inflated fresh, with no parent, on every call; convertView is
                    // not reused.
                    view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.item_list_hostory_statisics, null);
                    TextView biaoti = (TextView) view
                            .findViewById(R.id.txt_record_statisics_title);
                    TextView changci = (TextView) view
                            .findViewById(R.id.txt_record_statisics_changci);
                    TextView shenglv = (TextView) view
                            .findViewById(R.id.txt_record_statisics_shenglv);
                    TextView kda = (TextView) view
                            .findViewById(R.id.txt_record_statisics_kda);
                    // getItem applies the header offset, so this is the entry that belongs to this
                    // row.
                    MaxStatistics bean = getItem(position);
                    biaoti.setText(bean.getBiaoti());
                    changci.setText(bean.getChangci());
                    shenglv.setText(bean.getShenglv());
                    kda.setText(bean.getKda());
                }
                return view;
            }

        }
    }

    /**
     * 比赛记录
     */
    public static class MatchFragment extends BaseListFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, TaskImpl, ActionbarImpl {
        private String steam_id;
        private Adapter adapter;
        SwipeRefreshLayout swipeLayout;
        DotaMaxTask task;
        private StringRequest request;
        private List<MaxMatch> matchs;
        /**
         * 1 while the first page is pending. After each non-empty result it is one more than the
         * last page received.
         */
        private int page_index;

        public static MatchFragment newInstance(Bundle bundle) {
            MatchFragment fragment = new MatchFragment();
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
            adapter = new Adapter();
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
            steam_id = getArguments().getString("steam_id");
            // Same cache rule as the statistics page, but under "cache_max_match".
            if (steam_id.equals(App.baby.getSteam_id())) {
                String result = SharedUtil.getString(getActivity(),
                        "cache_max_match");
                if (TextUtils.isEmpty(result)) {
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                } else {
                    swipeLayout.setRefreshing(false);
                    matchs = App.gson.fromJson(result,
                            new TypeToken<List<MaxMatch>>() {
                            }.getType());
                    adapter.notifyDataSetChanged();
                    // the cache holds page 1, so the list end asks for page 2
                    page_index = 2;
                }
            } else {
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        }

        @Override
        public void onRefresh() {
            // Going back to 1 makes onTaskResult replace the list instead of appending to it.
            page_index = 1;
            httpGet();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Positions map straight to matchs because this list has no header row. The match's
            // getRmatchId() goes to MatchDetailsActivity as "id".
            startActivity(new Intent(getActivity(), MatchDetailsActivity.class)
                    .putExtra("id",
                            adapter.getItem(position).getRmatchId()));
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The next page is requested only when scrolling stops with the last row visible. With
            // an empty list both sides are -1, so this check also passes then.
            if (scrollState == SCROLL_STATE_IDLE) {
                Log.i("onScrollStateChanged",
                        view.getLastVisiblePosition() + ":" + (view.getCount() - 1));
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // httpGet uses the current page_index. Because it cancels anything pending,
                    // stopping at the end several times replaces the request rather than adding
                    // another.
                    httpGet();
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        private class Adapter extends BaseAdapter {

            @Override
            public int getCount() {
                // Null until the cache or page 1 fills it; no rows are shown until then.
                return matchs == null ? 0 : matchs.size();
            }

            @Override
            public MaxMatch getItem(int position) {
                return matchs.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call, so the red styling set for one row cannot
                // carry over into another.
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_list_hostory_match, null);
                ImageView hero_icon = (ImageView) view
                        .findViewById(R.id.img_item_hostory_match_hero_icon);
                List<ImageView> items = new ArrayList<>();
                items.add((ImageView) view
                        .findViewById(R.id.img_item_hostory_match_item0));
                items.add((ImageView) view
                        .findViewById(R.id.img_item_hostory_match_item1));
                items.add((ImageView) view
                        .findViewById(R.id.img_item_hostory_match_item2));
                items.add((ImageView) view
                        .findViewById(R.id.img_item_hostory_match_item3));
                items.add((ImageView) view
                        .findViewById(R.id.img_item_hostory_match_item4));
                items.add((ImageView) view
                        .findViewById(R.id.img_item_hostory_match_item5));
                TextView level = (TextView) view
                        .findViewById(R.id.txt_item_hostory_match_level);
                TextView hero_name = (TextView) view
                        .findViewById(R.id.txt_item_hostory_match_hero_name);
                TextView result = (TextView) view
                        .findViewById(R.id.txt_item_hostory_match_result);
                TextView kda = (TextView) view
                        .findViewById(R.id.txt_item_hostory_match_kda);
                TextView time = (TextView) view
                        .findViewById(R.id.txt_item_hostory_match_time);
                MaxMatch match = getItem(position);
                level.setText(match.getJiebie());
                hero_name.setText(match.getQuanming());
                String resultStr = match.getJieguo();
                // Any result text other than this literal gets the red text colour and ribbon. A
                // row whose text equals it keeps the layout's default look.
                if (!resultStr.equals("胜利")) {
                    result.setTextColor(getResources().getColor(
                            R.color.v3p5_event_red));
                    result.setBackgroundResource(R.drawable.bg_ribbon_red);
                }
                result.setText(resultStr);
                kda.setText(match.getChengji());
                // TimeUtil.prase turns getShijian() into the text shown as the time.
                time.setText(TimeUtil.prase(match.getShijian()));
                ImageLoader.getInstance().displayImage(
                        match.getHerobuff(),
                        hero_icon,
                        App.defaultOptions);
                ArrayList<String> zhuangbeis = match.getZhuangbei();
                // Equipment URL i is loaded into slot i, and that slot is made visible. Slots past
                // the end of the list keep the visibility the layout gives them.
                for (int i = 0; i < zhuangbeis.size(); i++) {
                    String zhuangbei = zhuangbeis.get(i);
                    ImageView slot = items.get(i);
                    slot.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(zhuangbei, slot, App.defaultOptions);
                }
                return view;
            }
        }

        /**
         * Builds the URL from steam_id, the skill and ladder filters saved in SharedUtil, and the
         * page number. For example, when page_index is 2 the URL ends with "&p=2".
         */
        private void httpGet() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("http://dotamax.com/player/match/");
            buffer.append(steam_id);
            buffer.append("/?skill=");
            buffer.append(SharedUtil.getString(getActivity(),
                    "search_hostory_skill"));
            buffer.append("&ladder=");
            buffer.append(SharedUtil.getString(getActivity(),
                    "search_hostory_ladder"));
            buffer.append("&p=");
            buffer.append(page_index);
            // A page still asked for or parsed is dropped, so a page is appended once and a
            // refresh is not followed by a later page.
            if (request != null) {
                request.cancel();
            }
            if (task != null) {
                task.cancel(true);
            }
            request = new StringRequest(Request.Method.GET,
                    buffer.toString(), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    swipeLayout.setRefreshing(false);
                    try {
                        // "match_list" selects the parse. The fragment is given to the task and
                        // receives its result in onTaskResult.
                        task = new DotaMaxTask(MatchFragment.this);
                        task.execute("match_list", response);
                    } catch (Exception e) {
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
            if (!TextUtils.isEmpty(result)) {
                // Page 1 replaces the whole list and, for the bound account, the cache. Later
                // pages are appended, and only page 1 is ever cached.
                if (page_index == 1) {
                    matchs = App.gson.fromJson(result,
                            new TypeToken<List<MaxMatch>>() {
                            }.getType());
                    if (steam_id.equals(App.baby.getSteam_id())) {
                        SharedUtil.putString(getActivity(),
                                "cache_max_match", result);
                    }
                } else {
                    List<MaxMatch> newmatchs = App.gson.fromJson(result,
                            new TypeToken<List<MaxMatch>>() {
                            }.getType());
                    if (newmatchs != null && newmatchs.size() > 0) {
                        // page_index is above 1 only after the cache or a page-1 result has filled
                        // matchs. A later page that parses to an empty list adds nothing.
                        matchs.addAll(newmatchs);
                    }
                }
                adapter.notifyDataSetChanged();
                // Advances after every non-empty result, even one that added no rows. Trace: a
                // refresh sets 1, page 1 arrives and page_index becomes 2, the list end requests
                // p=2, that page is appended and page_index becomes 3.
                page_index++;
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // Only the parse is cancelled here; the request field is left alone until httpGet or
            // onDestroy runs.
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
        public void onActionbar(String result) {
            swipeLayout.setRefreshing(true);
            onRefresh();
        }

    }

    /**
     * 英雄统计
     */
    public static class HeroFragment extends BaseListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, TaskImpl, ActionbarImpl {
        private String steam_id;
        private Adapter adapter;
        SwipeRefreshLayout swipeLayout;
        DotaMaxTask task;
        private StringRequest request;
        private List<MaxHero> heros;

        public static HeroFragment newInstance(Bundle bundle) {
            HeroFragment fragment = new HeroFragment();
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
            adapter = new Adapter();
            ListView listView = getListView();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            swipeLayout = (SwipeRefreshLayout) getView().findViewById(
                    R.id.swipe_common_list);
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorScheme(R.color.holo_blue_bright,
                    R.color.holo_green_light, R.color.holo_orange_light,
                    R.color.holo_red_light);
        }

        @Override
        public void init() {
            steam_id = getArguments().getString("steam_id");
            // Same cache rule as the other pages, under "cache_max_hero".
            if (steam_id.equals(App.baby.getSteam_id())) {
                String result = SharedUtil.getString(getActivity(),
                        "cache_max_hero");
                if (TextUtils.isEmpty(result)) {
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                } else {
                    swipeLayout.setRefreshing(false);
                    heros = App.gson.fromJson(result,
                            new TypeToken<List<MaxHero>>() {
                            }.getType());
                    adapter.notifyDataSetChanged();
                }
            } else {
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        }

        @Override
        public void onRefresh() {
            // No page counter here, so a refresh simply runs the single request again.
            httpGet();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }

        private class Adapter extends BaseAdapter {

            @Override
            public int getCount() {
                return heros == null ? 0 : heros.size();
            }

            @Override
            public MaxHero getItem(int position) {
                return heros.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_list_hostory_hero, null);
                ImageView htouxiang = (ImageView) view
                        .findViewById(R.id.img_hostory_hero_icon);
                TextView hquanming = (TextView) view
                        .findViewById(R.id.txt_hostory_hero_name);
                TextView cishu = (TextView) view
                        .findViewById(R.id.txt_hostory_hero_number);
                TextView shenglv = (TextView) view
                        .findViewById(R.id.txt_hostory_hero_winning);
                TextView kda = (TextView) view
                        .findViewById(R.id.txt_hostory_hero_kda);
                TextView exp_min = (TextView) view
                        .findViewById(R.id.txt_hostory_hero_exp_min);
                TextView gold_min = (TextView) view
                        .findViewById(R.id.txt_hostory_hero_gold_min);
                MaxHero bean = getItem(position);
                // A null entry leaves the row as it was inflated, with no text or icon.
                if (bean != null) {
                    ImageLoader.getInstance().displayImage(
                            bean.getHerobuff(),
                            htouxiang,
                            App.defaultOptions);
                    hquanming.setText(bean.getHquanming());
                    // Wraps getCishu() in fixed text on both sides; the per-minute lines below
                    // append fixed units the same way.
                    cishu.setText("使用  " + bean.getCishu() + "  次");
                    shenglv.setText(bean.getShenglv());
                    kda.setText(bean.getKda());
                    exp_min.setText(bean.getJingyanfen() + "经验/分");
                    gold_min.setText(bean.getJinqianfen() + "金钱/分");
                }
                return view;
            }

        }

        /**
         * Same filter parameters as the match URL but without a page parameter, so one response
         * holds the whole list.
         */
        private void httpGet() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("http://dotamax.com/player/hero/");
            buffer.append(steam_id);
            buffer.append("/?skill=");
            buffer.append(SharedUtil.getString(getActivity(),
                    "search_hostory_skill"));
            buffer.append("&ladder=");
            buffer.append(SharedUtil.getString(getActivity(),
                    "search_hostory_ladder"));
            request = new StringRequest(Request.Method.GET,
                    buffer.toString(), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    swipeLayout.setRefreshing(false);
                    try {
                        task = new DotaMaxTask(HeroFragment.this);
                        // "hero_list" selects the parse; the result comes back to onTaskResult.
                        task.execute("hero_list", response);
                    } catch (Exception e) {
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
            // Each result replaces heros outright, and for the bound account also the cache;
            // nothing is appended.
            if (!TextUtils.isEmpty(result)) {
                heros = App.gson.fromJson(result,
                        new TypeToken<List<MaxHero>>() {
                        }.getType());
                adapter.notifyDataSetChanged();
                if (steam_id.equals(App.baby.getSteam_id())) {
                    SharedUtil.putString(getActivity(),
                            "cache_max_hero", result);
                }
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
        public void onActionbar(String result) {
            swipeLayout.setRefreshing(true);
            onRefresh();
        }

    }

    /**
     * 巅峰记录
     */
    public static class HighestFragment extends BaseListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, TaskImpl {
        private String steam_id;
        private Adapter adapter;
        SwipeRefreshLayout swipeLayout;
        DotaMaxTask task;
        private StringRequest request;
        private List<MaxHighest> highests;

        public static HighestFragment newInstance(Bundle bundle) {
            HighestFragment fragment = new HighestFragment();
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
            adapter = new Adapter();
            ListView listView = getListView();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            swipeLayout = (SwipeRefreshLayout) getView().findViewById(
                    R.id.swipe_common_list);
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorScheme(R.color.holo_blue_bright,
                    R.color.holo_green_light, R.color.holo_orange_light,
                    R.color.holo_red_light);
        }

        @Override
        public void init() {
            steam_id = getArguments().getString("steam_id");
            // Same cache rule again, under "cache_max_highest".
            if (steam_id.equals(App.baby.getSteam_id())) {
                String result = SharedUtil.getString(getActivity(),
                        "cache_max_highest");
                if (TextUtils.isEmpty(result)) {
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                } else {
                    swipeLayout.setRefreshing(false);
                    highests = App.gson.fromJson(result,
                            new TypeToken<List<MaxHighest>>() {
                            }.getType());
                    adapter.notifyDataSetChanged();
                }
            } else {
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        }

        @Override
        public void onRefresh() {
            httpGet();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // A record row opens MatchDetailsActivity with that record's getRmatchId() as "id";
            // positions map straight to highests.
            startActivity(new Intent(getActivity(), MatchDetailsActivity.class)
                    .putExtra("id",
                            adapter.getItem(position).getRmatchId()));
        }

        private class Adapter extends BaseAdapter {

            @Override
            public int getCount() {
                return highests == null ? 0 : highests.size();
            }

            @Override
            public MaxHighest getItem(int position) {
                return highests.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_list_hostory_highest, null);
                ImageView hero_icon = (ImageView) view.findViewById(R.id.img_item_hostory_highest_hero_icon);
                TextView hero_name = (TextView) view
                        .findViewById(R.id.txt_item_hostory_highest_hero_name);
                TextView result = (TextView) view
                        .findViewById(R.id.txt_item_hostory_highest_result);
                TextView data = (TextView) view
                        .findViewById(R.id.txt_item_hostory_highest_data);
                MaxHighest bean = getItem(position);
                if (bean != null) {
                    ImageLoader.getInstance().displayImage(
                            bean.getHerobuff(),
                            hero_icon,
                            App.defaultOptions);
                    hero_name.setText(bean.getQuanming());
                    String resultStr = bean.getJieguo();
                    // Same rule as the match rows: any result text other than the literal gets the
                    // red ribbon and colour.
                    if (!resultStr.equals("胜利")) {
                        result.setBackgroundResource(R.drawable.bg_ribbon_red);
                        result.setTextColor(getResources().getColor(
                                R.color.v3p5_event_red));
                    }
                    result.setText(resultStr);
                    // Shows getBiaoti() and getShuju() joined by ":".
                    data.setText(bean.getBiaoti() + ":" + bean.getShuju());
                }
                return view;
            }

        }

        private void httpGet() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("http://dotamax.com/player/detail/");
            buffer.append(steam_id);
            buffer.append("/");
            request = new StringRequest(Request.Method.GET,
                    buffer.toString(), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    swipeLayout.setRefreshing(false);
                    try {
                        task = new DotaMaxTask(HighestFragment.this);
                        // "highest" selects the parse; the result comes back to onTaskResult.
                        task.execute("highest", response);
                    } catch (Exception e) {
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
            if (!TextUtils.isEmpty(result)) {
                // Each result replaces the list; a string that parses to null leaves no rows.
                highests = App.gson.fromJson(result,
                        new TypeToken<List<MaxHighest>>() {
                        }.getType());
                adapter.notifyDataSetChanged();
                if (steam_id.equals(App.baby.getSteam_id())) {
                    // Unlike the other pages, this stores the parsed list re-serialized by Gson
                    // instead of the raw string. init reads it back with the same list type.
                    SharedUtil.putString(getActivity(),
                            "cache_max_highest",
                            App.gson.toJson(highests));
                }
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

    }

    /**
     * Serves the fragments list through the activity's support fragment manager. As a
     * FragmentPagerAdapter it keeps every page it creates in the manager and only detaches pages
     * that leave the screen.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            // Zero before initPager has filled fragments.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the manager holds no fragment with this position's tag. After a
            // restore the tagged fragments are reused, and this entry is left unused.
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Uses the default, which reports every page as unchanged, so notifying a data change
            // never replaces a page that is already shown.
            return super.getItemPosition(object);
        }

    }
}
