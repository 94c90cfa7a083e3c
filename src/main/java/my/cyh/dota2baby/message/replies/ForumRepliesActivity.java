/*
 * Shows a paged list of forum posts for one account, fetched as JSON from a remote service, and
 * lets the user act on a chosen post. The activity hosts RepliesFragment and passes the string
 * picked in RepliesOperationDialog on to it through onDialog and the fragment's onFragment. The
 * fragment keeps the loaded posts in postses and the next page to request in page_index. A swipe
 * refresh resets the index to zero and replaces the list, while reaching the end of the list
 * fetches the next page and appends it. Tapping a row stores its position and opens the dialog:
 * "thread" then loads that post's thread and opens it, and "reply" opens the post editor with a
 * quoted copy of the post.
 */
package my.cyh.dota2baby.message.replies;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import my.cyh.dota2baby.common.CommonImageActivity;
import my.cyh.dota2baby.common.CommonPicturesAdapter;
import my.cyh.dota2baby.friend.BabyInformationActivity;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.impl.FragmentImpl;
import my.cyh.dota2baby.park.forum.ForumPostActivity;
import my.cyh.dota2baby.park.forum.PostsActivity;
import my.cyh.dota2baby.po.Posts;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.utils.TimeUtil;
import my.cyh.dota2baby.utils.emote.EmoteTool;
import my.cyh.dota2baby.widget.ScrollGridView;

import org.json.JSONObject;

/**
 * Implements DialogImpl because RepliesOperationDialog casts its host activity to that interface
 * to report the user's choice.
 */
