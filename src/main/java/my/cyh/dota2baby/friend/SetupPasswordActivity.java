/*
 * Lets the signed-in user change their password. The activity hosts one fragment and forwards the
 * action bar's accept item to it through ActionbarImpl. The fragment first checks that the three
 * fields are filled, that the old value matches the password cached on App.baby, and that the two
 * new entries agree. It then POSTs the new password and the account through the shared Volley
 * queue, showing a LoadingDialog until a callback fires. If the server reports status 0, the
 * password is stored on App.baby and saved locally through BabyMapper, and the activity finishes
 * with RESULT_OK.
 */
package my.cyh.dota2baby.friend;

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
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.LoadingDialog;
import my.cyh.dota2baby.impl.ActionbarImpl;
import my.cyh.dota2baby.mapper.BabyMapper;

public class SetupPasswordActivity extends ActionBarActivity {

	/**
	 * Receives the accept item. On a fresh start it is the fragment created below; after
	 * recreation it is the fragment restored into R.id.container.
	 */
	private ActionbarImpl actionbarImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_password);
		PlaceholderFragment fragment = new PlaceholderFragment();
		actionbarImpl = fragment;
		// After recreation the fragment manager re-adds the earlier fragment itself, so adding
		// this one again would stack a duplicate. Looking up the restored fragment makes sure the
		// accept item reaches the one whose fields are on screen.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment).commit();
		} else {
			actionbarImpl = (ActionbarImpl) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common_only_accept, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_accept) {
			// The fragment's onActionbar ignores its argument, so null is passed.
			actionbarImpl.onActionbar(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class PlaceholderFragment extends BaseFragment implements
			ActionbarImpl {

		private EditText oldPwd;
		private EditText newPwd;
		private EditText againPwd;

		LoadingDialog dialog;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_setup_password, container, false);
			return rootView;
		}

		/**
		 * Fields are found through getView(), so this has to run after onCreateView has returned
		 * the root view.
		 */
		@Override
		public void initViews() {
			oldPwd = (EditText) getView()
					.findViewById(R.id.edit_setup_passwrod_old);
			newPwd = (EditText) getView()
					.findViewById(R.id.edit_setup_passwrod_new);
			againPwd = (EditText) getView()
					.findViewById(R.id.edit_setup_passwrod_again);
		}

		/**
		 * httpPost shows this dialog, so it must exist before the accept item is pressed.
		 */
		@Override
		public void init() {
			dialog = new LoadingDialog();
		}

		@Override
		public void onActionbar(String result) {
			httpPost();
		}

		/**
		 * Checks run in order and stop at the first failure. For example, if old is filled but new
		 * is empty, only the new field shakes and nothing is sent.
		 */
		private void httpPost() {
			final String old_password = oldPwd.getText().toString();
			if (TextUtils.isEmpty(old_password)) {
				oldPwd.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.shake));
				return;
			}
			final String new_password = newPwd.getText().toString();
			if (TextUtils.isEmpty(new_password)) {
				newPwd.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.shake));
				return;
			}
			final String again_password = againPwd.getText().toString();
			if (TextUtils.isEmpty(again_password)) {
				againPwd.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.shake));
				return;
			}
			// Compared as an exact string against the cached password, with no server call. A
			// mismatch stops the change here.
			if (!old_password.equals(App.baby.getPassword())) {
				Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!new_password.equals(again_password)) {
				Toast.makeText(getActivity(), "两次密码不一致", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Both listener callbacks dismiss this dialog, so it closes on success, server error
			// and network failure alike.
			dialog.show(getFragmentManager(), "loading");
			StringRequest request = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:8080/service/services/Dota2baby/updateBaby?response=application/json",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.i("onResponse", response);
							dialog.dismiss();
							try {
								// The response is expected to look like
								// {"return":{"status":…,"message":…}}. A missing key throws and
								// lands in the catch below, which shows the exception text.
								JSONObject JSONResult = new JSONObject(response)
										.getJSONObject("return");
								int status = JSONResult.getInt("status");
								if (status == 0) {
									// App.baby changes only after the server confirms. A rejected
									// request leaves the cached password as it was.
									App.baby.setPassword(new_password);
									// Persist the updated account locally before closing
									int rows = BabyMapper.getInstance()
											.insertBaby(getActivity(),
													App.baby);
									// With zero rows saved the activity stays open, even though
									// App.baby already holds the new password.
									if (rows > 0) {
										getActivity().setResult(RESULT_OK);
										getActivity().finish();
									}
								} else {
									// For a non-zero status, the server's own message is shown to
									// the user.
									String message = JSONResult
											.getString("message");
									Toast.makeText(getActivity(), message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network failure the dialog closes but no message is shown, and
							// the fields keep what was typed.
							dialog.dismiss();
							error.printStackTrace();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// For a POST, Volley sends these pairs as the form body. new_password is the
					// final local captured when the request was built.
					Map<String, String> params = new HashMap<String, String>();
					params.put("password", new_password);
					params.put("account", App.baby.getAccount());
					return params;
				}
			};
			App.requestQueue.add(request);
		}

	}

}
