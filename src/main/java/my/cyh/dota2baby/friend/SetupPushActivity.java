/*
 * Lets the user pick open, silent or closed push notifications, saved under "setup_push" in
 * SharedUtil as 1, 0 or -1. Choosing open or silent starts the push service and shows a loading
 * dialog. The outcome arrives as a "broad_push_bind" broadcast, which the fragment only receives
 * while it is resumed. On success the chosen mode is saved and the broadcast's user id is sent
 * with the account to updateBaby. A zero status stores the id on App.baby, saves it through
 * BabyMapper and finishes with RESULT_OK.
 */
package my.cyh.dota2baby.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.android.pushservice.PushManager;

import org.json.JSONObject;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.LoadingDialog;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.push.PushRestApi;

public class SetupPushActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_push);
		// Only added on a fresh start; after recreation the fragment manager restores the existing
		// fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	public static class PlaceholderFragment extends Fragment implements
			RadioGroup.OnCheckedChangeListener {

		LoadingDialog dialog;

		private RadioGroup radioGroup;

		/**
		 * Created in initViews, which runs from onActivityCreated, so it exists before onResume
		 * registers it.
		 */
		private BindBroadcastReciver reciver;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_setup_push,
					container, false);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			initViews();
		}

		private void initViews() {
			dialog = new LoadingDialog();
			radioGroup = (RadioGroup) getView().findViewById(
					R.id.radioGroup_setup_push);
			// Restores the saved mode. Any value other than -1, 0 or 1 leaves no button checked.
			// The listener is attached only afterwards, so this restore does not trigger
			// onCheckedChanged.
			switch (SharedUtil.getInt(getActivity(), "setup_push")) {
			case -1:
				radioGroup.check(R.id.radio_setup_push_close);
				break;
			case 0:
				radioGroup.check(R.id.radio_setup_push_silent);
				break;
			case 1:
				radioGroup.check(R.id.radio_setup_push_open);
				break;
			}
			radioGroup.setOnCheckedChangeListener(this);
			reciver = new BindBroadcastReciver();
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Open and silent start the same binding. Which mode gets saved is decided later, in
			// onReceive, by reading the button checked at that moment. Close writes -1 at once,
			// with no dialog and no server call.
			switch (checkedId) {
			case R.id.radio_setup_push_open:
				PushManager.startWork(App.context, 0, PushRestApi.mApiKey);
				dialog.show(getFragmentManager(), "loading");
				break;
			case R.id.radio_setup_push_silent:
				PushManager.startWork(App.context, 0, PushRestApi.mApiKey);
				dialog.show(getFragmentManager(), "loading");
				break;
			case R.id.radio_setup_push_close:
				SharedUtil.putInt(getActivity(), "setup_push", -1);
				break;
			}
		}

		private void httpUpdateBaby(final String push_userid) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
			buffer.append("updateBaby?response=application/json");
			// Uri.encode escapes both values so they can go into the GET query string.
			buffer.append("&push_userid=").append(Uri.encode(push_userid));
			buffer.append("&account=").append(Uri.encode(App.baby.getAccount()));
			StringRequest request = new StringRequest(Request.Method.GET,
					buffer.toString(), new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dialog.dismiss();
							try {
								int status = new JSONObject(response)
										.getJSONObject("return").getInt(
												"status");
								// A non-zero status only closes the dialog, with no message and
								// nothing saved.
								if (status == 0) {
									App.baby.setPush_userid(push_userid);
									// The activity returns RESULT_OK and finishes only if the
									// local save reports at least one row.
									int rows = BabyMapper.getInstance()
											.insertBaby(getActivity(),
													App.baby);
									if (rows > 0) {
										getActivity().setResult(RESULT_OK);
										getActivity().finish();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.dismiss();
							error.printStackTrace();
						}
					});
			App.requestQueue.add(request);
		}

		@Override
		public void onResume() {
			super.onResume();
			// Registered here and unregistered in onPause, so a bind result arriving while paused
			// is not delivered to this fragment.
			getActivity().registerReceiver(reciver,
					new IntentFilter("broad_push_bind"));
		}

		@Override
		public void onPause() {
			super.onPause();
			getActivity().unregisterReceiver(reciver);
		}

		private class BindBroadcastReciver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// On "fail" the dialog closes, no mode is saved, and the radio button stays as the
				// user left it.
				if (intent.getStringExtra("result").equals("fail")) {
					dialog.dismiss();
					return;
				}
				// Binding succeeded: remember the chosen mode and upload the push user id
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.radio_setup_push_open:
					SharedUtil.putInt(getActivity(), "setup_push", 1);
					break;
				case R.id.radio_setup_push_silent:
					SharedUtil.putInt(getActivity(), "setup_push", 0);
					break;
				}
				// The user id carried by the broadcast is the value uploaded and later stored on
				// App.baby.
				httpUpdateBaby(intent.getStringExtra("userid"));
			}
		}

	}

}
