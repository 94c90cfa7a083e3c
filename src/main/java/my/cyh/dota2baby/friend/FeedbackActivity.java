/*
 * Runs the feedback conversation screen: a list that starts with a fixed welcome message, followed
 * by the feedback the user has sent. Sent feedback is kept as a JSON list in shared preferences
 * under "chace_feedback". On creation the user is loaded from storage, and the screen goes to
 * StartActivity when there is none. Sending posts the text, account and app version to the server.
 * Only after a status 0 reply is the entry added to the list, saved again and shown.
 */
package my.cyh.dota2baby.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.main.StartActivity;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.Feedback;
import my.cyh.dota2baby.utils.SharedUtil;
import my.cyh.dota2baby.utils.VersionUtil;

import org.json.JSONObject;

public class FeedbackActivity extends ActionBarActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Null when nothing is cached yet. httpPost creates it on the first success, and the adapter
	 * counts null as empty.
	 */
	private List<Feedback> feedbacks;
	private Adapter adapter;
	private EditText editContent;
	private SwipeRefreshLayout swipeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Reloads the user from storage on every creation, overwriting App.baby; getParams and the
		// adapter read it later.
		App.baby = BabyMapper.getInstance().findBaby(this);
		if (App.baby == null) {
			startActivity(new Intent(this, StartActivity.class));
			finish();
		} else {
			initViews();
			init();
		}
	}

	public void initViews() {
		adapter = new Adapter();
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_feedback);
		swipeLayout.setOnRefreshListener(this);
		// All four progress colours are transparent, so the refresh spinner shows nothing.
		swipeLayout.setColorScheme(android.R.color.transparent,android.R.color.transparent,
				android.R.color.transparent,android.R.color.transparent);
		editContent = (EditText) findViewById(R.id.edit_feedback_content);
	}

	private void init() {
		// Gson returns null for a missing or empty cache string, which leaves feedbacks null.
		feedbacks = App.gson.fromJson(
				SharedUtil.getString(this, "chace_feedback"),
				new TypeToken<List<Feedback>>() {
				}.getType());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * httpPost captures the text before the field is cleared, so clearing does not change the
	 * queued request. An empty field sends nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback_send:
			httpPost();
			editContent.setText(null);
			break;
		}
	}

	private void httpPost() {
		final String content = editContent.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			StringRequest request = new StringRequest(Method.POST,
					"http://203.0.113.1:8080/service/services/Dota2baby/"
							+ "insertFeedback?response=application/json",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject result = new JSONObject(response)
										.getJSONObject("return");
								// On success the local entry is stamped with the device clock, and
								// the whole list is rewritten to preferences.
								if (result.getInt("status") == 0) {
									Feedback feedback = new Feedback();
									feedback.setContent(content);
									feedback.setPost_time(System
											.currentTimeMillis());
									if (feedbacks == null) {
										feedbacks = new ArrayList<Feedback>();
									}
									feedbacks.add(feedback);
									SharedUtil.putString(
											FeedbackActivity.this,
											"chace_feedback",
											App.gson.toJson(feedbacks));
									adapter.notifyDataSetChanged();
								} else {
									Log.e("Feedback",
											result.getString("message"));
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
					}) {
				// Volley sends these as form fields in the POST body.
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("account", App.baby.getAccount());
					params.put("content", content);
					params.put("version_name", VersionUtil.getVersionName());
					return params;
				}
			};
			App.requestQueue.add(request);
		}

	}

	/**
	 * Row 0 is the fixed welcome message; row n shows feedbacks entry n-1.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra row is kept for the welcome message: two saved entries give three rows,
			// and a null list still gives one.
			return feedbacks == null ? 1 : feedbacks.size() + 1;
		}

		@Override
		public Feedback getItem(int position) {
			// Takes a list index, not a row position; getView passes position - 1.
			return feedbacks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (position == 0) {
				view = getLayoutInflater().inflate(
						R.layout.item_list_chat_receive, null);
				ImageView icon = (ImageView) view
						.findViewById(R.id.img_item_chat_receive_icon);
				TextView nick_name = (TextView) view
						.findViewById(R.id.txt_item_chat_receive_nick_name);
				TextView time = (TextView) view
						.findViewById(R.id.txt_item_chat_receive_time);
				TextView txtContent = (TextView) view
						.findViewById(R.id.txt_item_chat_receive_content);
				ImageLoader.getInstance().displayImage(
						"drawable://" + R.drawable.ic_launcher, icon,
						App.roundOptions);
				time.setVisibility(View.GONE);
				nick_name.setText("刀塔宝宝");
				txtContent.setText("欢迎你使用刀塔宝宝，如果使用中有疑问，可以随时找我。\n（本消息为系统发送，若需接受其他消息，请在设置中开启消息提醒）");
			} else {
				view = getLayoutInflater().inflate(R.layout.item_list_feedback,
						null);
				ImageView send_icon = (ImageView) view
						.findViewById(R.id.img_item_feedback_send_icon);
				ImageView receive_icon = (ImageView) view
						.findViewById(R.id.img_item_feedback_receive_icon);
				TextView time = (TextView) view
						.findViewById(R.id.txt_item_feedback_send_time);
				TextView nick_name = (TextView) view
						.findViewById(R.id.txt_item_feedback_receive_nick_name);
				TextView txtContent = (TextView) view
						.findViewById(R.id.txt_item_feedback_send_content);
				Feedback feedback = getItem(position - 1);
				// Sent rows pair the user's icon with the app icon, and show the post time as
				// month-day hour:minute.
				ImageLoader.getInstance().displayImage(App.baby.getIcon(),
						send_icon, App.roundOptions);
				ImageLoader.getInstance().displayImage(
						"drawable://" + R.drawable.ic_launcher, receive_icon,
						App.roundOptions);
				time.setText(DateFormat.format("MM-dd HH:mm",
						feedback.getPost_time()));
				nick_name.setText("刀塔宝宝");
				txtContent.setText(feedback.getContent());
			}

			return view;
		}
	}

}
