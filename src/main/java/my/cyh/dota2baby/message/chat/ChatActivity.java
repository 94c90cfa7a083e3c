/*
 * Runs a one-to-one chat between the signed-in user (App.baby) and one peer, who is passed as the
 * "bean" extra. The activity hosts PlaceholderFragment and passes string commands between the two.
 * The fragment's title goes up through onFragment, while dialog results and back presses go down
 * through ActionbarImpl.onActionbar. The fragment loads stored messages for the conversation and
 * sends text or uploaded images. Each sent message is pushed as JSON through BaiduPush, saved with
 * MessageMapper and appended to the list. Messages arriving in a "broad_push_onmessage" broadcast
 * are appended only while the fragment is resumed. Every path keys the conversation by both
 * accounts joined with the lexicographically smaller one first, so both sides build the same id.
 */
package my.cyh.dota2baby.message.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommonChooseImageDialog;
import my.cyh.dota2baby.common.CommonImageActivity;
import my.cyh.dota2baby.friend.BabyInformationActivity;
import my.cyh.dota2baby.impl.ActionbarImpl;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.impl.FragmentImpl;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.mapper.MessageMapper;
import my.cyh.dota2baby.po.Message;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.utils.FileUtil;
import my.cyh.dota2baby.utils.TimeUtil;
import my.cyh.dota2baby.utils.emote.EmoteAdapter;
import my.cyh.dota2baby.utils.emote.EmoteTool;
import my.cyh.dota2baby.utils.push.BaiduPush;
import my.cyh.dota2baby.utils.task.ImageUploadTask;

/**
 * Implements FragmentImpl so the fragment can set the title, and DialogImpl so
 * ChatOperationDialog, which casts its host activity, can report its results here.
 */
public class ChatActivity extends ActionBarActivity implements FragmentImpl,DialogImpl {

