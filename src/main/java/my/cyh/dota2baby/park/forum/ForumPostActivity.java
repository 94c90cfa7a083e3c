/*
 * Composes forum content: a new thread (type 1), a reply to a thread (type 2) or a reply to a post
 * (type 3), chosen by the "type" argument that the activity passes to its fragment. The activity
 * only hosts the fragment and forwards the action bar's accept item and the image chooser's
 * callback to it through ActionbarImpl. On accept, any queued pictures are uploaded one at a time
 * through ImageUploadTask, each result is appended to a dash-joined buffer, and only after the
 * last one finishes does the type-specific POST go out; without pictures the POST is sent at once.
 * A successful reply of type 2 or 3 may push a notice to the author being answered, and every
 * success finishes the activity. Shared state lives in App: the signed-in account, the request
 * queue, the JSON mapper and a temporary picture name.
 */
package my.cyh.dota2baby.park.forum;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommonChooseImageDialog;
import my.cyh.dota2baby.common.LoadingDialog;
import my.cyh.dota2baby.impl.ActionbarImpl;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.Message;
import my.cyh.dota2baby.po.Posts;
import my.cyh.dota2baby.po.Thread;
import my.cyh.dota2baby.utils.FileUtil;
import my.cyh.dota2baby.utils.StringUtil;
import my.cyh.dota2baby.utils.emote.EmoteAdapter;
import my.cyh.dota2baby.utils.emote.EmoteTool;
import my.cyh.dota2baby.utils.push.BaiduPush;
import my.cyh.dota2baby.utils.task.ImageUploadTask;

/**
 * Hosts one PlaceholderFragment and relays to it the menu's accept action and the chooser dialog's
 * result.
 */
public class ForumPostActivity extends ActionBarActivity implements DialogImpl {
	/**
	 * The fragment that receives "accept" and "choose"; it is reassigned after recreation so
	 * events never go to a fragment that was never attached.
	 */
	private ActionbarImpl actionbarImpl;

	/**
	 * Called by the image chooser dialog when it closes; the result string is ignored and only a
	 * grid refresh is requested.
	 */
	@Override
	public void onDialog(String result) {
		actionbarImpl.onActionbar("choose");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_post);
		
		// The account is loaded from storage when memory holds none. finish() only schedules the
		// close, so the fragment below is still created when no account exists.
		if (App.baby == null) {
			App.baby = BabyMapper.getInstance().findBaby(this);
			if (App.baby == null) {
				finish();
			}
		}

