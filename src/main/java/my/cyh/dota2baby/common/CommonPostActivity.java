/*
 * Upload screen for a wallpaper picture: the activity picks a fragment from the "options" extra,
 * where 0 adds the artwork form. Both the accept menu item and dialog results reach that fragment
 * through ActionbarImpl.onActionbar. Tapping the picture stores a generated file name in
 * App.tempString and opens the choose-image dialog, and the "icon" result reads that name and
 * shows the file from FileUtil.TEMP. Accept checks the picture, name and tag in that order and
 * uploads the picture in a task. onTaskResult then sends the uploaded address with the form fields
 * in a Volley POST, and a status of 0 closes the activity.
 */
package my.cyh.dota2baby.common;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.impl.ActionbarImpl;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.utils.FileUtil;
import my.cyh.dota2baby.utils.task.ImageUploadTask;

public class CommonPostActivity extends ActionBarActivity implements
		DialogImpl {

	private ActionbarImpl actionbarImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_post);
		int type = getIntent().getIntExtra("options", 0);
		switch (type) {
		case 0:
			getSupportActionBar().setTitle("上传壁纸");
			PostArtworkFragment artworkFragment = PostArtworkFragment
					.newInstance(getIntent().getExtras());
			// Menu and dialog results are forwarded through this reference.
			actionbarImpl = artworkFragment;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, artworkFragment).commit();
			break;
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
		boolean result;
		if (item.getItemId() == R.id.action_accept) {
			// The accept item is sent as the string "accept", through the same channel that dialog
			// results use.
			actionbarImpl.onActionbar("accept");
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onDialog(String result) {
		actionbarImpl.onActionbar(result);
	}

	public static class PostArtworkFragment extends BaseFragment implements
			ActionbarImpl, TaskImpl {

		private EditText editName;
		private EditText editTag;
		private ImageView imageView;
		private ImageUploadTask uploadTask;

		/**
		 * name and tag are read at accept and later sent by getParams; id and type come from the
		 * arguments in init.
		 */
		String name;
		String tag;
		String id;
		String type;
		/**
		 * File name of the chosen picture inside FileUtil.TEMP; empty until an "icon" result
		 * arrives.
		 */
		private String url;
		LoadingDialog dialog;

		public static PostArtworkFragment newInstance(Bundle args) {
			PostArtworkFragment fragment = new PostArtworkFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_common_post_artwork, container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			editName = (EditText) getView().findViewById(
					R.id.edit_post_artwork_name);
			editTag = (EditText) getView().findViewById(
					R.id.edit_post_artwork_tag);
			imageView = (ImageView) getView().findViewById(
					R.id.img_post_artwork_url);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap makes a fresh timestamped name, "icon" followed by the current
					// millis, so a new choice does not reuse an earlier file name.
					App.tempString = "icon"
							+ System.currentTimeMillis();
					new CommonChooseImageDialog().show(getFragmentManager(),
							"choose");
				}
			});
		}

		@Override
		public void init() {
			id = getArguments().getString("id");
			type = getArguments().getString("type");
			// Cleared so a name left over from earlier use is not taken as a chosen picture.
			App.tempString = null;
			dialog = new LoadingDialog();
		}

		@Override
		public void onActionbar(String result) {
			if (result.equals("accept")) {
				// The first missing field shakes and ends the check, so at most one field shakes
				// per accept.
				if (TextUtils.isEmpty(url)) {
					imageView.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.shake));
				} else {
					name = editName.getText().toString();
					if (TextUtils.isEmpty(name)) {
						editName.startAnimation(AnimationUtils.loadAnimation(
								getActivity(), R.anim.shake));
					} else {
						tag = editTag.getText().toString();
						if (TextUtils.isEmpty(tag)) {
							editTag.startAnimation(AnimationUtils
									.loadAnimation(getActivity(), R.anim.shake));
						} else {
							// 开始
							dialog.show(getFragmentManager(), "loading");
							uploadTask = new ImageUploadTask(
									PostArtworkFragment.this);
							// The task gets the folder and the file name, and reports the uploaded
							// address back through onTaskResult.
							uploadTask.execute(FileUtil.TEMP, url);
						}
					}
				}
			} else if (result.equals("icon")) {
				url = App.tempString;
				ImageLoader.getInstance().displayImage("file://" + FileUtil.TEMP + "/" + url,
						imageView);
			}
		}

		@Override
		public void onTaskResult(String result) {
			// An empty result means no uploaded address, so nothing is posted and the loading
			// dialog shown at accept gives way to a message.
			if (!TextUtils.isEmpty(result)) {
				httpPost(result);
			} else {
				dialog.dismiss();
				Toast.makeText(getActivity(), "图片上传失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onStop() {
			super.onStop();
			if (uploadTask != null) {
				// Stops an upload that is still running when the screen is left.
				uploadTask.cancel(true);
			}
		}

		private void httpPost(final String result) {
			// The dialog is normally already showing from accept; this check keeps it from being
			// added a second time.
			if (!dialog.isAdded()) {
				dialog.show(getChildFragmentManager(), "loading");
			}
			StringRequest request = new StringRequest(
					Method.POST,
					"http://203.0.113.10:8080/service/services/Dota2baby/insertArtwork?response=application/json",
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							dialog.dismiss();
							try {
								JSONObject ret = new JSONObject(response)
										.getJSONObject("return");
								// The reply is read as a "return" object with "status" and
								// "message"; status 0 closes the screen, and any other status
								// shows the message.
								if (ret.getInt("status") == 0) {
									getActivity().finish();
								} else {
									Toast.makeText(getActivity(),
											ret.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								// A reply that does not have this JSON shape shows the parse
								// error's message instead.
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
					// Volley sends these as form fields of the POST; url here is the uploaded
					// address, not the local file name.
					Map<String, String> params = new HashMap<String, String>();
					params.put("account", App.baby.getAccount());
					params.put("name", name);
					params.put("url", result);
					params.put("tag", tag);
					params.put("id", id);
					params.put("type", type);
					return params;
				}
			};
			App.requestQueue.add(request);
		}

	}
}