	/**
	 * Receiver of the "back", "copy", "delete" and "icon" commands; it is only set once init gets
	 * past the App.baby check.
	 */
	private ActionbarImpl actionbarImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {
		// The fragment's adapter and init both read App.baby, so it is reloaded from BabyMapper if
		// needed, and no fragment is added when it is still missing.
		if(App.baby==null){
			App.baby=BabyMapper.getInstance().findBaby(this);
			if(App.baby==null){
				Log.i("ChatActivity", "baby=null");
				return;
			}
		}
		
		PlaceholderFragment fragment=PlaceholderFragment.newInstance(getIntent().getExtras());
		actionbarImpl=fragment;
		// After a restore, the fragment manager has already recreated the old fragment, so the new
		// instance is dropped and the restored one is looked up so commands reach the fragment
		// actually on screen.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment)
					.commit();
		} else {
			actionbarImpl=(ActionbarImpl)getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	@Override
	public void onFragment(String result) {
		// Called from the fragment's init with the "与 <nick name> 聊天中" title.
		getSupportActionBar().setTitle(result);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chat, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status=true;
		// Opens the peer's profile using the same "bean" extra that started this chat.
		if(item.getItemId()==R.id.action_user_innfo){
			SmipleBaby smipleBaby=(SmipleBaby) getIntent().getSerializableExtra("bean");
			startActivity(new Intent(this, BabyInformationActivity.class).putExtra("bean", smipleBaby));
		}else {
			status=super.onOptionsItemSelected(item);			
		}
		return status;
	}

	@Override
	public void onDialog(String result) {
		// Forwards the dialog's "copy" or "delete" result; the fragment applies it to the row it
		// recorded on long press.
		actionbarImpl.onActionbar(result);
	}

	@Override
	public void onBackPressed() {
		// Super is not called, so the fragment decides: it closes the emote grid if shown,
		// otherwise it finishes the activity.
		actionbarImpl.onActionbar("back");
	}

	/**
	 * Owns the message list, its adapter, the input box, the emote grid and the broadcast
	 * receiver, and turns user actions into stored and pushed Message objects.
	 */
	public static class PlaceholderFragment extends BaseListFragment implements ActionbarImpl ,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,View.OnTouchListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,TaskImpl{

		private SwipeRefreshLayout swipeLayout;	
			
		private Adapter adapter;
		private List<Message> messages;
		private SmipleBaby smipleBaby;
		private EditText editContent;
		private GridView gridView;
		
		private EmoteTool emoteTool;
		
		private FragmentImpl fragmentImpl;
		
		/**
		 * Created in init, registered in onResume and unregistered in onPause, so incoming
		 * messages are only appended while the screen is in the foreground.
		 */
		private ChatBroadcastReciver reciver;
		
		/**
		 * Both account strings feed the conversation id, e.g. "bob" and "amy" give "amybob" from
		 * either side.
		 */
		private String baby_account;
		private String smipleBaby_account;
		/**
		 * Uploads the picked image; its URL comes back through onTaskResult.
		 */
		private ImageUploadTask uploadTask;
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			fragmentImpl=(FragmentImpl)activity;
		}
		
		public static PlaceholderFragment newInstance(Bundle bundle) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_chat,
					container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			//ListView
			adapter=new Adapter();
			ListView listView=getListView();
			listView.setAdapter(adapter);
			listView.setOnItemLongClickListener(this);
			//SwipeRefreshLayout
			swipeLayout=(SwipeRefreshLayout) getView().findViewById(R.id.swipe_message_chat);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(android.R.color.transparent, 
	                android.R.color.transparent, 
	                android.R.color.transparent, 
	                android.R.color.transparent);
			//Edt
			editContent=(EditText)getView().findViewById(R.id.edit_message_chat_content);
			// Touching the input box hides the emote grid; onTouch returns false so the EditText
			// still gets the touch for focus and cursor placement.
			editContent.setOnTouchListener(this);
			//button
			getView().findViewById(R.id.btn_message_chat_send).setOnClickListener(this);
			getView().findViewById(R.id.btn_message_chat_emote).setOnClickListener(this);
			getView().findViewById(R.id.btn_message_chat_picture).setOnClickListener(this);
			//gridview
			gridView=(GridView) getView().findViewById(R.id.grid_message_chat);
			gridView.setAdapter(new EmoteAdapter(getActivity()));
			gridView.setOnItemClickListener(this);
		}

		@Override
		public void init() {
			// The "bean" argument is the activity's extras passed through newInstance.
			smipleBaby=(SmipleBaby)getArguments().getSerializable("bean");
			if(smipleBaby==null){
				Log.i("ChatActivity", "smipleBaby=null");
			}else{
				baby_account=App.baby.getAccount();
				smipleBaby_account=smipleBaby.getAccount();
				String nick_name=smipleBaby.getNick_name();
				fragmentImpl.onFragment("与 "+nick_name+" 聊天中");
				// Loads stored messages under the ordered conversation id; for accounts "bob" and
				// "amy", "bob".compareTo("amy") > 0 gives "amybob".
				messages=MessageMapper.getInstance().findMessages(getActivity(), (baby_account.compareTo(smipleBaby_account)<0)?baby_account+smipleBaby_account:smipleBaby_account+baby_account, 0L, 100L);
				
				reciver=new ChatBroadcastReciver();
				emoteTool=new EmoteTool(getActivity());				
			}
		}
				
		@Override
		public void onRefresh() {
		}

		@Override
		public void onResume() {
			super.onResume();
			// Listens for push messages only while resumed; onPause removes the same receiver.
			getActivity().registerReceiver(reciver, new IntentFilter("broad_push_onmessage"));
		}
		
