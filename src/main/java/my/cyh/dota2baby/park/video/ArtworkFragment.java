/*
 * Lists artworks for an id and type pair given as fragment arguments, and loads them page by page
 * from a web service. init first asks ArtworkMapper for a cached list and only goes to the network
 * when there is none. A swipe-to-refresh sets page_index back to 0 and fetches, and scrolling to
 * the last row while idle fetches whatever page page_index points to. Each reply either replaces
 * the list (page 0) or appends to it (later pages), then saves the whole list back through
 * ArtworkMapper and tells the adapter to redraw. The artworks, page_index and request fields are
 * shared between the scroll, refresh and reply paths, and tapping a row opens its image in
 * CommonImageActivity.
 */
package my.cyh.dota2baby.park.video;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import my.cyh.dota2baby.common.CommonImageActivity;
import my.cyh.dota2baby.mapper.ArtworkMapper;
import my.cyh.dota2baby.po.Artwork;

import org.json.JSONObject;

public class ArtworkFragment extends BaseListFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Both id and type are read twice: init uses them for the cache lookup, and httpGet uses them
     * for the server query.
     */
    public static ArtworkFragment newInstence(String id, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("type", type);
        ArtworkFragment fragment = new ArtworkFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
        return rootView;
    }

    /**
     * The adapter reads the artworks field directly, so after the list is replaced or appended to,
     * notifyDataSetChanged is all it needs.
     */
    private Adapter adapter;

    @Override
    public void initViews() {
        adapter = new Adapter();
        ListView listView = getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        swipeLayout = (SwipeRefreshLayout) getView()
                .findViewById(R.id.swipe_common_list);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);
    }

    /**
     * This is null until the cache or the server supplies rows. It is replaced on a page-0 reply
     * and appended to on later pages.
     */
    private List<Artwork> artworks;

    @Override
    public void init() {
        // The cache is queried with the same id and type that httpGet later sends to the server.
        artworks = ArtworkMapper.getInstance().findAll(getActivity(), getArguments().getString("id"), getArguments().getString("type"));
        // Only a null result, meaning nothing is cached, starts a page-0 load with the spinner
        // showing. A non-null list, even an empty one, is shown without any request.
        if (artworks == null) {
            Log.i("artworks", "null");
            swipeLayout.setRefreshing(true);
            onRefresh();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class Adapter extends BaseAdapter {
        /**
         * The resources are taken when the adapter is built in initViews, while the fragment is
         * attached to its activity.
         */
        private Resources resources =getResources();
        @Override
        public int getCount() {
            // While artworks is null the count is 0, so the list shows no rows before the first
            // load.
            return artworks == null ? 0 : artworks.size();
        }

        @Override
        public Artwork getItem(int position) {
            return artworks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new row is inflated for each call. Each badge view changes only when its field is set;
         * otherwise it keeps its look from the layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_list_artwork, null);
            ImageView img_item_artwork = (ImageView) view
                    .findViewById(R.id.img_item_artwork);
            ImageView img_item_artwork_icon = (ImageView) view
                    .findViewById(R.id.img_item_artwork_icon);
            TextView txt_item_artwork_nick_name = (TextView) view
                    .findViewById(R.id.txt_item_artwork_nick_name);
            TextView txt_item_artwork_title = (TextView) view
                    .findViewById(R.id.txt_item_artwork_title);
            ImageView img_item_artwork_sex=(ImageView) view
                    .findViewById(R.id.img_item_artwork_sex);
            ImageView img_item_artwork_steam=(ImageView) view
                    .findViewById(R.id.img_item_artwork_steam);
            ImageView img_item_artwork_admin=(ImageView) view
                    .findViewById(R.id.img_item_artwork_admin);
            ImageView img_item_artwork_vip = (ImageView) view
                    .findViewById(R.id.img_item_artwork_vip);
            ImageView img_item_artwork_guide=(ImageView) view
                    .findViewById(R.id.img_item_artwork_guide);
            ImageView img_item_artwork_host = (ImageView) view
                    .findViewById(R.id.img_item_artwork_host);
            ImageView img_item_artwork_team=(ImageView) view
                    .findViewById(R.id.img_item_artwork_team);
            Artwork artwork = getItem(position);
            ImageLoader.getInstance().displayImage(artwork.getIcon(),
                    img_item_artwork_icon, App.roundOptions);
            ImageLoader.getInstance().displayImage(artwork.getUrl(),
                    img_item_artwork, App.defaultOptions);
            txt_item_artwork_title.setText(artwork.getName());
            txt_item_artwork_nick_name.setText(artwork.getNick_name());
            // Any sex value other than the exact string "famale" gets the male icon; rows with
            // that exact value keep the icon from the layout.
            if (!artwork.getSex().equals("famale")) {
                img_item_artwork_sex.setBackgroundResource(R.drawable.ic_userinfo_icon_male);
            }
            // A non-empty Steam id shows the Steam badge; null and "" both count as empty here.
            if (!TextUtils.isEmpty(artwork.getSteam_id())) {
                img_item_artwork_steam.setVisibility(View.VISIBLE);
            }
            if (artwork.getAdmin() != 0) {
                img_item_artwork_admin.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(artwork.getHonorary_member())) {
                img_item_artwork_vip.setVisibility(View.VISIBLE);
            }
            // The guide level picks a drawable by name, so level 2 looks up bg_honor_guide_2.
            // getIdentifier returns 0 when no drawable has that name, and the badge is then shown
            // with its layout image.
            if (artwork.getGuide() != 0) {
                int drawableId = resources.getIdentifier("my.cyh.dota2baby:drawable/bg_honor_guide_"+artwork.getGuide(), null, null);
                if(drawableId >0){
                    img_item_artwork_guide.setImageResource(drawableId);
                }
                img_item_artwork_guide.setVisibility(View.VISIBLE);
            }
            // This works like the guide badge: host 3 looks up ic_host_3, and an unknown level
            // still shows the badge with its layout image.
            if (artwork.getHost() != 0) {
                int drawableId = resources.getIdentifier("my.cyh.dota2baby:drawable/ic_host_"+artwork.getHost(), null, null);
                if(drawableId >0){
                    img_item_artwork_host.setImageResource(drawableId);
                }
                img_item_artwork_host.setVisibility(View.VISIBLE);
            }
            // Team badges follow the same pattern through the bg_honor_team_ drawables.
            if (artwork.getTeam() != 0) {
                int drawableId = resources.getIdentifier("my.cyh.dota2baby:drawable/bg_honor_team_"+artwork.getTeam(), null, null);
                if(drawableId >0){
                    img_item_artwork_team.setImageResource(drawableId);
                }
                img_item_artwork_team.setVisibility(View.VISIBLE);
            }
            return view;
        }

    }

    /**
     * This is the page number the next httpGet sends. onRefresh resets it to 0, and the reply
     * handler moves it forward.
     */
    private int page_index;
    /**
     * The last request sent is kept here so that the next httpGet can cancel it.
     */
    private StringRequest request;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tapped row's full image URL is passed to the viewer under "url".
        startActivity(new Intent(getActivity(), CommonImageActivity.class)
                .putExtra("url", adapter.getItem(position).getUrl()));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The check runs only once scrolling has stopped.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            Log.i("onScrollStateChanged", view.getLastVisiblePosition() + ":"
                    + (view.getCount() - 1));
            // Scrolled to the last row: load the next page
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // page_index is not changed here; it moves after a full first page or any later
                // page has arrived.
                httpGet();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    private SwipeRefreshLayout swipeLayout;

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the reply replace the list instead of appending to it.
        page_index = 0;
        httpGet();
    }

    /**
     * The query carries id, type and the value page_index has at the moment of sending; the reply
     * handler reads page_index again when it arrives.
     */
    private void httpGet() {
        StringBuffer sb = new StringBuffer();
        sb.append("http://203.0.113.10:8080/service/services/Dota2baby/");
        sb.append("findArtwork?response=application/json");
        sb.append("&id=");
        sb.append(getArguments().getString("id"));
        sb.append("&type=");
        sb.append(getArguments().getString("type"));
        sb.append("&page_index=");
        sb.append(page_index);
        // a page still asked for is dropped, so a page is appended once
        if (request != null) {
            request.cancel();
        }
        request = new StringRequest(com.android.volley.Request.Method.GET, sb.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner stops before parsing, so it also ends on a bad or
                        // non-zero-status reply.
                        swipeLayout.setRefreshing(false);
                        try {
                            JSONObject result = new JSONObject(response)
                                    .getJSONObject("return");
                            if (result.getInt("status") == 0) {
                                String contents = result.getString("artworks");
                                // The "artworks" value may be a JSON array or a single object. A
                                // leading "[" selects the array path, and anything else is parsed
                                // as one Artwork.
                                if (contents.startsWith("[")) {
                                    if (page_index == 0) {
                                        artworks = App.gson
                                                .fromJson(
                                                        contents,
                                                        new TypeToken<List<Artwork>>() {
                                                        }.getType());
                                        // A first page counts as full at 20 rows. With 20 rows
                                        // page_index becomes 1; with 7 it stays 0, and the next
                                        // request asks for page 0 again, which replaces the list.
                                        if (artworks != null&&artworks.size() >= 20) {
                                            page_index++;
                                        }
                                    } else {
                                        List<Artwork> newartworks = App.gson
                                                .fromJson(
                                                        contents,
                                                        new TypeToken<List<Artwork>>() {
                                                        }.getType());
                                        // Later pages are appended to the rows already loaded,
                                        // once each: page_index then moves on.
                                        artworks.addAll(newartworks);
                                        page_index++;
                                    }
                                } else {
                                    // On page 0 a single object becomes a new one-row list and
                                    // page_index stays 0. On a later page it is appended and the
                                    // page moves on.
                                    if (page_index == 0) {
                                        artworks = new ArrayList<Artwork>();
                                        artworks.add(new Gson().fromJson(contents,
                                                Artwork.class));
                                    } else {
                                        artworks.add(new Gson().fromJson(contents,
                                                Artwork.class));
                                        page_index++;
                                    }
                                }
                                // The whole list, not just the new page, is handed to inserts
                                // after each successful reply.
                                ArtworkMapper.getInstance().inserts(getActivity(), artworks);
                                adapter.notifyDataSetChanged();
                            } else {
                                // A non-zero status logs the server's message and leaves the list
                                // and page_index unchanged.
                                Log.i("LBSCloudUtils", result.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure only the spinner stops. The list and page_index stay as they
                        // were, so the next scroll to the end asks for the same page again.
                        swipeLayout.setRefreshing(false);
                        volleyError.printStackTrace();
                    }
                });
        App.requestQueue.add(request);
    }
}