		// The intent extras become the fragment's arguments, carrying "type" and, for replies, the
		// serialized "bean" being answered.
		PlaceholderFragment fragment = PlaceholderFragment.newInstance(getIntent().getExtras());
		actionbarImpl = fragment;
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment).commit();
		} else {
			// after recreation the fragment manager has restored the form; answers go to it
			actionbarImpl = (ActionbarImpl) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.common_only_accept, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean b = true;
		// Only the accept item is handled here; every other item takes the default handling, whose
		// result is returned.
		if (id == R.id.action_accept) {
			actionbarImpl.onActionbar("accept");
		} else {
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends BaseFragment implements
			ActionbarImpl, OnTouchListener, OnClickListener,
			OnItemClickListener, TaskImpl {

		/**
		 * gridView is the emote panel and girdPicture the picture panel; at most one of them is
		 * shown at a time.
		 */
		private GridView gridView, girdPicture;
		private EditText editMessage;

		private EmoteTool emoteTool;

		/**
		 * 1 posts a new thread with an editable title, 2 replies to a thread, 3 replies to a post;
		 * any other value does nothing on accept.
		 */
		private int type;
		private EditText editTitle;
		/**
		 * The post being answered; it is set only when type is 3.
		 */
		Posts posts;
	    /**
		 * 图片上传
		 */
		private ImageUploadTask uploadTask;
		/**
		 * Names of picture files under FileUtil.TEMP, in grid order; the picture grid shows one
		 * cell per entry plus a trailing add cell.
		 */
		List<String> localPictures;
		LoadingDialog dialog;
		PictureAdapter adapter;
		/**
		 * Upload results joined by "-", sent as the "pictures" parameter; it is rebuilt on every
		 * accept.
		 */
		StringBuffer uploadBuffer;
		/**
		 * Position in localPictures of the picture currently being uploaded.
		 */
		private int uploadIndex = 0;
		/**
		 * The thread being answered; it is set only when type is 2.
		 */
		Thread thread;

		public static PlaceholderFragment newInstance(Bundle bundle) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_forum_post,
					container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			// A missing "type" argument defaults to a new thread.
			type = getArguments().getInt("type", 1);

			// Clears any picture name left over from an earlier screen before the chooser can use
			// it.
			App.tempString = null;
			editTitle = (EditText) getView()
					.findViewById(R.id.edit_forum_post_title);
			editMessage = (EditText) getView().findViewById(
					R.id.edit_forum_post_message);
			editMessage.setOnTouchListener(this);
			switch (type) {
			case 2:
				// For a reply the title field becomes a read-only quote of the thread's text. Only
				// httpPostThread checks or sends the title, so its content is never posted for
				// types 2 and 3.
				thread = (Thread) getArguments().getSerializable("bean");
				editTitle.setBackgroundResource(R.drawable.bg_card_inner_top_normal);
				editTitle.setText("回复：\r\n" +  thread.getMessage());
				editTitle.setFocusable(false);
				
				break;
			case 3:
				posts = (Posts) getArguments().getSerializable("bean");
				editTitle.setBackgroundResource(R.drawable.bg_card_inner_top_normal);
				editTitle.setText(posts.getMessage());
				editTitle.setFocusable(false);
				break;

			default:
				break;
			}
			
			// The emote grid's cell positions map to EmoteTool entries, and its last cell acts as
			// backspace.
			emoteTool = new EmoteTool(getActivity());
			gridView = (GridView) getView().findViewById(R.id.grid_emote);
			gridView.setAdapter(new EmoteAdapter(getActivity()));
			gridView.setOnItemClickListener(this);

			adapter = new PictureAdapter();
			girdPicture = (GridView) getView().findViewById(R.id.grid_picture);
			girdPicture.setAdapter(adapter);

			// A new name is put in App.tempString before the chooser opens and is recorded at
			// once. For example, with two pictures, clicking the add cell at position 2 appends
			// the name, while clicking position 0 replaces the first entry. The grid redraws only
			// when the dialog's "choose" callback arrives.
			girdPicture.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					App.tempString = "icon" + System.currentTimeMillis();
					new CommonChooseImageDialog().show(getFragmentManager(),"choose");
					if (position >= localPictures.size()) {
						localPictures.add(App.tempString);
					} else {
						localPictures.set(position, App.tempString);
					}
				}
			});

			girdPicture
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The add cell sits at position == size and is not deletable;
							// returning false leaves its long-press unhandled.
							if (position < localPictures.size()) {
								localPictures.remove(position);
								adapter.notifyDataSetChanged();
								// consumed, so no click (the chooser) follows the deletion
								return true;
							}
							return false;
						}
					});

			getView().findViewById(R.id.btn_forum_post_emote)
					.setOnClickListener(this);
			getView().findViewById(R.id.btn_forum_post_picture)
					.setOnClickListener(this);
		}

		@Override
		public void init() {
			// Creates the list and the loading dialog that the view callbacks and the accept flow
			// rely on.
			localPictures = new ArrayList<String>();
			dialog = new LoadingDialog();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The cursor position is both where an emote goes and where backspace deletes from.
			int index = editMessage.getSelectionStart();

			Editable edit = editMessage.getEditableText();
			// the last emote cell acts as a backspace key
			if (position == emoteTool.getCount() - 1) {
				if (index > 0) {
					String body = editMessage.getText().toString();
					if (!TextUtils.isEmpty(body)) {
						String tempStr = body.substring(0, index);

						// If the text before the cursor holds a "[" whose tail contains "[fac",
						// the whole token is removed. For example, "ab[fac12]" with the cursor at
						// 9 gives i = 2, and deleting 2..9 leaves "ab". Otherwise one character
						// before the cursor is removed, since tempStr.length() - 1 equals index -
						// 1.
						int i = tempStr.lastIndexOf("[");
						if (i != -1
								&& tempStr.substring(i, index).contains("[fac")) {
							edit.delete(i, index);

						} else {
							edit.delete(tempStr.length() - 1, index);
						}
					}
				}
			} else {
				// The emote's code is turned into displayable text by replace() and inserted at
				// the cursor when the cursor lies inside the text; a cursor at the end (or -1)
				// appends instead.
				String text = emoteTool.getStrings(position);
				if (index >= 0 && index < edit.length()) {
					edit.insert(index, emoteTool.replace(text));
				} else {
					edit.append(emoteTool.replace(text));
				}
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touching the message field closes both panels; returning false still lets the field
			// take focus and open the keyboard.
			gridView.setVisibility(View.GONE);
			girdPicture.setVisibility(View.GONE);
			return false;
		}

		@Override
		public void onActionbar(String result) {
			// The buffer and index are reset so that a second accept, after a refusal or a failed
			// request, starts the uploads again from the first picture.
			if (result.equals("accept")) {
				uploadBuffer = new StringBuffer();
				uploadBuffer.append("");
				uploadIndex = 0;
				if (localPictures.size() > 0) {
					// The loading dialog stays up across the whole upload chain; the POST methods
					// only show it if it is not already added.
					dialog.show(getChildFragmentManager(), "loading");
					httpUpload();

				} else {

					switch (type) {
					case 1:
						httpPostThread();
						break;
					case 2:
						httpPostPosts();
						break;
					case 3:
						httpReplyPosts();
						break;

					default:
						break;
					}

				}
			} else if (result.equals("choose")) {
				// Redraws the picture grid so a name recorded by the click listener shows its
				// thumbnail.
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Uploads the file at uploadIndex; its result comes back through onTaskResult, which
		 * starts the next upload or the POST.
		 */
		private void httpUpload() {
			uploadTask = new ImageUploadTask(this);
			uploadTask.execute(FileUtil.TEMP, localPictures.get(uploadIndex));
		}

		@Override
		public void onTaskResult(String result) {
			uploadIndex++;
			// A null result is skipped, and no dash is added before the first entry. For example,
			// the results "a", null, "c" build "a", then "a", then "a-c".
			if (uploadBuffer.length() > 0 && result != null) {
				uploadBuffer.append("-");
			}
			uploadBuffer.append(result == null ? "" : result);

			// After the last upload the POST for the current type goes out, with whatever results
			// were gathered.
			if (uploadIndex >= localPictures.size()) {
				switch (type) {
				case 1:
					httpPostThread();
					break;
				case 2:
					httpPostPosts();
					break;
				case 3:
					httpReplyPosts();
					break;

				default:
					break;
				}
			} else {
				httpUpload();
			}
		}
		
		/**
		 * Replies to a single post (type 3). It refuses when the message is empty and no picture
		 * was uploaded, closing any loading dialog and shaking the field.
		 */
		private void httpReplyPosts() {
			final String message = editMessage.getText().toString();
			if (TextUtils.isEmpty(message) && (uploadBuffer == null || uploadBuffer.length() <= 0)) {
				if (dialog.isAdded()) {
					dialog.dismiss();
				}
				editMessage.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.shake));
			} else {

				if (!dialog.isAdded()) {
					dialog.show(getChildFragmentManager(),
							"loading");
				}

				// Same endpoint as httpPostPosts; the two requests differ only in receive_id and
				// in which object supplies the recipient.
				StringRequest request = new StringRequest(Method.POST,
						"http://203.0.113.10:8080/service/services/Dota2baby/insertPosts?response=application/json",
						new Listener<String>() {

							@Override
							public void onResponse(String response) {
								// The dialog is dismissed before parsing, so a malformed body or
								// missing key ends in the catch block's toast with the dialog
								// already closed.
								dialog.dismiss();
								try {
									JSONObject jobj = new JSONObject(response)
											.getJSONObject("return");
									if (jobj.getInt("status") == 0) {
										String receive_account = posts.getAccount();
										String push_userid = posts.getPush_userid();
										
										// A notice is pushed only when the author has a push id
										// and is not the current account. The activity finishes
										// whether or not a push is sent.
										if (!TextUtils.isEmpty(push_userid) && !App.baby.getAccount().equals(receive_account)) {
											Message replyNotice = new Message();
											replyNotice.setType(10);
											replyNotice.setContent(StringUtil
													.cutting(message));
											replyNotice.setPost_account("dbtieba");
											replyNotice.setPost_icon("http://bcs.duapp.com/dota2box/hero_portrait_lina.jpg?sign=YOUR_SIGN");
											replyNotice.setPost_nick_name("刀宝论坛消息回复");
											replyNotice.setPost_time(System
													.currentTimeMillis());
											replyNotice.setReceive_account(receive_account);
											replyNotice.setReceive_icon(posts.getIcon());
											replyNotice.setReceive_nick_name(posts.getNick_name());

											// The two account names are joined in lexical order,
											// so both sides derive the same id. For example, "abc"
											// gives "abcdbtieba" and "zed" gives "dbtiebazed".
											replyNotice.setCbridge_id(receive_account
													.compareTo("dbtieba") < 0 ? (receive_account + "dbtieba")
													: ("dbtieba" + receive_account));

											replyNotice.setReceive_push_user_id(push_userid);
											BaiduPush baiduPush = new BaiduPush();								
											String pushMsg = App.gson
													.toJson(replyNotice);
											baiduPush.PushMessage(pushMsg,
													push_userid);
										}
										getActivity().finish();
									} else {
										Toast.makeText(getActivity(),
												jobj.getString("message"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getActivity(),
											e.getMessage(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								dialog.dismiss();
								error.printStackTrace();
								Toast.makeText(getActivity(),
										error.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						}) {

					// Volley calls this when it builds the request body, so uploadBuffer and
					// message are read at send time.
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("account", App.baby.getAccount());
						params.put("message", message);
						params.put("pictures", uploadBuffer.toString());
						params.put("thread_id",
								posts.getThread_id() + "");
						params.put("receive_id",
								posts.getPosts_id() + "");
						params.put("receive_account",
								posts.getAccount());
						// Only a cut-down copy of the answered post's text is sent, through
						// StringUtil.cutting.
						params.put("receive_message", StringUtil.cutting(posts.getMessage()));
						return params;
					}
				};
				App.requestQueue.add(request);
			}
		}

		/**
		 * Replies to a thread (type 2), with the same refusal rule and push notice as
		 * httpReplyPosts, but with the thread as recipient.
		 */
		private void httpPostPosts() {
			final String message = editMessage.getText().toString();
			if (TextUtils.isEmpty(message) && (uploadBuffer == null || uploadBuffer.length() <= 0)) {
				if (dialog.isAdded()) {
					dialog.dismiss();
				}
				editMessage.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.shake));
			} else {

				if (!dialog.isAdded()) {
					dialog.show(getChildFragmentManager(),
							"loading");
				}

				StringRequest request = new StringRequest(Method.POST,
						"http://203.0.113.10:8080/service/services/Dota2baby/insertPosts?response=application/json",
						new Listener<String>() {

							@Override
							public void onResponse(String response) {
								dialog.dismiss();
								try {
									JSONObject jobj = new JSONObject(response)
											.getJSONObject("return");
									if (jobj.getInt("status") == 0) {
										String receive_account = thread.getAccount();
										String push_userid = thread.getPush_userid();
										
										if (!TextUtils.isEmpty(push_userid) && !App.baby.getAccount().equals(receive_account)) {
											Message replyNotice = new Message();
											replyNotice.setType(10);
											replyNotice.setContent(StringUtil
													.cutting(message));
											replyNotice.setPost_account("dbtieba");
											replyNotice.setPost_icon("http://bcs.duapp.com/dota2box/hero_portrait_lina.jpg?sign=YOUR_SIGN");
											replyNotice.setPost_nick_name("刀宝论坛消息回复");
											replyNotice.setPost_time(System
													.currentTimeMillis());
											replyNotice.setReceive_account(receive_account);
											replyNotice.setReceive_icon(thread.getIcon());
											replyNotice.setReceive_nick_name(thread.getNick_name());

											replyNotice.setCbridge_id(receive_account
													.compareTo("dbtieba") < 0 ? (receive_account + "dbtieba")
													: ("dbtieba" + receive_account));

											replyNotice.setReceive_push_user_id(push_userid);
											BaiduPush baiduPush = new BaiduPush();								
											String pushMsg = App.gson
													.toJson(replyNotice);
											baiduPush.PushMessage(pushMsg,
													push_userid);
										}
										getActivity().finish();
									} else {
										Toast.makeText(getActivity(),
												jobj.getString("message"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getActivity(),
											e.getMessage(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								dialog.dismiss();
								error.printStackTrace();
								Toast.makeText(getActivity(),
										error.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						}) {

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("account", App.baby.getAccount());
						params.put("message", message);
						params.put("pictures", uploadBuffer.toString());
						params.put("thread_id",
								thread.getThread_id() + "");
						// Sends 0 as receive_id, where httpReplyPosts sends the answered post's
						// id.
						params.put("receive_id",
								0 + "");
						params.put("receive_account",
								thread.getAccount());
						params.put("receive_message", StringUtil.cutting(thread.getMessage()));
						return params;
					}
				};
				App.requestQueue.add(request);
			}
		}

		/**
		 * Posts a new thread (type 1). A title is always required, and a message is required
		 * unless a picture was uploaded; a success sends no push notice.
		 */
		private void httpPostThread() {
			final String title = editTitle.getText().toString();
			if (TextUtils.isEmpty(title)) {
				// a refusal closes the loading dialog shown for the pictures' upload
				if (dialog.isAdded()) {
					dialog.dismiss();
				}
				editTitle.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.shake));
			} else {
				final String message = editMessage.getText().toString();
				if (TextUtils.isEmpty(message) && (uploadBuffer == null || uploadBuffer.length() <= 0)) {
					if (dialog.isAdded()) {
						dialog.dismiss();
					}
					editMessage.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.shake));
				} else {

					if (!dialog.isAdded()) {
						dialog.show(getChildFragmentManager(),
								"loading");
					}

					StringRequest request = new StringRequest(Method.POST,
							"http://203.0.113.10:8080/service/services/Dota2baby/insertThread?response=application/json",
							new Listener<String>() {

								@Override
								public void onResponse(String response) {
									dialog.dismiss();
									try {
										JSONObject jobj = new JSONObject(
												response).getJSONObject("return");
										if (jobj.getInt("status") == 0) {
											// Status 0 counts as success; any other status shows
											// the server's "message" and keeps the form so the
											// user can retry.
											getActivity().finish();
										} else {
											Toast.makeText(getActivity(),
													jobj.getString("message"),
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(getActivity(),
												e.getMessage(),
												Toast.LENGTH_SHORT).show();
									}
								}
							}, new ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									dialog.dismiss();
									error.printStackTrace();
									Toast.makeText(getActivity(),
											error.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}) {

						@Override
						protected Map<String, String> getParams() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("account", App.baby.getAccount());
							params.put("title", title);
							params.put("message", message);
							params.put("pictures", uploadBuffer.toString());
							return params;
						}
					};
					App.requestQueue.add(request);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Each button closes the other panel first, so only one panel is visible at a time.
			switch (v.getId()) {
			case R.id.btn_forum_post_emote:
				girdPicture.setVisibility(View.GONE);
				// Closing a panel toggles the soft keyboard back. Opening one hides the keyboard
				// through the token of the window of the currently focused view.
				if (gridView.isShown()) {
					gridView.setVisibility(View.GONE);
					InputMethodManager m = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					gridView.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				break;
			case R.id.btn_forum_post_picture:
				gridView.setVisibility(View.GONE);
				if (girdPicture.isShown()) {
					girdPicture.setVisibility(View.GONE);
					InputMethodManager m = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					girdPicture.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Feeds the picture grid with thumbnails of localPictures followed by one empty add cell.
		 */
		class PictureAdapter extends BaseAdapter {

			/**
			 * Reused for every thumbnail URI and cleared before each one.
			 */
			private StringBuilder builder = new StringBuilder();

			@Override
			public int getCount() {
				// one extra cell for adding a picture
				return localPictures == null ? 1 : localPictures.size() + 1;
			}

			/**
			 * Valid only for positions below localPictures.size(); the add cell has no item.
			 */
			@Override
			public String getItem(int position) {
				return localPictures.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Ids are not used by the grid's listeners, which work from positions.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new cell is inflated on every call and convertView is never reused, so a
				// recycled cell cannot keep a stale thumbnail.
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_grid_picture, null);
				ImageView icon = (ImageView) view
						.findViewById(R.id.img_item_picture);

				if (getCount() - 1 != position) {
					builder.setLength(0);
					builder.append("file://");
					builder.append(FileUtil.TEMP);
					builder.append("/");
					builder.append(getItem(position));

					ImageLoader.getInstance().displayImage(builder.toString(),
							icon);
				}

				return view;
			}
		}

	}

}
