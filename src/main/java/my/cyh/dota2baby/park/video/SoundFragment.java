/*
 * Lists the sounds for the id and type given at creation, loading them first from SoundMapper's
 * local store and otherwise from a web service, one page at a time. Pull to refresh restarts at
 * page 0, and an idle scroll to the last row asks for the current page_index. Each successful
 * answer rebuilds or extends sounds, writes the whole list back through SoundMapper and redraws.
 * Tapping a row starts PlayerService with the full list as JSON and the tapped position.
 */
package my.cyh.dota2baby.park.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.mapper.SoundMapper;
import my.cyh.dota2baby.po.Sound;
import my.cyh.dota2baby.service.PlayerService;

import org.json.JSONObject;

public class SoundFragment extends BaseListFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, DialogImpl {

	public static SoundFragment newInstence(String id, String type) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("type", type);
		SoundFragment fragment = new SoundFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_common_list, container, false);
		return rootView;
	}

	private Adapter adapter;
	private SwipeRefreshLayout swipeLayout;
	private String id;
	private String type;
	private List<Sound> sounds;
	/**
	 * Index of the next server page, counting from 0; advanced only as the response handler
	 * decides.
	 */
	private int page_index;
	private StringRequest request;

	@Override
	public void initViews() {
		adapter = new Adapter();
		ListView listView = getListView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_common_list);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
	}

	@Override
	public void init() {
		id = getArguments().getString("id");
		type = getArguments().getString("type");
		// The local copy for this id and type; null means nothing is stored and a fetch is
		// started.
		sounds = SoundMapper.getInstance().findAll(getActivity(), id, type);
		if (sounds == null) {
			swipeLayout.setRefreshing(true);
			onRefresh();
		} else {
			// With a stored list page_index keeps its default 0, so the first scroll to the bottom
			// asks for page 0 and replaces the list.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDialog(String result) {
	}

	@Override
	public void onRefresh() {
		page_index = 0;
		httpGet();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			Log.i("onScrollStateChanged", view.getLastVisiblePosition() + ":" + (view.getCount() - 1));
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				httpGet();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** http get **/
	private void httpGet() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://203.0.113.10:8080/service/services/Dota2baby/");
		buffer.append("findSound?response=application/json");
		buffer.append("&id=");
		// Id and type are read from the arguments again, not from the fields.
		buffer.append(getArguments().getString("id"));
		buffer.append("&type=");
		buffer.append(getArguments().getString("type"));
		buffer.append("&page_index=");
		buffer.append(page_index);
		// a page still asked for is dropped, so a page is appended once
		if (request != null) {
			request.cancel();
		}
		request = new StringRequest(Request.Method.GET, buffer.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The spinner stops before parsing, whatever the outcome.
				swipeLayout.setRefreshing(false);
				try {
					JSONObject result = new JSONObject(response).getJSONObject("return");
					if (result.getInt("status") == 0) {
						String contents = result.getString("sounds");
						// the server sends an array for several sounds and a bare object for one
						if (contents.startsWith("[")) {
							if (page_index == 0) {
								sounds = App.gson.fromJson(contents, new TypeToken<List<Sound>>() {
								}.getType());
								// Only a first page of 20 or more advances the index. A shorter
								// one leaves it, so the next scroll asks for page 0 again and
								// replaces the list.
								if (sounds != null && sounds.size() >= 20) {
									page_index++;
								}
							} else {
								List<Sound> newsounds = App.gson.fromJson(contents, new TypeToken<List<Sound>>() {
								}.getType());
								// a later page is appended once, and the index moves on
								sounds.addAll(newsounds);
								page_index++;
							}
						} else {
							// A single object replaces the list on page 0 and is appended
							// otherwise, and then, as a later page, advances page_index.
							if (page_index == 0) {
								sounds = new ArrayList<Sound>();
								sounds.add(new Gson().fromJson(contents, Sound.class));
							} else {
								sounds.add(new Gson().fromJson(contents, Sound.class));
								page_index++;
							}
						}
						// The whole list is written back, not only the page just received.
						SoundMapper.getInstance().inserts(getActivity(), sounds);
						adapter.notifyDataSetChanged();
					} else {
						// A non-zero status logs the server's message and leaves the list
						// unchanged.
						Log.i("LBSCloudUtils", result.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				swipeLayout.setRefreshing(false);
				e.printStackTrace();
			}
		});
		App.requestQueue.add(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), PlayerService.class);
		// The playlist key is the type followed by the id: type "x" and id "5" give "x5".
		intent.putExtra("playlist", type + this.id);
		// The full list travels as JSON together with the tapped position.
		intent.putExtra("sounds", App.gson.toJson(sounds));
		intent.putExtra("position", position);
		getActivity().startService(intent);
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return sounds == null ? 0 : sounds.size();
		}

		@Override
		public Sound getItem(int position) {
			return sounds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call, showing the sound's name and nick name.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_sound, null);
			TextView name = (TextView) view.findViewById(R.id.txt_item_sound_name);
			TextView nick_name = (TextView) view.findViewById(R.id.txt_item_sound_nick_name);
			Sound sound = getItem(position);
			name.setText(sound.getName());
			nick_name.setText(sound.getNick_name());
			return view;
		}
	}
}