		@Override
		public void onPause() {
			super.onPause();
			getActivity().unregisterReceiver(reciver);
		}
		
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_message_chat_picture:
				// Stores a unique name ("icon" plus current millis) for the picked image before
				// the chooser opens; the "icon" command in onActionbar later uploads FileUtil.TEMP
				// under this name.
				App.tempString="icon"+System.currentTimeMillis();
				Log.i("App.tempString", App.tempString);
				(new CommonChooseImageDialog()).show(getFragmentManager(), "choose");
				break;
			case R.id.btn_message_chat_send:
				// Empty input is ignored. Type 1 marks plain text, which the adapter renders
				// through emoteTool.
				String content=editContent.getText().toString();
				if(!TextUtils.isEmpty(content)){
					Message newMessage=new Message();
					newMessage.setType(1);
					newMessage.setContent(content);
					newMessage.setPost_account(baby_account);
					newMessage.setPost_icon(App.baby.getIcon());
					newMessage.setPost_nick_name(App.baby.getNick_name());
					newMessage.setPost_push_user_id(App.baby.getPush_userid());
					newMessage.setPost_time(System.currentTimeMillis());
					newMessage.setReceive_account(smipleBaby_account);
					newMessage.setReceive_icon(smipleBaby.getIcon());
					newMessage.setReceive_nick_name(smipleBaby.getNick_name());
					newMessage.setCbridge_id((baby_account.compareTo(smipleBaby_account)<0)?baby_account+smipleBaby_account:smipleBaby_account+baby_account);
					newMessage.setReceive_push_user_id(smipleBaby.getPush_userid());
					
					(new BaiduPush()).PushMessage(App.gson.toJson(newMessage), smipleBaby.getPush_userid());
					MessageMapper.getInstance().insert(getActivity(), newMessage);
					editContent.setText(null);
					messages.add(newMessage);
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.btn_message_chat_emote:
				// Toggles between the emote grid and the soft keyboard: hiding the grid toggles
				// the keyboard, and showing the grid hides the keyboard using the focused view's
				// window token.
				if(gridView.isShown()){
					gridView.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}else{
					gridView.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			default:
				break;
			}
		}
		
