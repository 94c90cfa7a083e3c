/*
 * Shows one forum thread as a paged, pull-to-refresh list whose first row is a header built from
 * the thread and whose other rows are its posts. The activity makes sure the shared App.baby is
 * loaded, closing itself if none can be found, and then hosts a PlaceholderFragment that is given
 * the intent extras. The fragment reads the Thread from the "bean" argument and fetches pages of
 * posts from a JSON web service with Volley. page_index decides whether a response replaces the
 * list (0) or is appended to it, and it advances only after a successful page. Tapping a post or
 * the reply button opens ForumPostActivity with type 3 and a copy of the post, or with type 2 and
 * the thread.
 */
package my.cyh.dota2baby.park.forum;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommonImageActivity;
import my.cyh.dota2baby.common.CommonPicturesAdapter;
import my.cyh.dota2baby.friend.BabyInformationActivity;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.Posts;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.po.Thread;
import my.cyh.dota2baby.utils.TimeUtil;
import my.cyh.dota2baby.utils.emote.EmoteTool;
import my.cyh.dota2baby.widget.ScrollGridView;

public class PostsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posts);
		// The options menu reads App.baby.getAdmin(), so the activity cannot go on without a baby;
		// it is loaded from BabyMapper when the shared field is empty.
		if(App.baby==null){
			App.baby = BabyMapper.getInstance().findBaby(this);
			if(App.baby==null){
				finish();
				return;
			}
		}
		
		// After recreation the fragment manager restores the existing fragment, so adding a new
		// one again would stack two lists in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, PlaceholderFragment.newInstance(getIntent().getExtras()))
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Any admin value above zero selects the admin menu.
		if(App.baby.getAdmin()>0){
			getMenuInflater().inflate(R.menu.posts_admin, menu);
		}else{
			getMenuInflater().inflate(R.menu.posts, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// No menu item is handled here, so every selection goes to the superclass.
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class PlaceholderFragment extends BaseFragment implements
	OnClickListener,OnRefreshListener,OnItemClickListener,OnScrollListener{
		
		/**
		 * The bundle is the activity's intent extras and must carry the Thread under "bean", which
		 * init reads back.
		 */
		public static PlaceholderFragment newInstance(Bundle bundle) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		/**
		 * The page number sent next; 0 means the response replaces the list, and any higher value
		 * means it is appended.
		 */
		int page_index;
		SwipeRefreshLayout swipeLayout;
		/**
		 * Null until the first page arrives. Once filled, index 0 holds an empty Posts that only
		 * reserves the header row.
		 */
		List<Posts> postses;
		Adapter adapter;
		private EmoteTool emoteTool;
		
		private Thread thread;
		// the page request in flight, dropped when the next one is sent
		private StringRequest request;
		

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_posts, container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			emoteTool = new EmoteTool(getActivity());
			adapter = new Adapter();
			ListView listView = (ListView) getView().findViewById(R.id.list_posts);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnScrollListener(this);
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_posts);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, 
					R.color.holo_orange_light, R.color.holo_red_light);
			
			getView().findViewById(R.id.btn_posts_reply).setOnClickListener(this);
		}

		@Override
		public void init() {
			// swipeLayout is used here, so this must run after initViews has assigned it.
			thread = (Thread) getArguments().getSerializable("bean");
			page_index = 0;
			swipeLayout.setRefreshing(true);
			httpGet();
		}

		@Override
		public void onRefresh() {
			// Resetting to 0 makes the response rebuild the list rather than append a duplicate
			// first page.
			page_index = 0;
			httpGet();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState==SCROLL_STATE_IDLE){
				Log.i("onScrollStateChanged",view.getLastVisiblePosition()+":"+(view.getCount()-1));
				// At rest with the last row on screen, the next page is requested, which gives
				// endless scrolling.
				if(view.getLastVisiblePosition()==view.getCount()-1){
					httpGet();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Row 0 is the thread header and has no post to reply to.
			if(position!=0){
				Posts posts = App.gson.fromJson(App.gson.toJson(adapter.getItem(position)), Posts.class);
				// For example, tapping row 3 sends a message that starts with a reply marker for
				// floor 3, then CRLF, then the original text. The list keeps its own copy.
				posts.setMessage("回复"+position+"楼：\r\n"+posts.getMessage());
				// Type 3 carries the edited post copy, while the reply button uses type 2 with the
				// whole thread.
				startActivity(new Intent(getActivity(),ForumPostActivity.class).
						putExtra("type", 3).
						putExtra("bean", posts));
			}
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_posts_reply:
				startActivity(new Intent(getActivity(),ForumPostActivity.class).
						putExtra("type", 2).
						putExtra("bean", thread));
				break;
			default:
				break;
			}
		}
		
		
		private void httpGet() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("findPosts?response=application/json");
			// Only thread_id and page_index vary; posts_id and receive_id are always sent as 0.
			buffer.append("&posts_id=0");
			buffer.append("&thread_id="+thread.getThread_id());
			buffer.append("&receive_id=0");
			buffer.append("&page_index="+page_index);
			// For example, a refresh sent while a scroll-triggered page is still loading cancels
			// that page, so its response cannot be appended to the newly rebuilt list.
			if(request!=null){
				request.cancel();
			}
			request = new StringRequest(Method.GET, buffer.toString(), new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					// The spinner stops for every delivered response, including those with a
					// failing status or bad JSON.
					swipeLayout.setRefreshing(false);
					try {
						JSONObject jobj = new JSONObject(result).getJSONObject("return");
						if(jobj.getInt("status")==0){
							String content = jobj.getString("postses");
							// The service returns "postses" either as a JSON array or as a single
							// object, and the leading "[" tells the two cases apart.
							if(content.startsWith("[")){
								if(page_index==0){
									// The placeholder at 0 pushes the posts to rows 1 and up, so
									// each row's position is its floor number.
									postses = App.gson.fromJson(content, new TypeToken<List<Posts>>() {}.getType());
									postses.add(0, new Posts());
								}else{
									List<Posts> newbeans = App.gson.fromJson(content, new TypeToken<List<Posts>>() {}.getType());
									// This path is reached only once page_index is above 0, which
									// happens only after a page-0 success has created the list.
									postses.addAll(newbeans);
								}
							}else{
								if(page_index==0){
									postses = new ArrayList<Posts>();
									postses.add(new Gson().fromJson(content, Posts.class));
									// The post is added first and the header is then inserted in
									// front of it, giving [header, post].
									postses.add(0, new Posts());
								}else{
									postses.add(new Gson().fromJson(content, Posts.class));
								}
							}
							// For example, after the first page succeeds page_index becomes 1, so
							// the next scroll to the end requests page_index=1.
							page_index++;
							adapter.notifyDataSetChanged();
						}else{
							// A non-zero status leaves page_index unchanged, so the next request
							// asks for the same page again.
							Log.i("LBSCloudUtils", jobj.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error page_index and the list stay as they were.
					swipeLayout.setRefreshing(false);
					error.printStackTrace();
				}
			});
			App.requestQueue.add(request);
		}
		
		
		
		
		/**
		 * Row 0 is drawn from the thread and every other row from postses. Each call inflates a
		 * fresh view without reusing convertView, so each flag set below starts from the layout's
		 * defaults.
		 */
		class Adapter extends BaseAdapter{
			private Resources resources = getResources();
			@Override
			public int getCount() {
				// Before the first page arrives the list shows no rows at all, not even the
				// header.
				return postses==null?0:postses.size();
			}
			@Override
			public Posts getItem(int position) {
				return postses.get(position);
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(final int itemPosition, View convertView, ViewGroup parent) {
				View view = null;
				if(itemPosition==0){
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_posts_title,null);
					TextView title = (TextView) view.findViewById(R.id.txt_item_posts_title);
					TextView last_post_time = (TextView) view.findViewById(R.id.txt_item_posts_last_post_time);
					TextView replies = (TextView) view.findViewById(R.id.txt_item_posts_replies);
					ImageView sticky = (ImageView) view.findViewById(R.id.img_item_posts_sticky);
					ImageView type = (ImageView) view.findViewById(R.id.img_item_posts_typep);
					ImageView news = (ImageView) view.findViewById(R.id.img_item_posts_new);
					sticky.setVisibility(thread.isSticky()?View.VISIBLE:View.GONE);
					type.setVisibility(thread.getType()==1?View.VISIBLE:View.GONE);
					// the "new" badge is hidden once the thread is older than one day
					news.setVisibility(TimeUtil.exceed(thread.getPost_time(), 86400000L)?View.GONE:View.VISIBLE);
					title.setText(thread.getTitle());
					last_post_time.setText(TimeUtil.prase(thread.getLast_post_time()));
					replies.setText(""+thread.getReplies());
				}else{
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_posts_group,null);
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
					final ScrollGridView pictures = (ScrollGridView) view.findViewById(R.id.grid_item_posts_pictures);
					final Posts posts = getItem(itemPosition);
					
					// Any value other than "famale" swaps in the male icon; for that value the
					// layout's own background stays.
					if(!posts.getSex().equals("famale")){
						sex.setBackgroundResource(R.drawable.ic_userinfo_icon_male);
					}
					if(!TextUtils.isEmpty(posts.getSteam_id())){
						steam.setVisibility(View.VISIBLE);
					}
					if(posts.getAdmin()!=0){
						admin.setVisibility(View.VISIBLE);
					}
					if(!TextUtils.isEmpty(posts.getHonorary_member())){
						vip.setVisibility(View.VISIBLE);
					}

					if(posts.getGuide()!=0){
						// The drawable name is built from the number, for example guide 2 looks up
						// bg_honor_guide_2. A missing resource returns 0, so the badge is shown
						// with the layout's default image.
						int indentify = resources.getIdentifier("my.cyh.dota2baby:drawable/bg_honor_guide_"+posts.getGuide(), null, null);
						if(indentify>0){
							guide.setImageResource(indentify);
						}
						guide.setVisibility(View.VISIBLE);
					}
					
					if(posts.getHost()!=0){
						int indentify = resources.getIdentifier("my.cyh.dota2baby:drawable/ic_host_"+posts.getHost(), null, null);
						if(indentify>0){
							host.setImageResource(indentify);
						}
						host.setVisibility(View.VISIBLE);
					}

					if(posts.getTeam()!=0){
						int indentify = resources.getIdentifier("my.cyh.dota2baby:drawable/bg_honor_team_"+posts.getTeam(), null, null);
						if(indentify>0){
							team.setImageResource(indentify);
						}
						team.setVisibility(View.VISIBLE);
					}

					if(!TextUtils.isEmpty(posts.getPictures())){
						// The whole pictures string is handed to the grid adapter and, together
						// with the tapped index, to CommonImageActivity, which opens at that
						// picture.
						CommonPicturesAdapter picturesAdapter = new CommonPicturesAdapter(getActivity(), posts.getPictures());
						pictures.setAdapter(picturesAdapter);
						pictures.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterParent, View itemView, int index,long id) {
								startActivity(new Intent(getActivity(),CommonImageActivity.class).
										putExtra("url", posts.getPictures()).
										putExtra("position", index));
							}
						});
					}

					nick_name.setText(posts.getNick_name());
					String receiveMessage = posts.getReceive_message();
					// The quoted message is shown only when the post answers another one and that
					// text is not empty.
					if(posts.getReceive_id()!=0&&!TextUtils.isEmpty(receiveMessage)){
						receive.setText(emoteTool.replace(receiveMessage));
						receive.setVisibility(View.VISIBLE);
					}
					
					if(TextUtils.isEmpty(posts.getMessage())){
						content.setVisibility(View.GONE);
					}else{
						content.setClickable(false);
						content.setText(emoteTool.replace(posts.getMessage()));
					}
					// For example, row 3 shows "<time> | 3楼", which matches the floor number
					// written by onItemClick.
					position.setText(TimeUtil.prase(posts.getPost_time())+" | "+itemPosition+"楼");
					ImageLoader.getInstance().displayImage(posts.getIcon(), icon,App.roundOptions);
					
					icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the profile fields available on the post are copied into the
							// SmipleBaby that BabyInformationActivity receives as "bean".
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
					
				}
				return view;
			}
		}
	}

}
