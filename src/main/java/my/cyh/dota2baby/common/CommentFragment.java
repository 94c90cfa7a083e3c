/*
 * Shows a paged list of comments for the item named by the "id" and "type" arguments, lets the
 * user post a new one, and offers an emote grid that inserts emote text into the input. httpGet
 * fetches pages from findComment: a swipe refresh resets page_index to 0, and reaching the last
 * row while idle requests the next page. Each successful response increments page_index and either
 * replaces or extends the comments list that the Adapter reads. httpPost sends the input to
 * insertComment and, on success, clears the input and reloads from page 0. initViews must run
 * before init, because init uses the swipe layout that initViews looks up.
 */
package my.cyh.dota2baby.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.friend.BabyInformationActivity;
import my.cyh.dota2baby.impl.FragmentImpl;
import my.cyh.dota2baby.po.Comment;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.utils.TimeUtil;
import my.cyh.dota2baby.utils.emote.EmoteAdapter;
import my.cyh.dota2baby.utils.emote.EmoteTool;

import org.json.JSONObject;

public class CommentFragment extends BaseListFragment implements FragmentImpl,OnItemClickListener,
		OnRefreshListener,OnScrollListener,OnClickListener,OnTouchListener{
	private Adapter adapter;
	private List<Comment> comments;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Index of the next page to request; 0 means the next response replaces the list instead of
	 * appending to it.
	 */
	private int page_index=0;
	private EmoteTool emoteTool;
	private GridView gridView;
	private EditText editContent;
	private LoadingDialog loading;
	/**
	 * The most recent findComment request, kept so that a newer fetch can cancel it.
	 */
	private StringRequest request;
	
	/**
	 * Stores the item id and type as arguments; httpGet and httpPost read them back from there for
	 * every request.
	 */
	public static CommentFragment newInstence(String id,String type) {
		Bundle bundle=new Bundle();
		bundle.putString("id", id);
		bundle.putString("type", type);
		CommentFragment fragment=new CommentFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_comment, container, false);
		return rootView;
	}
	@Override
	public void initViews() {
		adapter=new Adapter();
		
		ListView listView=getListView();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		
		swipeLayout=(SwipeRefreshLayout) getView().findViewById(R.id.swipe_comment);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, 
	            R.color.holo_orange_light, R.color.holo_red_light);
		
		editContent=(EditText) getView().findViewById(R.id.edit_comment_content);
		editContent.setOnTouchListener(this);
		getView().findViewById(R.id.btn_comment_emote).setOnClickListener(this);
		getView().findViewById(R.id.btn_comment_send).setOnClickListener(this);
		gridView=(GridView) getView().findViewById(R.id.grid_comment_chat);
		gridView.setAdapter(new EmoteAdapter(getActivity()));
		gridView.setOnItemClickListener(this);
		
		emoteTool=new EmoteTool(getActivity());
	}
	
	@Override
	public void init() {
		loading=new LoadingDialog();
		// Shows the spinner at once, because onRefresh does not turn it on; each response or error
		// turns it off.
		swipeLayout.setRefreshing(true);
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		page_index=0;
		httpGet();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState==SCROLL_STATE_IDLE) {
			Log.i("onScrollStateChanged", view.getLastVisiblePosition()+":"+(view.getCount()-1));
			// Fires only once scrolling has stopped with the last row visible. For example, with
			// 20 rows loaded and a last visible position of 19, which equals count-1, page
			// page_index is requested.
			if (view.getLastVisiblePosition()==view.getCount()-1) {
				httpGet();
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	/**
	 * FRAGMENT接口，用于监听
	 */
	@Override
	public void onFragment(String result) {
		// "back" is the only message handled: a first back closes an open emote grid, and only a
		// back with the grid hidden finishes the activity.
		if (result.equals("back")) {
			if (gridView.isShown()) {
				gridView.setVisibility(View.GONE);
			}else {
				getActivity().finish();
			}
		}
	}
	/**
	 * 查看评论
	 */
	private void httpGet() {
		Log.i("host:id", getArguments().getString("id")+":"+getArguments().getString("type"));
		// The query carries id, type and page_index; for example, page_index 2 asks for the third
		// page.
		StringBuffer buffer=new StringBuffer();
		buffer.append(App.BASE_URL);
		buffer.append("findComment?response=application/json");
		buffer.append("&id=");buffer.append(getArguments().getString("id"));
		buffer.append("&type=");buffer.append(getArguments().getString("type"));
		buffer.append("&page_index=");buffer.append(page_index);
		
		// 取消仍在进行的请求，同一页不会加载两次
		if (request!=null) {
			request.cancel();
		}
		// Volley delivers no callback for a cancelled request, so only the newest fetch updates
		// the list and page_index.
		request=new StringRequest(Method.GET, buffer.toString(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				swipeLayout.setRefreshing(false);
				try {
					// The payload is under "return". Status 0 means success; any other status
					// carries a "message" that is only logged.
					JSONObject result=new JSONObject(response).getJSONObject("return");
					if (result.getInt("status")==0) {
						String contents=result.getString("comments");
						// "comments" is either a JSON array or a single object, and both shapes
						// feed the same list. A single object on page 0 starts a new one-element
						// list; on a later page it is appended.
						if (contents.startsWith("[")) {
							if (page_index==0) {
								comments=App.gson.fromJson(contents, new TypeToken<List<Comment>>(){}.getType());
							}else {
								List<Comment> newbeans=App.gson.fromJson(contents, new TypeToken<List<Comment>>(){}.getType());
								comments.addAll(newbeans);
							}
						}else {
							if (page_index==0) {
								comments=new ArrayList<Comment>();
							}
							comments.add(App.gson.fromJson(contents, Comment.class));
						}
						// Advanced only after a successful parse, so a page that failed is
						// requested again with the same index on the next scroll.
						page_index++;
						adapter.notifyDataSetChanged();
					}else {
						Log.i("LBSCloudUtils", result.getString("message"));
					}
				}catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only stops the spinner; page_index is unchanged, so the same
				// page is tried again later.
				swipeLayout.setRefreshing(false);
				error.printStackTrace();
			}
		});
		App.requestQueue.add(request);
	}
	/**
	 * 发评论
	 */
	private void httpPost() {
		final String content=editContent.getText().toString();
		// Empty input is ignored without a request or a message.
		if (!TextUtils.isEmpty(content)) {
			// The dialog is dismissed by both the success listener and the error listener.
			loading.show(getFragmentManager(), "loading");
			if (gridView.isShown()) {
				gridView.setVisibility(View.GONE);;
			}
			
			// This request is local and is not stored in the field, so a post never cancels a list
			// fetch and is never cancelled by one.
			StringRequest request=new StringRequest(Method.POST, App.BASE_URL+"insertComment?response=application/json",
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							loading.dismiss();
							try {
								JSONObject result=new JSONObject(response).getJSONObject("return");
								if (result.getInt("status")==0) {
									editContent.setText(null);
									// Reloads from page 0 so the new comment appears in a freshly
									// fetched list.
									onRefresh();
								}else {
									Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();
								}
							}catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loading.dismiss();
							error.printStackTrace();
							Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}) {
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							// These are the form fields of the POST. The message is the text
							// captured when send was pressed, not the field's content at send
							// time.
							Map<String, String> params=new HashMap<String, String>();
							params.put("account", App.baby.getAccount());
							params.put("id", getArguments().getString("id"));
							params.put("type", getArguments().getString("type"));
							params.put("message", content);
							return params;
						}
					};
					App.requestQueue.add(request);
		}
	}
	/**
	 * 表情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int index; 
        Editable et ;
        index = editContent.getSelectionStart();//获取光标所在位置  
        et = editContent.getEditableText() ;//获取EditText的文字 
        // The last cell of the emote grid acts as backspace; any other cell inserts that emote's
        // text at the cursor.
        if (position==emoteTool.getCount()-1) {
        	if (index>0) {
        		CharSequence content=editContent.getText();
				if (!TextUtils.isEmpty(content)) {
					// Looks only at the text before the cursor. If the span from the last "[" up
					// to the cursor contains "[fac", the whole span is deleted at once: for
					// "ab[face]" with the cursor at 8, characters 2 to 8 go. Otherwise only the
					// one character before the cursor is removed.
					String tempStr=content.toString().substring(0, index);
					int end=tempStr.lastIndexOf("[");
					if (end!=-1) {
						String substring=tempStr.substring(end, index);
						if (substring.contains("[fac")) {
							et.delete(end, index);
							return;
						}
					}
					et.delete(tempStr.length()-1, index);
				}
			}
		}else {
			String text=emoteTool.getStrings(position);
			// With no cursor (-1) or the cursor at the end, the emote is appended; otherwise it is
			// inserted at the cursor.
			if (index<0||index>=et.length()) {
	           et.append(emoteTool.replace(text));
	        } else {
	           et.insert(index, emoteTool.replace(text));
	        }
		}
        
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_comment_emote:
			InputMethodManager inputManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The emote grid and the soft keyboard take turns: hiding the grid toggles the
			// keyboard back, and showing the grid hides the keyboard.
			if (gridView.isShown()) {
				gridView.setVisibility(View.GONE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}else {
				gridView.setVisibility(View.VISIBLE);
				// 隐藏软键盘
				if (inputManager!=null&&inputManager.isActive()) {
					inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			break;
		case R.id.btn_comment_send:
			httpPost();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Touching the input hides the emote grid. Returning false lets the EditText still handle
		// the touch and bring up the keyboard.
		gridView.setVisibility(View.GONE);
		return false;
	}
	
	/**
	 * Reads the fragment's comments field directly, so reassigning that field in httpGet and
	 * calling notifyDataSetChanged is enough to refresh the list.
	 */
	private class Adapter extends BaseAdapter{
		private Resources resources;
		public Adapter() {
			this.resources=getResources();
		}
		
		@Override
		public int getCount() {
			// Zero until the first page has loaded successfully.
			return comments==null?0:comments.size();
		}

		@Override
		public Comment getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated new, so nothing carries over from earlier rows; the badge views
			// below are only ever made visible here, never hidden.
			convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_list_comment, null);
			ImageView icon=(ImageView) convertView.findViewById(R.id.img_item_comment_icon);
			ImageView sex=(ImageView) convertView.findViewById(R.id.img_item_comment_sex);
			ImageView steam=(ImageView) convertView.findViewById(R.id.img_item_comment_steam);
			ImageView admin=(ImageView) convertView.findViewById(R.id.img_item_comment_admin);
			ImageView vip=(ImageView) convertView.findViewById(R.id.img_item_comment_vip);
			ImageView guide=(ImageView) convertView.findViewById(R.id.img_item_comment_guide);
			ImageView host=(ImageView) convertView.findViewById(R.id.img_item_comment_host);
			ImageView team=(ImageView) convertView.findViewById(R.id.img_item_comment_team);
			
			TextView nick_name=(TextView) convertView.findViewById(R.id.txt_item_comment_nick_name);
			TextView create_time=(TextView) convertView.findViewById(R.id.txt_item_comment_create_time);
			TextView message=(TextView) convertView.findViewById(R.id.txt_item_comment_message);

			final Comment comment=getItem(position);
			
			ImageLoader.getInstance().displayImage(comment.getIcon(), icon, App.roundOptions);
			// Tapping the avatar copies the commenter's profile fields into a SmipleBaby and opens
			// BabyInformationActivity with it under "bean".
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SmipleBaby smipleBaby=new SmipleBaby();
	    			smipleBaby.setAccount(comment.getAccount());
	    			smipleBaby.setIcon(comment.getIcon());
	    			smipleBaby.setSex(comment.getSex());
	    			smipleBaby.setSignature(comment.getSignature());
	    			smipleBaby.setNick_name(comment.getNick_name());
	    			smipleBaby.setPush_userid(comment.getPush_userid());
	    			startActivity(new Intent(getActivity(), BabyInformationActivity.class).putExtra("bean", smipleBaby));
				}
			});
			
			nick_name.setText(comment.getNick_name());
			create_time.setText(TimeUtil.prase(comment.getCreate_time()));
			message.setText(emoteTool.replace(comment.getMessage()));
			// The male icon is set for any value other than "famale"; for that exact value the
			// layout's default background stays.
			if (!comment.getSex().equals("famale")) {
				sex.setBackgroundResource(R.drawable.ic_userinfo_icon_male);
			}
			if (!TextUtils.isEmpty(comment.getSteam_id())) {
				steam.setVisibility(View.VISIBLE);
			}
			if (comment.getAdmin()!=0) {
				admin.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(comment.getHonorary_member())) {
				vip.setVisibility(View.VISIBLE);
			}
			if (comment.getGuide()!=0) {
				// Badge drawables are looked up by number: for example, guide 2 resolves
				// "bg_honor_guide_2". If no such drawable exists, getIdentifier returns 0 and the
				// layout's image stays, but the view is still shown. Host and team badges follow
				// the same pattern.
				int indentify=resources.getIdentifier("my.cyh.dota2baby:drawable/bg_honor_guide_"+comment.getGuide(), null, null);
				if (indentify>0) {
					guide.setImageResource(indentify);
				}
				guide.setVisibility(View.VISIBLE);
			}
			if (comment.getHost()!=0) {
				int indentify=resources.getIdentifier("my.cyh.dota2baby:drawable/ic_host_"+comment.getHost(), null, null);
				if (indentify>0) {
					host.setImageResource(indentify);
				}
				host.setVisibility(View.VISIBLE);
			}
			if (comment.getTeam()!=0) {
				int indentify=resources.getIdentifier("my.cyh.dota2baby:drawable/bg_honor_team_"+comment.getTeam(), null, null);
				if (indentify>0) {
					team.setImageResource(indentify);
				}
				team.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
	}
	
}
