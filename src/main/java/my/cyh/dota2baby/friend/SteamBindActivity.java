/*
 * Links a Steam account to the current App.baby record. The fragment takes a 32-bit Steam id and
 * adds the fixed offset to get the 64-bit id. It then asks the Steam GetPlayerSummaries API for
 * that player. If a player comes back, httpPost writes the id to the remote updateBaby service,
 * saves App.baby locally through BabyMapper, and shows both avatars and names. The steams field
 * carries the looked-up players from httpGet to httpPost. Every failure path dismisses the loading
 * dialog and shows the input again, and failures after the id was set reload App.baby from local
 * storage.
 */
package my.cyh.dota2baby.friend;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.LoadingDialog;
import my.cyh.dota2baby.impl.ActionbarImpl;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.Steam;

public class SteamBindActivity extends ActionBarActivity implements
		ActionbarImpl {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_steam_bind);
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it itself, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public void onActionbar(String result) {
		// The fragment calls this through ActionbarImpl to retitle the action bar, for example
		// after a successful bind.
		getSupportActionBar().setTitle(result);
	}

	public static class PlaceholderFragment extends BaseFragment implements
			OnClickListener {

		ImageButton btnOk;
		EditText editSteamId;
		List<Steam> steams;
		LinearLayout view_result;
		TextView txtName, txtSteamName;
		ImageView imgIcon, imgSteamIcon;
		ActionbarImpl actionbarImpl;

		LoadingDialog dialog;

		public PlaceholderFragment() {
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The host activity must implement ActionbarImpl, otherwise this cast throws
			// ClassCastException when the fragment attaches.
			actionbarImpl = (ActionbarImpl) activity;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_steam_bind,
					container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			// Views are found through getView(), so this only works once onCreateView has returned
			// the inflated layout.
			editSteamId = (EditText) getView().findViewById(
					R.id.edit_steam_bind);
			btnOk = (ImageButton) getView().findViewById(R.id.btn_steam_bind);
			btnOk.setOnClickListener(this);

			view_result = (LinearLayout) getView().findViewById(
					R.id.view_steam_bind_result);
			imgIcon = (ImageView) getView().findViewById(
					R.id.img_steam_bind_baby_icon);
			imgSteamIcon = (ImageView) getView().findViewById(
					R.id.img_steam_bind_steam_icon);
			txtName = (TextView) getView().findViewById(
					R.id.txt_steam_bind_baby_name);
			txtSteamName = (TextView) getView().findViewById(
					R.id.txt_steam_bind_steam_name);
		}

		@Override
		public void init() {
			// One dialog instance is shown once and then dismissed on every path of both requests.
			dialog = new LoadingDialog();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_steam_bind:
				// Hiding the field and button stops the user from starting a second lookup while
				// one is in flight; each failure path makes them visible again.
				editSteamId.setVisibility(View.GONE);
				btnOk.setVisibility(View.GONE);
				httpGet();
				break;

			default:
				break;
			}
		}

		/**
		 * Steam接口
		 */
		public void httpGet() {
			String steam32 = editSteamId.getText().toString();

			// Empty input sends no request: the controls that onClick just hid are restored and
			// the field shakes.
			if (TextUtils.isEmpty(steam32)) {
				// 输入为空时恢复输入框和按钮
				editSteamId.setVisibility(View.VISIBLE);
				btnOk.setVisibility(View.VISIBLE);
				editSteamId.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.shake));
			} else {
				// 显示进度条
				dialog.show(getFragmentManager(), "loading");

				// 32位Steam ID转换为64位
				long steam64 = Long.parseLong(steam32) + 76561197960265728L;
				// Example: input 22202 gives steam64 76561197960287930, which is sent as the
				// steamids parameter.
				StringBuffer buffer = new StringBuffer();
				buffer.append("http://api.steampowered.com/ISteamUser/GetPlayerSummaries/v0002/?key="
						+ "YOUR_STEAM_API_KEY" + "&steamids=" + steam64);

				StringRequest request = new StringRequest(
						Request.Method.GET,
						buffer.toString(),
						new Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									JSONObject body = new JSONObject(response);
									JSONObject json = body
											.getJSONObject("response");
									steams = new Gson().fromJson(
											json.getString("players"),
											new TypeToken<List<Steam>>() {
											}.getType());
									// Only the first player is used later, so httpPost relies on
									// steams holding at least one entry.
									if (steams != null && steams.size() > 0) {
										httpPost();
									} else {
										dialog.dismiss();
										editSteamId.setVisibility(View.VISIBLE);
										btnOk.setVisibility(View.VISIBLE);
										Toast.makeText(getActivity(),
												"未查询到相关用户", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception ex) {
									// This catch covers malformed JSON or a missing response or
									// players key.
									dialog.dismiss();
									editSteamId.setVisibility(View.VISIBLE);
									btnOk.setVisibility(View.VISIBLE);
									ex.printStackTrace();
									Toast.makeText(getActivity(),
											ex.getMessage(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dialog.dismiss();
								editSteamId.setVisibility(View.VISIBLE);
								btnOk.setVisibility(View.VISIBLE);
								error.printStackTrace();
								Toast.makeText(getActivity(),
										error.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						});
				App.requestQueue.add(request);
			}
		}

		final void httpPost() {
			// Reverses the offset on the returned steamid, so 76561197960287930 becomes 22202. The
			// id is set on App.baby before the server answers, and every failure path below
			// restores the stored record with findBaby.
			long steam32 = Long.parseLong(steams.get(0).getSteamid()) - 76561197960265728L;
			// 更新baby steam_id
			App.baby.setSteam_id("" + steam32);

			StringRequest request = new StringRequest(StringRequest.Method.POST,
					"http://203.0.113.10:8080/service/services/Dota2baby/updateBaby?response=application/json",
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							// 获取返回结果
							Log.i("onResponse", response);
							// The dialog is dismissed before parsing, so the success path needs no
							// dismiss of its own.
							dialog.dismiss();

							// 解析字符串
							JSONObject body;
							try {
								body = new JSONObject(response);
								JSONObject returns = body
										.getJSONObject("return");
								// A status of 0 from the service marks the update as done; any
								// other value comes with a message that is shown to the user.
								if (returns.getInt("status") == 0) {
									// 更新成功
									int status = BabyMapper.getInstance()
											.insertBaby(getActivity(),
													App.baby);

									// The result card and new title appear only when the local
									// insert reports a positive count.
									if (status > 0) {
										Steam steam = steams.get(0);

										// 显示baby和steam信息
										ImageLoader.getInstance().displayImage(
												App.baby.getIcon(), imgIcon,
												App.defaultOptions);
										ImageLoader.getInstance()
												.displayImage(
														steam.getAvatarmedium(),
														imgSteamIcon,
														App.defaultOptions);

										txtName.setText(App.baby.getNick_name());
										txtSteamName.setText(steam
												.getPersonaname());

										view_result.setVisibility(View.VISIBLE);

										actionbarImpl.onActionbar("STEAM绑定成功！");
									}
								} else {
									// not bound: the stored steam id holds again
									App.baby = BabyMapper.getInstance().findBaby(getActivity());
									dialog.dismiss();
									editSteamId.setVisibility(View.VISIBLE);
									btnOk.setVisibility(View.VISIBLE);
									Toast.makeText(getActivity(),
											returns.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								App.baby = BabyMapper.getInstance().findBaby(getActivity());
								dialog.dismiss();
								editSteamId.setVisibility(View.VISIBLE);
								btnOk.setVisibility(View.VISIBLE);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							App.baby = BabyMapper.getInstance().findBaby(getActivity());
							dialog.dismiss();
							editSteamId.setVisibility(View.VISIBLE);
							btnOk.setVisibility(View.VISIBLE);
							error.printStackTrace();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("steam_id", App.baby.getSteam_id());
					params.put("account", App.baby.getAccount());
					return params;
				}
			};
			App.requestQueue.add(request);
		}
	}
}