public class ForumRepliesActivity extends ActionBarActivity implements DialogImpl {
    /**
     * The fragment that receives dialog results. Both branches of onCreate set it, so onDialog
     * relies on onCreate having put a fragment in R.id.container or found one there.
     */
    private FragmentImpl fragmentImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_replies);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted under id 0 once the list is opened.
        notificationManager.cancel(0);
        // A "type" extra of 1 lists posts by the account's author, sent as the account parameter
        // in httpGet, and gets its own title; 0, the default, keeps the layout's title.
        if (getIntent().getIntExtra("type", 0) == 1) {
            getSupportActionBar().setTitle(R.string.title_activity_forum_about);
        }
        // On recreation the fragment manager restores the fragment itself, and fragmentImpl
        // is looked up from it.
        if (savedInstanceState == null) {
            // The whole extras bundle becomes the fragment's arguments, so the "type" and
            // "account" values read in init and httpGet come straight from the launching intent.
            RepliesFragment fragment = RepliesFragment.newInstance(getIntent().getExtras());
            fragmentImpl = fragment;
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragmentImpl = (FragmentImpl) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed without doing anything; other items go to the superclass.
        return item.getItemId() == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialog(String result) {
        fragmentImpl.onFragment(result);
    }

    /**
     * Loads, pages and shows the posts, and handles the row actions. init reads swipeLayout, which
     * initViews sets, so initViews must run before init.
     */
    public static class RepliesFragment extends BaseListFragment implements FragmentImpl, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
        Adapter adapter;
        /**
         * Next page number to request. At 0 the response replaces postses; any other value appends
         * to it. It rises only after a response with status 0.
         */
        int page_index;
        SwipeRefreshLayout swipeLayout;

        /**
         * Stays null until the first page arrives; Adapter.getCount treats null as an empty list.
         */
        List<Posts> postses;
        private int type;
        /**
         * Index of the last tapped row, kept until the dialog answers through onFragment.
         */
        private int position = 0;
        private EmoteTool emoteTool;
        // the page request in flight, cancelled when the next one is sent
        private StringRequest pageRequest;

        public static RepliesFragment newInstance(Bundle bundle) {
            RepliesFragment fragment = new RepliesFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_forum_replies, container, false);
            return rootView;
        }

        @Override
        public void initViews() {
            adapter = new Adapter();
            ListView listView = getListView();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(this);

            swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_forum_replies);
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        }

        @Override
        public void init() {
            //表情
            emoteTool = new EmoteTool(getActivity());
            // Type 0 filters by receive_account and type 1 by account; any other value sends no
            // account filter at all.
            type = getArguments().getInt("type", 0);
            // The spinner is switched on by hand and onRefresh is then called directly, because
            // setting refreshing from code does not invoke the refresh listener.
            swipeLayout.setRefreshing(true);
            onRefresh();
        }

        @Override
        public void onRefresh() {
            // A zero index makes the next response replace the list instead of appending to it.
            page_index = 0;
            httpGet();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Log.i("onScrollStateChanged", view.getLastVisiblePosition() + ":" + (view.getCount() - 1));
                // Loads more only when the last row is fully in view as scrolling stops, e.g. 20
                // rows with last visible 19 = 20 − 1. Repeated idles at the bottom each call
                // httpGet, but it cancels the previous page request, so only one stays live.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 加载更多
                    httpGet();
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {

        }


        private void httpGet() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
            buffer.append("findPosts?response=application/json");
            // Uri.encode keeps characters such as spaces or '&' in the account from breaking the
            // query string.
            String account = Uri.encode(getArguments().getString("account"));
            switch (type) {
                case 0:
                    buffer.append("&receive_account=");
                    buffer.append(account);
                    break;
                case 1:
                    buffer.append("&account=");
                    buffer.append(account);
                    break;
            }
            // Fixed query values: newest first, zero for the three id filters, then the page
            // number.
            buffer.append("&sort=");
            buffer.append("desc");
            buffer.append("&posts_id=0");
            buffer.append("&thread_id=0");
            buffer.append("&receive_id=0");
            buffer.append("&page_index=");
            buffer.append(page_index);
            // Cancelling the older request means a refresh supersedes a pending load-more; Volley
            // does not deliver a response for a cancelled request.
            if (pageRequest != null) {
                pageRequest.cancel();
            }
            pageRequest = new StringRequest(Request.Method.GET, buffer.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // The spinner stops on every delivered response, whether or not the
                            // status is 0.
                            swipeLayout.setRefreshing(false);
                            try {
                                JSONObject return_json = new JSONObject(s).getJSONObject("return");
                                if (return_json.getInt("status") == 0) {
                                    String contents = return_json.getString("postses");
                                    // "postses" may hold a JSON array or a single object. A single
                                    // object on page 0 becomes a one-element list, and on a later
                                    // page it is appended.
                                    if (contents.startsWith("[")) {
                                        if (page_index == 0) {
                                            postses = App.gson.fromJson(contents, new TypeToken<List<Posts>>() {
                                            }.getType());
                                        } else {
                                            List<Posts> newbeans = App.gson.fromJson(contents, new TypeToken<List<Posts>>() {
                                            }.getType());
                                            // Appending relies on postses having been set by an
                                            // earlier page-0 response.
                                            postses.addAll(newbeans);
                                        }
                                    } else {
                                        if (page_index == 0)
                                            postses = new ArrayList<>();
                                        postses.add(App.gson.fromJson(contents, Posts.class));
                                    }
                                    // The index moves on only after a successful parse, so a
                                    // failed page is asked for again on the next scroll to the
                                    // bottom.
                                    page_index++;
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Log.i("LBSCloudUtils", return_json.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    swipeLayout.setRefreshing(false);
                    volleyError.printStackTrace();
                }
            });
            App.requestQueue.add(pageRequest);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Stored because the dialog's answer comes back later, through the activity, into
            // onFragment.
            position = i;
            RepliesOperationDialog dialog = new RepliesOperationDialog();
            // Even when shown by the child fragment manager, the dialog's onAttach gets this
            // fragment's activity, which implements DialogImpl.
            dialog.show(getChildFragmentManager(), "operationDialog");
        }

        @Override
        public void onFragment(String result) {
            // These strings must match the ones RepliesOperationDialog sends.
            if ("thread".equals(result)) {
                httpGetThread(adapter.getItem(position).getThread_id());
            } else if ("reply".equals(result)) {
                // The Gson round trip makes a separate copy, so changing its message below leaves
                // the row in the list unchanged.
                Posts posts = App.gson.fromJson(App.gson.toJson(adapter.getItem(position)), Posts.class);
                // The copy's message becomes a reply header naming the post's author, a line
                // break, and then the original text.
                posts.setMessage("回复 " + posts.getNick_name() + "：\r\n" + posts.getMessage());
                // The quoted copy is passed as "bean" with a type extra of 3.
                startActivity(new Intent(getActivity(), ForumPostActivity.class).putExtra("type", 3).putExtra("bean", posts));
            }
        }

        /**
         * Fetches one thread by id, with type and page index fixed at 0. This request is not
         * stored in pageRequest, so page loads never cancel it.
         */
        private void httpGetThread(int thread_id) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
            buffer.append("findThread?response=application/json");
            buffer.append("&thread_id=");
            buffer.append(thread_id);
            buffer.append("&type=");
            buffer.append(0);
            buffer.append("&page_index=");
            buffer.append(0);
            StringRequest request = new StringRequest(Request.Method.GET, buffer.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // Also stops the swipe spinner, although this request never starts it.
                            swipeLayout.setRefreshing(false);
                            try {
                                JSONObject return_json = new JSONObject(s).getJSONObject("return");
                                if (return_json.getInt("status") == 0) {
                                    String contents = return_json.getString("threads");
                                    // Only a single thread object opens PostsActivity; an array
                                    // result does nothing.
                                    if (!contents.startsWith("[")) {
                                        startActivity(new Intent(getActivity(), PostsActivity.class).putExtra("bean", new Gson().fromJson(contents, my.cyh.dota2baby.po.Thread.class)));
                                    }
                                } else {
                                    Log.i("LBSCloudUtils", return_json.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    swipeLayout.setRefreshing(false);
                    volleyError.printStackTrace();
                }
            });
            App.requestQueue.add(request);
        }

        /**
         * Reads the fragment's postses directly, so notifyDataSetChanged after each page is what
         * makes new or replaced posts appear.
         */
        class Adapter extends BaseAdapter {
            private Resources resources;

            public Adapter() {
                // The adapter is built in initViews, while the fragment is attached, so
                // getResources is available at that point.
                resources = getResources();
            }

            @Override
            public int getCount() {
                return postses == null ? 0 : postses.size();
            }

            @Override
            public Posts getItem(int i) {
                return postses.get(i);
            }

            @Override
            public long getItemId(int i) {
                // Every id is 0; clicks are handled by row position, not by id.
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A fresh row is inflated on every call and the recycled view is ignored. The
                // badge branches below therefore only ever turn things on and never have to clear
                // state left over from another post.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_posts_group, null);
                ImageView icon = (ImageView) view.findViewById(R.id.img_item_posts_icon);
                ImageView sex = (ImageView) view.findViewById(R.id.img_item_posts_sex);
                ImageView steam = (ImageView) view.findViewById(R.id.img_item_posts_steam);
                ImageView admin = (ImageView) view.findViewById(R.id.img_item_posts_admin);
                ImageView vip = (ImageView) view.findViewById(R.id.img_item_posts_vip);
                ImageView guide = (ImageView) view.findViewById(R.id.img_item_posts_guide);
                ImageView host = (ImageView) view.findViewById(R.id.img_item_posts_host);
                ImageView team = (ImageView) view.findViewById(R.id.img_item_posts_team);
                TextView nick_name = (TextView) view.findViewById(R.id.txt_item_posts_nick_name);
                TextView content = (TextView) view.findViewById(R.id.txt_item_posts_content);
                TextView receive = (TextView) view.findViewById(R.id.txt_item_posts_receive);
                TextView position = (TextView) view.findViewById(R.id.txt_item_posts_position);
                ScrollGridView pictures = (ScrollGridView) view.findViewById(R.id.grid_item_posts_pictures);

                final Posts posts = getItem(i);

                // Any sex value other than "famale" gets the male icon; otherwise the layout's
                // default background stays.
                if (!posts.getSex().equals("famale")) {
                    sex.setBackgroundResource(R.drawable.ic_userinfo_icon_male);
                }

                if (!TextUtils.isEmpty(posts.getSteam_id())) {
                    steam.setVisibility(View.VISIBLE);
                }

                if (posts.getAdmin() != 0) {
                    admin.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(posts.getHonorary_member())) {
                    vip.setVisibility(View.VISIBLE);
                }

                if (posts.getGuide() != 0) {
                    // The drawable name is built from the number, e.g. guide 2 → bg_honor_guide_2.
                    // getIdentifier returns 0 when no such drawable exists, and then the badge is
                    // shown with its layout image.
                    int indentify = resources.getIdentifier("my.cyh.dota2baby:drawable/bg_honor_guide_" + posts.getGuide(), null, null);
                    if (indentify > 0) {
                        guide.setImageResource(indentify);
                    }
                    guide.setVisibility(View.VISIBLE);
                }

                if (posts.getHost() != 0) {
                    // Same lookup for the host badge, e.g. host 1 → ic_host_1.
                    int indentify = resources.getIdentifier("my.cyh.dota2baby:drawable/ic_host_" + posts.getHost(), null, null);
                    if (indentify > 0) {
                        host.setImageResource(indentify);
                    }
                    host.setVisibility(View.VISIBLE);
                }

                if (posts.getTeam() != 0) {
                    // Same lookup for the team badge, e.g. team 3 → bg_honor_team_3.
                    int indentify = resources.getIdentifier("my.cyh.dota2baby:drawable/bg_honor_team_" + posts.getTeam(), null, null);
                    if (indentify > 0) {
                        team.setImageResource(indentify);
                    }
                    team.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(posts.getPictures())) {
                    // The same pictures string feeds the thumbnail grid and, with the tapped
                    // index, CommonImageActivity.
                    CommonPicturesAdapter picturesAdapter = new CommonPicturesAdapter(getActivity(), posts.getPictures());
                    pictures.setAdapter(picturesAdapter);
                    pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View view, int i, long l) {
                            startActivity(new Intent(getActivity(), CommonImageActivity.class).putExtra("url", posts.getPictures()).putExtra("position", i));
                        }
                    });
                }

                nick_name.setText(posts.getNick_name());
                // The quoted text the post replied to is shown only in the type-0 list, and only
                // when present.
                if (type == 0) {
                    String receiveMessage = posts.getReceive_message();
                    if (!TextUtils.isEmpty(receiveMessage)) {
                        receive.setText(emoteTool.replace(receiveMessage));
                        receive.setVisibility(View.VISIBLE);
                    }
                }
                // Keeps the content text from taking clicks itself.
                content.setClickable(false);
                content.setText(emoteTool.replace(posts.getMessage()));
                position.setText(TimeUtil.prase(posts.getPost_time()));
                // The avatar loads asynchronously with App.roundOptions; tapping it opens the
                // author's profile.
                ImageLoader.getInstance().displayImage(posts.getIcon(), icon, App.roundOptions);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies the author fields of the post into a SmipleBaby for
                        // BabyInformationActivity.
                        SmipleBaby smipleBaby = new SmipleBaby();
                        smipleBaby.setAccount(posts.getAccount());
                        smipleBaby.setIcon(posts.getIcon());
                        smipleBaby.setSex(posts.getSex());
                        smipleBaby.setSignature(posts.getSignature());
                        smipleBaby.setNick_name(posts.getNick_name());
                        smipleBaby.setPush_userid(posts.getPush_userid());
                        startActivity(new Intent(getActivity(), BabyInformationActivity.class).putExtra("bean", smipleBaby));
                    }
                });
                return view;
            }
        }
    }
}
