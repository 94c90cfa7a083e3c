/*
 * Shows a live chat for one league game. Typed messages are serialized to JSON and pushed to a tag
 * built from the game id. Messages that arrive as "broad_push_onmessage" broadcasts are parsed,
 * kept only if they are lobby type 3, and appended to an in-memory list that backs the list view.
 * The receiver exists only if init finds a current user, and it is registered in onResume and
 * removed in onPause, so nothing is collected while the fragment is paused.
 */
package my.cyh.dota2baby.park.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.LeagueGame;
import my.cyh.dota2baby.po.Message;
import my.cyh.dota2baby.utils.push.BaiduPush;

public class LobbyChatFragment extends BaseListFragment implements View.OnClickListener {
	/**
	 * Created only in init; it stays null when no user is stored, and the resume and pause hooks
	 * both check for that.
	 */
	private MessageBroadcastReciver reciver;
	/**
	 * Created on the first received message and only ever appended to. Sending does not add to it,
	 * so a sent message appears only if it comes back as a broadcast.
	 */
	private List<Message> messages;
	private ListView listView;
	private Adapter adapter;
	private EditText editContent;
	/**
	 * Taken from the LeagueGame argument and used to build the push tag, e.g. 42 gives "lg42".
	 */
	private int league_game_id;

	public static LobbyChatFragment newInstance(Bundle bundle) {
		LobbyChatFragment fragment = new LobbyChatFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_lobby_chat, container, false);
		return rootView;
	}

	@Override
	public void initViews() {
		// Expects a LeagueGame serialized under "bean" in the bundle given to newInstance.
		LeagueGame leagueGame = (LeagueGame) getArguments().getSerializable("bean");
		league_game_id = leagueGame.getLeague_game_id();

		adapter = new Adapter();
		listView = getListView();
		listView.setAdapter(adapter);

		editContent = (EditText) getView().findViewById(R.id.edit_lobby_chat_content);
		getView().findViewById(R.id.btn_lobby_chat_send).setOnClickListener(this);
	}

	@Override
	public void init() {
		// Falls back to the stored user when App.baby is unset and caches it globally; without a
		// user the fragment gets no receiver.
		if (App.baby == null) {
			App.baby = BabyMapper.getInstance().findBaby(getActivity());
			if (App.baby == null)
				return;
		}

		reciver = new MessageBroadcastReciver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// no receiver when init found no stored user
		if (reciver != null)
			getActivity().registerReceiver(reciver, new IntentFilter("broad_push_onmessage"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Uses the same null check as onResume, so only a receiver that was created is
		// unregistered.
		if (reciver != null)
			getActivity().unregisterReceiver(reciver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lobby_chat_send:
			String content = editContent.getText().toString();
			// Empty input is ignored; text made only of whitespace still passes this check and is
			// sent.
			if (!TextUtils.isEmpty(content)) {
				Message newMessage = new Message();
				newMessage.setType(3);
				newMessage.setContent(content);
				newMessage.setPost_nick_name(App.baby.getNick_name());
				newMessage.setPost_time(System.currentTimeMillis());

				// Serializes with the shared Gson and sends to every subscriber of this game's
				// tag; type 3 set above is the value the receiver filters on.
				new BaiduPush().PushTagMessage(App.gson.toJson(newMessage), "lg" + league_game_id);

				// Clears the field, drops focus and hides the soft keyboard, but only after a
				// non-empty send.
				editContent.setText(null);
				editContent.clearFocus();
				((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						editContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows until the first broadcast creates the list.
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Message getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call without reusing convertView; each row shows only
			// the sender's nickname and the content.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_lobby_chat, null);

			Message message = getItem(position);
			((TextView) view.findViewById(R.id.txt_item_lobby_chat_nick_name)).setText(message.getPost_nick_name());
			((TextView) view.findViewById(R.id.txt_item_lobby_chat_content)).setText(message.getContent());
			return view;
		}
	}

	private class MessageBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The payload is a JSON string under the "message" extra, parsed with the same Gson
			// used for sending.
			Message message = App.gson.fromJson(intent.getStringExtra("message"), Message.class);
			// only lobby messages (type 3), no private ones
			if (message.getType() != 3)
				return;

			if (messages == null)
				messages = new ArrayList<Message>();
			messages.add(message);
			// A receiver registered this way runs on the main thread, so the adapter is refreshed
			// directly.
			adapter.notifyDataSetChanged();
		}
	}
}
