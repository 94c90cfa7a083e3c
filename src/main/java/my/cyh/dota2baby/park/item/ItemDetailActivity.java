/*
 * Shows the details of one Item that arrives in the launching intent under the key "bean". The
 * activity uses the item's localized name as the action bar title and, on first creation, adds a
 * SummaryFragment that receives the same extras. The fragment looks up its views, fills them from
 * its item field, and on a swipe-to-refresh asks the web service for the item by id. A successful
 * reply replaces that field, is stored through ItemMapper and is drawn again, so the item field is
 * the state that the views, the request and the reply handler all share.
 */
package my.cyh.dota2baby.park.item;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.mapper.ItemMapper;
import my.cyh.dota2baby.po.Item;

public class ItemDetailActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        Item item = (Item) getIntent().getSerializableExtra("bean");
        // With no item in the intent the activity closes straight away, before it sets a title or
        // adds a fragment.
        if (item == null) {
            finish();
        } else {
            getSupportActionBar().setTitle(item.getLocalized_name());
            // This runs only on the first creation: after a recreation the fragment manager
            // restores the earlier fragment, and adding another one would put a second copy in the
            // container.
            if (savedInstanceState == null) {
                // The whole extras bundle becomes the fragment's arguments, so the fragment reads
                // the item under the same "bean" key.
                getSupportFragmentManager().beginTransaction().add(R.id.container, SummaryFragment.newInstence(getIntent().getExtras())).commit();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.item_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings entry is consumed without any action; every other id goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public static class SummaryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

        /**
         * The bundle must hold a serializable Item under "bean", because init casts that value and
         * uses it straight away.
         */
        public static SummaryFragment newInstence(Bundle bundle) {
            SummaryFragment fragment = new SummaryFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_item_summary, container, false);
            return rootView;
        }

        private ImageView icon;
        private TextView cooldown, mana_cost, price, intro, bonus, additional;
        SwipeRefreshLayout swipeLayout;

        /**
         * Every view that refresh writes to is looked up here, so this has to run before init
         * calls refresh.
         */
        @Override
        public void initViews() {
            icon = (ImageView) getView().findViewById(R.id.img_item_summary_icon);
            cooldown = (TextView) getView().findViewById(R.id.txt_item_summary_cooldown);
            mana_cost = (TextView) getView().findViewById(R.id.txt_item_summary_mana_cost);
            price = (TextView) getView().findViewById(R.id.txt_item_summary_price);
            intro = (TextView) getView().findViewById(R.id.txt_item_summary_intro);
            bonus = (TextView) getView().findViewById(R.id.txt_item_summary_bonus);
            additional = (TextView) getView().findViewById(R.id.txt_item_summary_additional);
            swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_item_summary);
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorScheme(R.color.holo_blue_bright,
                    R.color.holo_green_light,
                    R.color.holo_orange_light,
                    R.color.holo_red_light);
        }

        /**
         * This starts as the argument item and is replaced by each item parsed from a successful
         * reply; httpGet reads its id from it.
         */
        Item item;

        @Override
        public void init() {
            item = (Item) getArguments().getSerializable("bean");
            refresh();
        }

        /**
         * The image file name is the item name with "item_" removed plus "_lg.png", so
         * "item_blink" becomes "blink_lg.png". The bonus text is parsed as HTML and the other
         * fields are set as plain text.
         */
        final void refresh() {
            ImageLoader.getInstance().displayImage(
                    "http://cdn.dota2.com.cn/apps/dota2/images/items/" +
                            item.getName().replace("item_", "") + "_lg.png", icon, App.defaultOptions);
            cooldown.setText(item.getCooldown());
            mana_cost.setText(item.getMana_cost());
            price.setText(item.getPrice());
            intro.setText(item.getIntro());
            bonus.setText(Html.fromHtml(item.getBonus()));
            additional.setText(item.getAdditional());
        }

        @Override
        public void onRefresh() {
            httpGet();
        }


        /**
         * The query names the item by id and always sends type -1.
         */
        private void httpGet() {
            StringBuffer sb = new StringBuffer();
            sb.append("http://203.0.113.10:8080/service/services/Dota2baby/");
            sb.append("findItem?response=application/json");
            sb.append("&id=");
            sb.append(item.getId());
            sb.append("&type=-1");
            StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, sb.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The spinner stops before parsing, so it also ends when the reply
                            // cannot be used.
                            swipeLayout.setRefreshing(false);
                            try {
                                JSONObject result = new JSONObject(response).getJSONObject("return");
                                // Only status 0 replaces the item. Any other status, or a parse
                                // failure, which is only logged, leaves the shown item as it was.
                                if (result.getInt("status") == 0) {
                                    String contents = result.getString("items");
                                    // The "items" value is read as a single Item, saved through
                                    // ItemMapper, and then shown again by refresh.
                                    item = App.gson.fromJson(contents, Item.class);
                                    ItemMapper.getInstance().insert(getActivity(), item);
                                    refresh();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a network failure the spinner stops and the current item stays on
                            // screen.
                            swipeLayout.setRefreshing(false);
                            volleyError.printStackTrace();
                        }
                    });
            App.requestQueue.add(request);
        }
    }
}
