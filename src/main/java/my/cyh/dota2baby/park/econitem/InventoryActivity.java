/*
 * Shows the inventory items of the Steam account whose steam_id arrives in the launching intent,
 * either as a grid or as a list. The activity picks the fragment type from the stored
 * search_inventory_model setting and rebuilds that fragment whenever the quality spinner or the
 * filter dialog changes a setting. It passes the intent extras (steam_id and the optional quality)
 * on as fragment arguments. Each fragment reads items from the EconItemMapper cache when the
 * account matches App.baby; otherwise, or when the cache is empty, it fetches inventory JSON over
 * Volley and hands it to InventoryTask, which reports back through onTaskResult. Every time an
 * adapter is notified, it filters the shared econItems list through ofQuality.
 */
package my.cyh.dota2baby.park.econitem;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.mapper.EconItemMapper;
import my.cyh.dota2baby.po.EconItem;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.task.InventoryTask;

/**
 * Hosts one inventory fragment in R.id.container and implements DialogImpl so
 * InventorySearchDialog can ask it to rebuild that fragment after the view mode changes.
 */
public class InventoryActivity extends ActionBarActivity implements DialogImpl {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inventory);

        // Without a steam_id the fragments could not build the profile URL, because Long.parseLong
        // fails on a missing value, so the activity shows a toast and closes instead of building
        // views.
        String steam_id = getIntent().getStringExtra("steam_id");
        if (TextUtils.isEmpty(steam_id)) {
            Toast.makeText(this, "用户尚未绑定steam", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initViews();
        }
    }

    private void initViews() {

        // Holds the quality values that are compared with EconItem.getQuality, while the spinner
        // shows econitem_quality_cn, so both arrays must list the same entries in the same order
        // for a spinner position to pick the right value.
        String[] econitem_qualitys = getResources().getStringArray(R.array.econitem_quality);

        Spinner spinnerQuality = (Spinner) findViewById(R.id.spinner_inventory_quality);
        spinnerQuality.setAdapter(new ArrayAdapter<>(this, R.layout.item_list_common_only_text, getResources().getStringArray(R.array.econitem_quality_cn)));
        spinnerQuality.setSelection(0);
        spinnerQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // getExtras() is non-null here because initViews only runs when a steam_id extra
                // exists; a missing quality extra compares as an empty string.
                String quality = econitem_qualitys[position];
                // 品质随intent参数传给新建的fragment，只在改变时重建
                if (!quality.equals(getIntent().getExtras().getString("quality", ""))) {
                    getIntent().putExtra("quality", quality);
                    // onDialog hands getIntent().getExtras() to the new fragment, so the extra
                    // must be written first for the new adapter to filter on it.
                    onDialog(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Places the first fragment right away; the spinner's own selection callback replaces it
        // only if the value at position 0 differs from the stored quality.
        onDialog(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.common_only_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // Opens the view-mode dialog, whose choice comes back through onDialog; the method
            // still returns the superclass result afterwards.
            case R.id.action_filter:
                InventorySearchDialog searchDialog = new InventorySearchDialog();
                searchDialog.show(getSupportFragmentManager(), "searchDialog");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Grid view of the inventory; init uses swipeLayout and adapter, so initViews must have run
     * before init is called.
     */
    public static class GridFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, TaskImpl {

        /**
         * Page passed to EconItemMapper.findAll; the only value ever assigned to it here is 0.
         */
        private long page_index = 0;
        /**
         * Numeric id placed in the profile URL, derived from steam_id in init.
         */
        private long profiles_id;
        private Adapter adapter;
        private GridView gridView;
        /**
         * Items shown by the adapter; replaced by cache reads or parsed results, then overwritten
         * by its quality-filtered copy on every adapter notify.
         */
        private List<EconItem> econItems;
        String steam_id;
        SwipeRefreshLayout swipeLayout;
        /**
         * Last started parse task, kept so onStop can cancel it; it stays null until the first
         * response arrives.
         */
        InventoryTask task;

        /**
         * The bundle is the activity's intent extras, so the arguments carry steam_id and the
         * optional quality.
         */
        public static GridFragment newInstance(Bundle bundle) {
            GridFragment fragment = new GridFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        public GridFragment() {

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
            swipeLayout.setColorScheme(R.color.holo_blue_bright,
                    R.color
                            .holo_green_light,
                    R.color
                            .holo_orange_light,
                    R.color
                            .holo_red_light);
        }

        @Override
        public void init() {
            //获取steam_id和profiles_id
            steam_id = getArguments().getString("steam_id");
            // Adds a fixed offset to the numeric steam_id; a missing or non-numeric steam_id
            // throws NumberFormatException at this point.
            profiles_id = Long.parseLong(steam_id) + 76561197960265728L;

            //获取数据库缓存
            if (steam_id.equals(App.baby.getSteam_id())) {

                // Only the account matching App.baby is read from the local cache; a null or empty
                // result falls back to a network refresh with the spinner shown.
                econItems = EconItemMapper.getInstance().findAll(getActivity(), page_index);
                if (econItems == null || econItems.size() == 0) {
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                } else {
                    swipeLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Other accounts are never read from the cache and always come from the network.
                swipeLayout.setRefreshing(true);
                onRefresh();
            }


        }

        @Override
        public void onRefresh() {

            // Resets the page so onTaskResult reads the first page again.
            page_index = 0;
            httpGet();
        }

        private void httpGet() {

            StringBuilder builder = new StringBuilder();
            builder.append("http://steamcommunity.com/profiles/");
            builder.append(profiles_id);
            builder.append("/inventory/json/570/2/?l=schinese");
            Log.i("InventoryActivity", builder.toString());

            StringRequest request = new StringRequest(Request.Method.GET, builder.toString(),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                // A new task is created for each response; this fragment is passed
                                // as the TaskImpl that receives onTaskResult, and steam_id travels
                                // with the raw JSON.
                                task = new InventoryTask(getActivity(), GridFragment.this);
                                task.execute(steam_id, response);
                            } catch (Exception e) {
                                swipeLayout.setRefreshing(false);
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure only stops the indicator; the items already shown
                            // stay on screen.
                            swipeLayout.setRefreshing(false);
                            error.printStackTrace();
                        }
                    });

            // Volley delivers both listeners on the main thread, which lets them touch swipeLayout
            // directly.
            App.requestQueue.add(request);
        }

        @Override
        public void onTaskResult(String result) {

            swipeLayout.setRefreshing(false);
            // An empty result leaves econItems unchanged. For the bound account the list is read
            // back from EconItemMapper; for any other account the result is parsed as a JSON array
            // of EconItem with App.gson.
            if (!TextUtils.isEmpty(result)) {

                //查询数据库
                if (steam_id.equals(App.baby.getSteam_id())) {

                    econItems = EconItemMapper.getInstance().findAll(getActivity(), page_index);
                    adapter.notifyDataSetChanged();
                } else {
                    econItems = App.gson.fromJson(result, new TypeToken<List<EconItem>>() {
                    }.getType());
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onStop() {

            super.onStop();
            // Stops a parse that is still running when the fragment stops.
            if (task != null) {
                task.cancel(true);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position indexes the filtered econItems, which is the same list the grid displays.
            InventoryDetailDialog dialog = InventoryDetailDialog.newInstance(adapter.getItem(position));
            dialog.show(getFragmentManager(), "detaildialog");
        }

        /**
         * Reads the fragment's econItems directly, so any new assignment to it shows up at the
         * next notifyDataSetChanged.
         */
        private class Adapter extends BaseAdapter {

            @Override
            public void notifyDataSetChanged() {
                // Filtering before notifying makes every refresh path honour the quality argument;
                // the filtered copy replaces econItems, and a null or empty quality leaves the
                // list as it is.
                econItems = ofQuality(econItems, getArguments().getString("quality"));
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return econItems == null ? 0 : econItems.size();
            }

            @Override
            public EconItem getItem(int position) {
                return econItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_grid_inventory, null);
                ImageView icon = (ImageView) view.findViewById(R.id.img_item_inventory_icon);
                TextView name = (TextView) view.findViewById(R.id.txt_item_inventory_name);

                EconItem econItem = getItem(position);

                // Wraps the name in a font tag coloured by getName_color; for example, colour
                // D2D2D2 and name Item give <font color='#D2D2D2' >Item</font>.
                name.setText(Html.fromHtml(new StringBuilder()
                        .append("<font color='#")
                        .append(econItem.getName_color())
                        .append("' >")
                        .append(econItem.getName())
                        .append("</font>")
                        .toString()));

                // The icon URL is the item's icon_url followed by a 68x68 size segment.
                ImageLoader.getInstance().displayImage("http://steamcommunity-a.akamaihd.net/economy/image/" + econItem.getIcon_url() + "/68x68", icon, App.defaultOptions);

                return view;
            }
        }
    }

    /**
     * List view of the same data, with a type line in each row; mode 3 of search_inventory_model
     * hides the icons.
     */
    public static class ListFragment extends BaseListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, TaskImpl {

        private long page_index = 0;
        private long profiles_id;
        private Adapter adapter;
        private List<EconItem> econItems;
        String steam_id;
        SwipeRefreshLayout swipeLayout;
        InventoryTask task;
        /**
         * View mode, read once in initViews; a change of mode rebuilds the fragment through
         * onDialog, so a fresh instance reads the new value.
         */
        private int model;

        public static ListFragment newInstance(Bundle bundle) {
            ListFragment fragment = new ListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        public ListFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
            return rootView;
        }

        @Override
        public void initViews() {

            // steam_id and profiles_id are set here as well as in init, so both are ready
            // whichever of the two uses them first.
            steam_id = getArguments().getString("steam_id");
            profiles_id = Long.parseLong(steam_id) + 76561197960265728L;
            model = SharedUtil.getInt(getActivity(), "search_inventory_model");

            adapter = new Adapter();
            ListView listView = getListView();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_common_list);

            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorScheme(R.color.holo_blue_bright,
                    R.color
                            .holo_green_light,
                    R.color
                            .holo_orange_light,
                    R.color
                            .holo_red_light);
        }

        @Override
        public void init() {
            //获取steam_id和profiles_id
            steam_id = getArguments().getString("steam_id");
            profiles_id = Long.parseLong(steam_id) + 76561197960265728L;

            //获取数据库缓存
            if (steam_id.equals(App.baby.getSteam_id())) {

                // Same cache-first rule as GridFragment.init: only the bound account reads
                // EconItemMapper, and an empty cache triggers a network refresh.
                econItems = EconItemMapper.getInstance().findAll(getActivity(), page_index);
                if (econItems == null || econItems.size() == 0) {
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                } else {
                    swipeLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                }
            } else {
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        }

        @Override
        public void onRefresh() {
            // Unlike GridFragment.onRefresh, page_index is not reset here, but nothing in this
            // fragment changes it from 0.
            httpGet();
        }

        private void httpGet() {

            StringBuilder builder = new StringBuilder();
            builder.append("http://steamcommunity.com/profiles/");
            builder.append(profiles_id);
            builder.append("/inventory/json/570/2/?l=schinese");
            Log.i("InventoryActivity", builder.toString());

            StringRequest request = new StringRequest(Request.Method.GET, builder.toString(),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                // Same handoff as in GridFragment: this fragment receives the
                                // parsed result through onTaskResult.
                                task = new InventoryTask(getActivity(), ListFragment.this);
                                task.execute(steam_id, response);
                            } catch (Exception e) {
                                swipeLayout.setRefreshing(false);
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
        public void onDestroy() {

            super.onDestroy();
            // Cancels the parsing task still running when the fragment is dropped.
            if (task != null) {
                task.cancel(true);
            }
        }

        @Override
        public void onTaskResult(String result) {

            swipeLayout.setRefreshing(false);

            // An empty result keeps the current list; otherwise the same split applies as in
            // GridFragment, a cache read for the bound account and a Gson parse for the rest.
            if (!TextUtils.isEmpty(result)) {

                //查询数据库
                if (steam_id.equals(App.baby.getSteam_id())) {

                    econItems = EconItemMapper.getInstance().findAll(getActivity(), page_index);
                    adapter.notifyDataSetChanged();
                } else {
                    econItems = App.gson.fromJson(result, new TypeToken<List<EconItem>>() {
                    }.getType());
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            InventoryDetailDialog dialog = InventoryDetailDialog.newInstance(adapter.getItem(position));
            dialog.show(getFragmentManager(), "detaildialog");
        }

        private class Adapter extends BaseAdapter {

            @Override
            public void notifyDataSetChanged() {
                // Same filter-then-notify rule as the grid adapter, driven by the quality
                // argument.
                econItems = ofQuality(econItems, getArguments().getString("quality"));
                super.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return econItems == null ? 0 : econItems.size();
            }

            @Override
            public EconItem getItem(int position) {
                return econItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_inventory, null);
                ImageView icon = (ImageView) view.findViewById(R.id.img_item_inventory_icon);
                TextView name = (TextView) view.findViewById(R.id.txt_item_inventory_name);
                TextView type = (TextView) view.findViewById(R.id.txt_item_inventory_type);

                EconItem econItem = getItem(position);

                // A name colour of D2D2D2 is swapped for 616161 and any other colour is used
                // unchanged; for example, D2D2D2 with name Item gives <font color='#616161'
                // >Item</font>.
                String name_color = econItem.getName_color();
                name.setText(Html.fromHtml(new StringBuilder()
                        .append("<font color='#")
                        .append(name_color.equals("D2D2D2") ? "616161" : name_color)
                        .append("' >")
                        .append(econItem.getName())
                        .append("</font>")
                        .toString()));

                type.setText(econItem.getType());

                // Mode 3 is the list without images, so the icon is removed from the layout and
                // never loaded.
                if (model == 3) {

                    icon.setVisibility(View.GONE);
                } else {

                    ImageLoader.getInstance().displayImage("http://steamcommunity-a.akamaihd.net/economy/image/" + econItem.getIcon_url() + "/68x68", icon, App.defaultOptions);
                }

                return view;
            }
        }
    }

    /**
     * 所选品质的物品，品质为空时全部
     */
    static List<EconItem> ofQuality(List<EconItem> econItems, String quality) {
        // Returns the input list itself when it is null or no quality is set. Otherwise it returns
        // a new list of the items whose getQuality exactly equals quality, in their original
        // order; for example, qualities [a, b, a] filtered on a give the first and third items.
        if (econItems == null || TextUtils.isEmpty(quality)) {
            return econItems;
        }
        List<EconItem> list = new ArrayList<EconItem>();
        for (EconItem econItem : econItems) {
            if (quality.equals(econItem.getQuality())) {
                list.add(econItem);
            }
        }
        return list;
    }

    @Override
    public void onDialog(String result) {

        // Called at setup, from the spinner and from InventorySearchDialog, and the result
        // argument is ignored. Mode 1 and any unset or unknown value show the grid, while 2 and 3
        // show the list; replace drops the previous fragment, so every call builds a fresh one.
        int model = SharedUtil.getInt(this, "search_inventory_model");
        switch (model) {
            case 1: //Grid
                // The intent extras become the fragment arguments, carrying steam_id and the
                // current quality.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, GridFragment.newInstance(getIntent().getExtras())).commit();
                break;
            case 2: //List
            case 3:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, ListFragment.newInstance(getIntent().getExtras())).commit();
                break;
            default:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, GridFragment.newInstance(getIntent().getExtras())).commit();
                break;
        }
    }
}