		private class ChatBroadcastReciver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				// The "message" extra is a Message serialized as JSON, the same format the send
				// path pushes.
				String result=intent.getStringExtra("message");
				if(!TextUtils.isEmpty(result)){
					Message message=App.gson.fromJson(result, Message.class);
					//只显示本会话的消息
					if(!((baby_account.compareTo(smipleBaby_account)<0)?baby_account+smipleBaby_account:smipleBaby_account+baby_account).equals(message.getCbridge_id())){
						return;
					}
					if(messages==null){
						messages=new ArrayList<Message>();
					}
					messages.add(message);
					adapter.notifyDataSetChanged();
				}
			}
			
		}
		
		/**
		 * Picks the send layout when the post account equals the user's own account and the
		 * receive layout otherwise. It inflates a fresh row on every call and ignores convertView,
		 * so visibility changes made for one row never carry over to another.
		 */
		private class Adapter extends BaseAdapter{

			private String account;
			
			public Adapter() {
				account=App.baby.getAccount();
			}

			@Override
			public int getCount() {
				return messages==null?0:messages.size();
			}

			@Override
			public Message getItem(int position) {
				return messages.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0; positions, not ids, identify rows, e.g. itemLong.
				return 0;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				Message message=getItem(position);
				// One listener per row captures that row's message, so icon and image clicks open
				// the right URL.
				onLister lister=new onLister(message);
				
							
				if(account.equals(message.getPost_account())){
					convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_list_chat_send, null);					
					ImageView icon=(ImageView) convertView.findViewById(R.id.img_item_chat_send_icon);
					TextView time=(TextView) convertView.findViewById(R.id.txt_item_chat_send_time);
					TextView txtContent=(TextView) convertView.findViewById(R.id.txt_item_chat_send_content);
					ImageView imgContent=(ImageView)convertView.findViewById(R.id.img_item_chat_send_content);
					
					ImageLoader.getInstance().displayImage(message.getPost_icon(), icon,App.roundOptions);
					icon.setOnClickListener(lister);		
					
					// Type 1 content is text with emote codes replaced; type 2 content is an image
					// URL shown instead of the text view; any other type leaves the layout
					// defaults.
					switch (message.getType()) {
					case 1:
						txtContent.setText(emoteTool.replace(message.getContent()));	
						break;
					case 2:
						txtContent.setVisibility(View.GONE);
						imgContent.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(message.getContent(), imgContent,App.defaultOptions);
						imgContent.setOnClickListener(lister);
						break;
					default:
						break;
					}
					
					
					// The first row always shows its time; later rows show it only when
					// TimeUtil.compare on the previous and current post times with 5*60*1000 ms
					// (five minutes) returns true, otherwise the time view is hidden.
					if(position!=0){
						if(TimeUtil.compare(getItem(position-1).getPost_time(), message.getPost_time(), 5*60*1000)){
							time.setText(DateFormat.format("MM-dd HH:mm", message.getPost_time()));
						} else {
							time.setVisibility(View.GONE);
						}
					}else {
						time.setText(DateFormat.format("MM-dd HH:mm", message.getPost_time()));
					}
				} else {
					convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_list_chat_receive, null);
					ImageView icon=(ImageView) convertView.findViewById(R.id.img_item_chat_receive_icon);
					TextView nick_name=(TextView) convertView.findViewById(R.id.txt_item_chat_receive_nick_name);
					TextView time=(TextView) convertView.findViewById(R.id.txt_item_chat_receive_time);
					TextView txtContent=(TextView) convertView.findViewById(R.id.txt_item_chat_receive_content);
					ImageView imgContent=(ImageView)convertView.findViewById(R.id.img_item_chat_receive_content);
					
					ImageLoader.getInstance().displayImage(message.getPost_icon(), icon,App.roundOptions);					
					icon.setOnClickListener(lister);
					
					switch (message.getType()) {
					case 1:
						txtContent.setText(emoteTool.replace(message.getContent()));
						break;
					case 2:
						txtContent.setVisibility(View.GONE);
						imgContent.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(message.getContent(), imgContent,App.defaultOptions);
						imgContent.setOnClickListener(lister);
						break;
					default:
						break;
					}
										
					// Only received rows show the sender's nick name.
					nick_name.setText(message.getPost_nick_name());					
					if(position!=0){
						if(TimeUtil.compare(getItem(position-1).getPost_time(), message.getPost_time(), 5*60*1000)){
							time.setText(DateFormat.format("MM-dd HH:mm", message.getPost_time()));
						}else {
							time.setVisibility(View.GONE);
						}
					}else {
						time.setText(DateFormat.format("MM-dd HH:mm", message.getPost_time()));
					}
				}
				return convertView;
			}
			
			/**
			 * Icon clicks open the poster's icon and content-image clicks open the message's image
			 * URL, both in CommonImageActivity under the "url" extra.
			 */
			private class onLister implements View.OnClickListener{
				
				private Message message;

				public onLister(Message message) {
					this.message = message;
				}

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.img_item_chat_receive_icon:
					case R.id.img_item_chat_send_icon:
						startActivity(new Intent(getActivity(), CommonImageActivity.class).putExtra("url", message.getPost_icon()));
						break;
					case R.id.img_item_chat_receive_content:
					case R.id.img_item_chat_send_content:
						startActivity(new Intent(getActivity(), CommonImageActivity.class).putExtra("url", message.getContent()));
					default:
						break;
					}
				}
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Handles emote grid taps. The last cell acts as backspace, and any other cell inserts
			// its emote text, replaced by emoteTool, at the cursor.
			int index=editContent.getSelectionStart();
			Editable edit=editContent.getEditableText();
			if(position==emoteTool.getCount()-1){
				if(index>0){
					String body=editContent.getText().toString();
					if(!TextUtils.isEmpty(body)){
						String tempStr=body.substring(0, index);
						// Backspace removes a whole emote code when the text from the last "[" to
						// the cursor contains "[fac"; e.g. "ok[fac12]" with the cursor at 9 gives
						// i = 2 and deletes "[fac12]". Otherwise it removes one character.
						int i=tempStr.lastIndexOf("[");
						if(i!=-1&&tempStr.substring(i,index).contains("[fac")){
							edit.delete(i, index);
						}else{
							edit.delete(tempStr.length()-1, index);
						}
					}
				}
			}else{
				String text=emoteTool.getStrings(position);
				// A cursor of -1 or at the end appends; any other position inserts in place.
				if(index<0||index>=edit.length()){
					edit.append(emoteTool.replace(text));
				}else{					
					edit.insert(index, emoteTool.replace(text));
				}
			}
		}
		
		/**
		 * Position of the last long-pressed row, later read by the dialog's "copy" and "delete"
		 * commands.
		 */
		private int itemLong=0;
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			this.itemLong=position;
			ChatOperationDialog operationDialog=new ChatOperationDialog();
			// The dialog reports back through the activity's onDialog, which calls onActionbar
			// here.
			operationDialog.show(getChildFragmentManager(), "operationDialog");
			return true;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			gridView.setVisibility(View.GONE);
			return false;
		}

		@Override
		public void onActionbar(String result) {
			// Dispatches string commands from the activity: "back", "delete" and "copy" act on
			// itemLong, and "icon" starts an image upload.
			if(result.equals("back")){
				if(gridView!=null&&gridView.isShown()){
					gridView.setVisibility(View.GONE);
				}else{
					getActivity().finish();
				}
			}else if(result.equals("delete")){
				Message message=adapter.getItem(itemLong);
				// The row leaves the list only if MessageMapper reports the stored copy deleted,
				// so screen and storage stay in step.
				if(MessageMapper.getInstance().delete(getActivity(), message)){
					messages.remove(itemLong);
					adapter.notifyDataSetChanged();
				}
			}else if(result.equals("copy")){
				((ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("message", adapter.getItem(itemLong).getContent()));
			}else if(result.equals("icon")){
				Log.i("App.tempString", App.tempString);
				uploadTask=new ImageUploadTask(this);
				// Uploads the temp image named by App.tempString; this fragment receives the
				// result in onTaskResult.
				uploadTask.execute(FileUtil.TEMP, App.tempString);
			}
		}

		@Override
		public void onTaskResult(String result) {
			// An empty result is logged as a failed task. Otherwise a type 2 message is built with
			// the uploaded image URL as content and goes through the same push, save, display
			// order as text.
			if(TextUtils.isEmpty(result)){
				Log.e("onTaskResult", "任务出错！");
			}else{	
				Message newMessage=new Message();
				newMessage.setType(2);
				newMessage.setContent(result);
				newMessage.setPost_account(baby_account);
				newMessage.setPost_icon(App.baby.getIcon());
				newMessage.setPost_nick_name(App.baby.getNick_name());
				newMessage.setPost_push_user_id(App.baby.getPush_userid());
				newMessage.setPost_time(System.currentTimeMillis());
				newMessage.setReceive_account(smipleBaby_account);
				newMessage.setReceive_icon(smipleBaby.getIcon());
				newMessage.setReceive_nick_name(smipleBaby.getNick_name());
				newMessage.setCbridge_id((baby_account.compareTo(smipleBaby_account)<0)?baby_account+smipleBaby_account:smipleBaby_account+baby_account);
				newMessage.setReceive_push_user_id(smipleBaby.getPush_userid());
				
				(new BaiduPush()).PushMessage(App.gson.toJson(newMessage), smipleBaby.getPush_userid());
				MessageMapper.getInstance().insert(getActivity(), newMessage);
				editContent.setText(null);
				messages.add(newMessage);
				adapter.notifyDataSetChanged();
			}
		}
	}

}
