/*
 * Shows a user's profile: the activity reads the profile passed under the "bean" extra, makes sure
 * a logged-in user is in App.baby, and hosts a fragment that draws the profile and then reloads it
 * from the server. The menu depends on whether the profile is the logged-in user's own and whether
 * it has a push id. Send and edit choices go to the fragment through ActionbarImpl. The fragment
 * reports the nickname back through FragmentImpl.onFragment, and the activity uses it as the
 * action bar title. Buttons in the fragment open other screens keyed by the profile's account or
 * Steam id.
 */
package my.cyh.dota2baby.friend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommonImageActivity;
import my.cyh.dota2baby.impl.ActionbarImpl;
import my.cyh.dota2baby.impl.FragmentImpl;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.message.chat.ChatActivity;
import my.cyh.dota2baby.message.replies.ForumRepliesActivity;
import my.cyh.dota2baby.park.econitem.InventoryActivity;
import my.cyh.dota2baby.park.guide.GuideActivity;
import my.cyh.dota2baby.park.hostory.HostoryActivity;
import my.cyh.dota2baby.po.Hero;
import my.cyh.dota2baby.po.SmipleBaby;
import my.cyh.dota2baby.widget.PullScrollView;

public class BabyInformationActivity extends ActionBarActivity implements
		FragmentImpl {

	/**
	 * Profile being shown, read from the intent in onCreate. onCreate finishes the activity when
	 * it is missing, so the menu methods can rely on it being set.
	 */
	private SmipleBaby smipleBaby;
	/**
	 * True when the shown profile has the same account as App.baby; it picks the edit menu instead
	 * of the send menu.
	 */
	private boolean isMe;
	/**
	 * Target for menu actions: the newly built fragment on first creation, or the one the fragment
	 * manager restored after recreation.
	 */
	private ActionbarImpl actionbarImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_information);

		// A logged-in user is needed for the account comparison below. When none is in memory it
		// is loaded from local storage, and the screen closes if there is still none.
		if (App.baby == null) {
			App.baby = BabyMapper.getInstance().findBaby(this);
			if (App.baby == null) {
				finish();
				return;
			}
		}

		smipleBaby = (SmipleBaby) getIntent().getSerializableExtra("bean");

		if (smipleBaby == null) {
			finish();
			return;
		}

		if (smipleBaby.getAccount().equals(App.baby.getAccount())) {
			isMe = true;
		} else {
			isMe = false;
		}

		// The fragment gets the whole extras bundle as its arguments, so it reads the same "bean"
		// profile.
		PlaceholderFragment fragment = PlaceholderFragment
				.newInstance(getIntent().getExtras());
		actionbarImpl = fragment;
		// The fragment is added only on first creation. On recreation the fragment manager
		// restores the fragment it saved, and the actions go to that one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment).commit();
		} else {
			actionbarImpl = (ActionbarImpl) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	/**
	 * The user's own profile gets the edit menu. For another profile, no push id gives the empty
	 * menu, plus the send menu for the fixed feedback account; a profile with a push id gets the
	 * send menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isMe) {
			getMenuInflater().inflate(R.menu.common_only_edit, menu);
		} else {
			if (TextUtils.isEmpty(smipleBaby.getPush_userid())) {
				if (smipleBaby.getAccount().equals("dota2baby")) {
					// 用户反馈
					getMenuInflater().inflate(R.menu.common_only_send, menu);
				}
				getMenuInflater().inflate(R.menu.common_void, menu);
			} else {
				getMenuInflater().inflate(R.menu.common_only_send, menu);
			}
		}
		return true;
	}

	/**
	 * Send on the fixed feedback account opens FeedbackActivity instead of a chat. Other sends,
	 * and every edit, go to the fragment's onActionbar.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_send:
			if (smipleBaby.getAccount().equals("dota2baby")) {
				startActivity(new Intent(this, FeedbackActivity.class));
			} else {
				// 私信
				actionbarImpl.onActionbar("send");
			}
			break;
		case R.id.action_edit:
			actionbarImpl.onActionbar("edit");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called from the fragment's refresh with the nickname, so the title follows each refresh,
	 * including the one after the server reply.
	 */
	@Override
	public void onFragment(String result) {
		getSupportActionBar().setTitle(result);
	}

	/**
	 * Draws a SmipleBaby into the profile layout and turns taps and menu actions into other
	 * activities. It first paints the profile from its arguments, then repaints it with the
	 * server's copy.
	 */
	public static class PlaceholderFragment extends BaseFragment implements
			ActionbarImpl, View.OnClickListener {

		/**
		 * Starts as the "bean" argument and is replaced by the server's version when findBaby
		 * succeeds.
		 */
		SmipleBaby smipleBaby;
		private ImageView imgIcon, imgSex, imgSteam, imgAdmin, imgVip,
				imgGuide, imgHost, imgTeam, headView;
		private TextView txtAccount, txtCreateTime, txtSignature;
		private PullScrollView pullScrollView;

		/**
		 * Host activity, used to push the nickname to the action bar title.
		 */
		private FragmentImpl communicate;
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The host must implement FragmentImpl, or this cast throws ClassCastException.
			communicate = (FragmentImpl) activity;
		}

		public static PlaceholderFragment newInstance(Bundle bundle) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_baby_information, container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			smipleBaby = (SmipleBaby) getArguments().getSerializable("bean");

			headView = (ImageView) getView().findViewById(
					R.id.img_baby_info_head);
			pullScrollView = (PullScrollView) getView().findViewById(
					R.id.scroll_baby_info);
			pullScrollView.init(headView);

			imgSex = (ImageView) getView().findViewById(R.id.img_baby_info_sex);
			imgSteam = (ImageView) getView().findViewById(
					R.id.img_baby_info_steam);
			imgAdmin = (ImageView) getView().findViewById(
					R.id.img_baby_info_admin);
			imgVip = (ImageView) getView().findViewById(R.id.img_baby_info_vip);
			imgGuide = (ImageView) getView().findViewById(
					R.id.img_baby_info_guide);
			imgHost = (ImageView) getView().findViewById(
					R.id.img_baby_info_host);
			imgTeam = (ImageView) getView().findViewById(
					R.id.img_baby_info_team);
			imgIcon = (ImageView) getView().findViewById(
					R.id.img_baby_info_icon);
			txtAccount = (TextView) getView().findViewById(
					R.id.txt_baby_info_account);
			txtCreateTime = (TextView) getView().findViewById(
					R.id.txt_baby_info_create_time);
			txtSignature = (TextView) getView().findViewById(
					R.id.txt_baby_info_signature);
			// One listener handles the avatar and the four buttons, and onClick tells them apart
			// by view id.
			imgIcon.setOnClickListener(this);
			getView().findViewById(R.id.btn_baby_info_guide)
					.setOnClickListener(this);
			getView().findViewById(R.id.btn_baby_info_forum)
					.setOnClickListener(this);
			getView().findViewById(R.id.btn_baby_info_hostory)
					.setOnClickListener(this);
			getView().findViewById(R.id.btn_baby_info_inventory)
					.setOnClickListener(this);
		}

		@Override
		public void init() {
			// Paints the argument copy at once, so the screen is filled while the request is in
			// flight; httpGet calls refresh again with the server copy. refresh uses the views
			// found in initViews, so those must be looked up first.
			refresh();
			httpGet();
		}

		/**
		 * 网络获取
		 */
		private void httpGet() {
			// The account is URI-encoded so characters such as spaces or & do not break the query
			// string.
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://203.0.113.1:8080/service/services/Dota2baby/");
			buffer.append("findBaby?response=application/json");
			buffer.append("&account=");
			buffer.append(Uri.encode(smipleBaby.getAccount()));
			StringRequest request = new StringRequest(Method.GET,
					buffer.toString(), new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								// Expects an object under "return" with an int "status". Only
								// status 0 is used: its "babies" value is parsed by Gson into the
								// new profile. Any other status, a parse error or a network error
								// leaves the argument copy on screen.
								JSONObject result = new JSONObject(response)
										.getJSONObject("return");
								if (result.getInt("status") == 0) {
									smipleBaby = App.gson.fromJson(
											result.getString("babies"),
											SmipleBaby.class);
									refresh();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					});
			App.requestQueue.add(request);
		}

		/**
		 * 刷新布局
		 */
		final void refresh() {
			ImageLoader.getInstance().displayImage(smipleBaby.getIcon(),
					imgIcon, App.roundOptions);
			// The male icon is set only when sex is present and is not the literal "famale";
			// otherwise the layout's default image stays.
			if (!TextUtils.isEmpty(smipleBaby.getSex())
					&& !smipleBaby.getSex().equals("famale")) {
				imgSex.setBackgroundResource(R.drawable.ic_userinfo_icon_male);
			}
			if (!TextUtils.isEmpty(smipleBaby.getSteam_id())) {
				imgSteam.setVisibility(View.VISIBLE);
			}
			if (smipleBaby.getAdmin() != 0) {
				imgAdmin.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(smipleBaby.getHonorary_member())) {
				imgVip.setVisibility(View.VISIBLE);
			}
			if (smipleBaby.getGuide() != 0) {
				// Badge images are found by name: guide 3 looks up drawable ic_guide_3.
				// getIdentifier returns 0 when no such drawable exists, and the badge is then
				// shown with its layout image.
				String icon = "my.cyh.dota2baby:drawable/ic_guide_"
						+ smipleBaby.getGuide();
				int resId = getResources().getIdentifier(icon, null, null);
				if (resId > 0) {
					imgGuide.setImageResource(resId);
				}
				imgGuide.setVisibility(View.VISIBLE);
			}
			if (smipleBaby.getHost() != 0) {
				// Same name lookup as the guide badge, with the ic_host_ prefix.
				String icon = "my.cyh.dota2baby:drawable/ic_host_"
						+ smipleBaby.getHost();
				int resId = getResources().getIdentifier(icon, null, null);
				if (resId > 0) {
					imgHost.setImageResource(resId);
				}
				imgHost.setVisibility(View.VISIBLE);
			}
			if (smipleBaby.getTeam() != 0) {
				// Same name lookup, with the bg_honor_team_ prefix.
				String icon = "my.cyh.dota2baby:drawable/bg_honor_team_"
						+ smipleBaby.getTeam();
				int resId = getResources().getIdentifier(icon, null, null);
				if (resId > 0) {
					imgTeam.setImageResource(resId);
				}
				imgTeam.setVisibility(View.VISIBLE);
			}
			txtAccount.setText(smipleBaby.getAccount());
			txtCreateTime.setText(smipleBaby.getCreate_time());
			txtSignature.setText(smipleBaby.getSignature());
			communicate.onFragment(smipleBaby.getNick_name());
		}

		/**
		 * Any value other than "send" opens the profile editor; the activity passes "edit".
		 */
		@Override
		public void onActionbar(String result) {
			if (result.equals("send")) {
				startActivity(new Intent(getActivity(), ChatActivity.class)
						.putExtra("bean", smipleBaby));
			} else {
				startActivity(new Intent(getActivity(),
						SetupBabyInfoActivity.class));
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_baby_info_icon:
				startActivity(new Intent(getActivity(),
						CommonImageActivity.class).putExtra("url",
						smipleBaby.getIcon()));
				break;
			case R.id.btn_baby_info_guide:
				// GuideActivity gets the account, plus a fresh empty Hero as its bean.
				startActivity(new Intent(getActivity(), GuideActivity.class)
						.putExtra("account", smipleBaby.getAccount()).putExtra(
								"bean", new Hero()));
				break;
			case R.id.btn_baby_info_forum:
				startActivity(new Intent(getActivity(),
						ForumRepliesActivity.class).putExtra("account",
						smipleBaby.getAccount()).putExtra("type", 1));
				break;
			case R.id.btn_baby_info_hostory:
				// Both Steam screens get steam_id as stored. It can be empty, which is also the
				// case where the Steam icon stays hidden.
				startActivity(new Intent(getActivity(), HostoryActivity.class)
						.putExtra("steam_id", smipleBaby.getSteam_id()));
				break;
			case R.id.btn_baby_info_inventory:
				startActivity(new Intent(getActivity(),
						InventoryActivity.class).putExtra("steam_id",
						smipleBaby.getSteam_id()));
				break;
			}
		}

	}

}
