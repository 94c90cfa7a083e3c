/*
 * Lets the user edit the stored profile (nickname, signature, sex and icon) and send it to the
 * server. The activity loads the local Baby into the shared App.baby and hands two things to its
 * fragment: the accept menu item goes through ActionbarImpl, and dialog results go through
 * FragmentImpl. The fragment fills its fields from App.baby and refreshes them with a login call.
 * On accept it either posts the profile straight away or first uploads a picked image with
 * ImageUploadTask, whose result becomes the icon before the post. App.tempString is set before the
 * choose dialog opens, and it names the picked image file under FileUtil.TEMP.
 */
package my.cyh.dota2baby.friend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommonChooseImageDialog;
import my.cyh.dota2baby.common.LoadingDialog;
import my.cyh.dota2baby.impl.ActionbarImpl;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.impl.FragmentImpl;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.Baby;
import my.cyh.dota2baby.utils.FileUtil;
import my.cyh.dota2baby.utils.task.ImageUploadTask;

public class SetupBabyInfoActivity extends ActionBarActivity implements	DialogImpl {

	private FragmentImpl fragmentImpl;
	private ActionbarImpl actionbarImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_baby_info);
		// App.baby is shared static state that every later step reads and writes. An empty local
		// store ends the activity before any fragment is made.
		App.baby = BabyMapper.getInstance().findBaby(this);
		if (App.baby == null) {
			finish();
		} else {
			PlaceholderFragment fragment = new PlaceholderFragment();
			actionbarImpl = fragment;
			fragmentImpl = fragment;
			// On recreation the fragment manager has already restored the earlier fragment. The
			// one made above is then dropped, and both callbacks point at the restored instance.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
			} else {
				fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
				actionbarImpl = fragment;
				fragmentImpl = fragment;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common_only_accept, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();
		if (id == R.id.action_accept) {
			// Accept carries no value, because the fragment reads its own fields.
			actionbarImpl.onActionbar(null);
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onDialog(String result) {
		// A result of "icon" makes the fragment show the picked image. Any other non-empty string
		// only redraws the sex button from App.baby.
		fragmentImpl.onFragment(result);
	}

	public static class PlaceholderFragment extends BaseFragment implements
			ActionbarImpl, FragmentImpl, TaskImpl, View.OnClickListener {

		/**
		 * Non-null while an upload has started and no result has arrived. onStop cancels it and
		 * onStart starts it again.
		 */
		private ImageUploadTask uploadTask;
		private ImageView icon;
		private EditText editNick_name;
		private EditText editAccount;
		private EditText editSignature;
		private Button btnSex;
		LoadingDialog dialog;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_setup_baby_info,
					container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			dialog = new LoadingDialog();
			icon = (ImageView) getView().findViewById(R.id.img_setup_baby_info_icon);
			editNick_name = (EditText) getView().findViewById(R.id.edit_setup_baby_info_nick_name);
			editAccount = (EditText) getView().findViewById(R.id.edit_setup_baby_info_account);
			editSignature = (EditText) getView().findViewById(R.id.edit_setup_baby_info_signature);
			btnSex = (Button) getView().findViewById(R.id.btn_setup_baby_info_sex);
			icon.setOnClickListener(this);
			btnSex.setOnClickListener(this);
			// Shows the icon already stored in App.baby until a new image is picked.
			ImageLoader.getInstance().displayImage(App.baby.getIcon(), icon, App.roundOptions);
		}

		@Override
		public void init() {
			// Clears any image name left from an earlier visit, so accept does not upload a stale
			// file.
			App.tempString = null;
			refresh();
			httpGet();
		}

		/**
		 * Passing the sex to onFragment is never "icon", so only the sex button is redrawn. A null
		 * or empty sex leaves the button as it is.
		 */
		final void refresh(){
			editNick_name.setText(App.baby.getNick_name());
			editAccount.setText(App.baby.getAccount());
			editSignature.setText(App.baby.getSignature());
			onFragment(App.baby.getSex());
		}
		
		@Override
		public void onActionbar(String result) {
			// An empty nickname shakes the field and sends nothing.
			if(TextUtils.isEmpty(editNick_name.getText().toString())){
				editNick_name.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
			}else{
				dialog.show(getFragmentManager(), "loading");
				// no image chosen (or the choice was cancelled): the icon stays as it is
				if(TextUtils.isEmpty(App.tempString)||!new File(FileUtil.TEMP,App.tempString).exists()){
					httpPost();
				}else{
					// upload the chosen image first, then post the profile with the new icon
					uploadTask = new ImageUploadTask(this);
					uploadTask.execute(FileUtil.TEMP,App.tempString);					
				}
			}
		}

		@Override
		public void onTaskResult(String result) {
			// Cleared before the post so that a later onStart does not rerun a finished upload.
			uploadTask = null;
			// The uploaded icon value is stored here, and getParams reads it when the post is
			// built.
			App.baby.setIcon(result);
			httpPost();
		}

		@Override
		public void onFragment(String result) {
			if(!TextUtils.isEmpty(result)){
				if(result.equals("icon")){
					setTouxiangImage();
				}else{
					// Every sex value other than "famale" shows the second label.
					if(App.baby.getSex().equals("famale")){
						btnSex.setText("女");
					}else{
						btnSex.setText("男");
					}
				}
			}
		}
		
		@Override
		public void onStart() {
			super.onStart();
			// an upload cancelled at onStop, before its result came, starts again
			if(uploadTask!=null){
				uploadTask = new ImageUploadTask(this);
				uploadTask.execute(FileUtil.TEMP,App.tempString);
			}
		}

		@Override
		public void onStop() {
			super.onStop();
			if(uploadTask!=null){
				uploadTask.cancel(true);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_setup_baby_info_icon:
				// Each click makes a new timestamped name. If no file is ever written under it,
				// onActionbar finds none and posts without an upload.
				App.tempString = "icon"+System.currentTimeMillis();
				new CommonChooseImageDialog().show(getFragmentManager(), "choose");
				break;
			case R.id.btn_setup_baby_info_sex:
				new SexOperationDialog().show(getFragmentManager(), "sex");
				break;
			default:
				break;
			}
		}

		private void setTouxiangImage(){
			try {
				if(!TextUtils.isEmpty(App.tempString)){
					Uri uri = Uri.fromFile(new File(FileUtil.TEMP,App.tempString));
					// The temp file is read through a file Uri. Any failure is only printed and
					// leaves the icon unchanged.
					InputStream in = getActivity().getContentResolver().openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					icon.setImageBitmap(bitmap);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Logs in again with the stored account and password to fetch the latest profile. On
		 * status 0 it replaces App.baby, saves it, and refills the fields only when the insert
		 * reports a row written. Errors are only printed, so the local data stays on screen.
		 */
		private void httpGet() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.1:8080/service/services/Dota2baby/");
			buffer.append("login?response=application/json");
			buffer.append("&account=");
			// Uri.encode escapes the values so that characters such as & or = cannot break the
			// query string.
			buffer.append(Uri.encode(App.baby.getAccount()));
			buffer.append("&password=");
			buffer.append(Uri.encode(App.baby.getPassword()));
			StringRequest request = new StringRequest(Request.Method.GET, buffer.toString(),new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject result = new JSONObject(response).getJSONObject("return");
						if (result.getInt("status")==0) {
							App.baby = new Gson().fromJson(result.getString("baby"), Baby.class);
							int count = BabyMapper.getInstance().insertBaby(getActivity(), App.baby);
							if(count>0){
								refresh();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					e.printStackTrace();
				}
			});
			App.requestQueue.add(request);
		}

		
		private void httpPost() {
			// The field values are read now and captured for getParams. App.baby takes them before
			// any response, but the store is written only on success.
			final String nick_name = editNick_name.getText().toString();
			final String signature = editSignature.getText().toString();
			App.baby.setNick_name(nick_name);
			App.baby.setSignature(signature);
			String host = "http://203.0.113.1:8080/service/services/Dota2baby/";
			String action = "updateBaby";
			String params = "?response=application/json";
			StringRequest request = new StringRequest(Request.Method.POST, host + action
					+ params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i("onResponse", response);
					dialog.dismiss();
					try {
						JSONObject result = new JSONObject(response).getJSONObject("return");
						if (result.getInt("status")==0) {
							// Success saves App.baby locally, returns RESULT_OK and closes. If the
							// insert writes no row, the screen stays open with the dialog
							// dismissed.
							int count = BabyMapper.getInstance().insertBaby(getActivity(), App.baby);
							if(count > 0){
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}
						}else{
							Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					dialog.dismiss();
					e.printStackTrace();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("nick_name", nick_name);
					map.put("icon", App.baby.getIcon());
					map.put("signature", signature);
					map.put("sex", App.baby.getSex());
					map.put("account", App.baby.getAccount());
					return map;
				}
			};
			App.requestQueue.add(request);
		}

	}

}
