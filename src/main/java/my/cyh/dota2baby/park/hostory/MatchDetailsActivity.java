/*
 * Shows one match's details. The activity hosts a list fragment that downloads the match page for
 * the "id" extra and hands the raw response to DotaMaxTask for parsing. The JSON string that comes
 * back is turned into a MaxMatchDetail by Gson, the match id becomes the activity title through
 * ActionbarImpl, and the list redraws as a fixed 13-row layout: a summary, a header with five
 * players for the first team, then a header with five players for the second. Tapping a player row
 * opens PlayerDetailDialog. Pull-to-refresh repeats the download, and stopping the fragment
 * cancels the latest parse.
 */
package my.cyh.dota2baby.park.hostory;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.ActionbarImpl;
import my.cyh.dota2baby.impl.TaskImpl;
import my.cyh.dota2baby.po.MaxMatchDetail;
import my.cyh.dota2baby.po.MaxPlayer;
import my.cyh.dota2baby.utils.task.DotaMaxTask;

public class MatchDetailsActivity extends ActionBarActivity implements ActionbarImpl {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_details);
		// The fragment is added only on a fresh start. After re-creation the fragment manager
		// restores the existing one, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, PlaceholderFragment.newInstance(getIntent().getExtras())).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActionbar(String result) {
		// The title is parsed as HTML, so markup or entities in the match id are rendered rather
		// than shown as typed.
		getSupportActionBar().setTitle(Html.fromHtml(result));
	}

	public static class PlaceholderFragment extends BaseListFragment implements OnItemClickListener,OnRefreshListener,TaskImpl{
		
		/**
		 * The activity's intent extras become the arguments. httpGet reads the "id" string from
		 * them, so the extras must carry it.
		 */
		public static PlaceholderFragment newInstance(Bundle bundle) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			fragment.setArguments(bundle);
			return fragment;
		}
		
		private ActionbarImpl actionbarImpl;
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			actionbarImpl = (ActionbarImpl) activity;
		}
		
		private Adapter adapter;
		SwipeRefreshLayout swipeLayout;
		/**
		 * Stays null until the first successful parse. While it is null the adapter reports zero
		 * rows, which keeps getView and onItemClick from reading it.
		 */
		private MaxMatchDetail detail;
		/**
		 * Only the most recent task is kept, so onStop cancels that one alone.
		 */
		DotaMaxTask task;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_match_details, container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			adapter = new Adapter();
			ListView listView = getListView();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_match_details);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		}

		@Override
		public void init() {
			// Needs swipeLayout, so initViews must run before init. The spinner is switched on by
			// hand because calling setRefreshing does not call onRefresh.
			swipeLayout.setRefreshing(true);
			onRefresh();
		}

		@Override
		public void onRefresh() {
			httpGet();
		}
		
		private void httpGet() {
			StringBuffer buffer = new StringBuffer();
			// Builds the request address from the "id" argument. If that argument is absent,
			// string concatenation appends the text "null".
			buffer.append("http://dotamax.com/match/detail/" + getArguments().getString("id"));
			
			StringRequest request = new StringRequest(Method.GET, buffer.toString(), new Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						// Parsing runs in DotaMaxTask under the "match_detail" tag, and its result
						// returns through onTaskResult, which stops the spinner. The spinner is
						// stopped here only if creating or starting the task throws.
						task = new DotaMaxTask(PlaceholderFragment.this);
						task.execute("match_detail", response);
					} catch(Exception e) {
						swipeLayout.setRefreshing(false);
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network or HTTP error the spinner stops and any earlier detail stays on
					// screen.
					swipeLayout.setRefreshing(false);
					error.printStackTrace();
				}
			});
			// Volley delivers both listeners on the main thread, so they can touch views directly.
			App.requestQueue.add(request);
		}

		@Override
		public void onTaskResult(String result) {
			swipeLayout.setRefreshing(false);
			// An empty result, or JSON that Gson maps to null, leaves the previous detail and rows
			// unchanged.
			if (!TextUtils.isEmpty(result)) {
				detail = App.gson.fromJson(result, MaxMatchDetail.class);
				if (detail != null) {
					actionbarImpl.onActionbar(detail.getMatch_id());
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		@Override
		public void onStop() {
			super.onStop();
			if (task != null) {
				task.cancel(true);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows 2 to 6 map to first-team index position-2, and rows 8 to 12 map to second-team
			// index position-8. For example, position 4 opens radiant player 2 and position 10
			// opens dire player 2. Rows 0, 1 and 7 are the summary and headers and do nothing.
			// Each team's player and build lists need at least five entries.
			if (position > 1 && position <= 6) {
				PlayerDetailDialog detailDialog = PlayerDetailDialog.newInstance(detail.getRadiant_players().get(position-2), detail.getRadiant_builds().get(position-2));
				detailDialog.show(getFragmentManager(), "detail");
			} else if (position > 7) {
				PlayerDetailDialog detailDialog = PlayerDetailDialog.newInstance(detail.getDire_players().get(position-8), detail.getDire_builds().get(position-8));
				detailDialog.show(getFragmentManager(), "detail");
			}
		}
		
		private class Adapter extends BaseAdapter {
			@Override
			public int getCount() {
				// Counts 1 summary + 1 header + 5 players + 1 header + 5 players = 13 rows, or 0
				// before any data arrives.
				return detail == null ? 0 : 13;
			}

			@Override
			public MaxMatchDetail getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored and every row is inflated fresh, so row layouts never get
				// mixed and the styling set below needs no reset.
				View view;
				if (position == 0) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_hostory_match_detail, null);
					
					TextView winner = (TextView) view.findViewById(R.id.txt_item_hostory_match_detail_winner);
					TextView data = (TextView) view.findViewById(R.id.txt_item_hostory_match_detail_data);
					
					String winnerStr = detail.getWinner();
					// The winner text turns green when it contains the label used for the
					// first-team header at row 1, and red otherwise.
					if (winnerStr.contains("天辉")) {
						winner.setTextColor(getResources().getColor(R.color.v3p5_event_green));
					} else {
						winner.setTextColor(getResources().getColor(R.color.red));
					}
					winner.setText(winnerStr);
					
					data.setText(detail.getStart_time() + "/" + detail.getDuration() + "/" + detail.getRegion() + "/" + detail.getSkill() + "/" + detail.getMode());
				} else if (position > 0 && position <= 1) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_hostory_match_nav, null);
					
					TextView nav = (TextView) view.findViewById(R.id.txt_item_hostory_match_detail_nav);
					nav.setText("天辉");
					nav.setTextColor(getResources().getColor(R.color.v3p5_event_green));
				} else if (position > 1 && position <= 6) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_hostory_match_player, null);
					
					ImageView hero_icon = (ImageView) view.findViewById(R.id.img_item_hostory_match_detail_hero_icon);
					TextView nick_name = (TextView) view.findViewById(R.id.txt_item_hostory_match_detail_nick_name);
					TextView hero_level = (TextView) view.findViewById(R.id.txt_item_hostory_match_detail_hero_level);
					TextView kda = (TextView) view.findViewById(R.id.txt_item_hostory_match_detail_hero_kda);
					
					MaxPlayer player = detail.getRadiant_players().get(position -2);
					
					ImageLoader.getInstance().displayImage(player.getHero_icon(), hero_icon, App.defaultOptions);
					// Bold blue marks the app user's own player. Both Steam ids must be non-empty
					// and equal, so a missing id on either side never highlights the row.
					if (!TextUtils.isEmpty(player.getSteam_id()) && !TextUtils.isEmpty(App.baby.getSteam_id()) && player.getSteam_id().equals(App.baby.getSteam_id())) {
						nick_name.getPaint().setFakeBoldText(true);
						nick_name.setTextColor(getResources().getColor(R.color.v3p5_blue));
					}
					nick_name.setText(player.getNick_name());
					hero_level.setText("等级" + player.getHero_level() + "级");
					kda.setText(player.getK_d_a());
				} else if (position > 6 && position <= 7) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_hostory_match_nav, null);
					
					TextView nav = (TextView) view.findViewById(R.id.txt_item_hostory_match_detail_nav);
					nav.setText("夜宴");
					nav.setTextColor(getResources().getColor(R.color.v3p5_event_red));
				} else {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_hostory_match_player, null);
					
					ImageView hero_icon = (ImageView) view.findViewById(R.id.img_item_hostory_match_detail_hero_icon);
					TextView nick_name = (TextView) view.findViewById(R.id.txt_item_hostory_match_detail_nick_name);
					TextView hero_level = (TextView) view.findViewById(R.id.txt_item_hostory_match_detail_hero_level);
					TextView kda = (TextView) view.findViewById(R.id.txt_item_hostory_match_detail_hero_kda);
					
					// Reached for positions 8 to 12, since getCount stops at 13, so index
					// position-8 runs from 0 to 4.
					MaxPlayer player = detail.getDire_players().get(position -8);
					
					ImageLoader.getInstance().displayImage(player.getHero_icon(), hero_icon, App.defaultOptions);
					if (!TextUtils.isEmpty(player.getSteam_id()) && !TextUtils.isEmpty(App.baby.getSteam_id()) && player.getSteam_id().equals(App.baby.getSteam_id())) {
						nick_name.getPaint().setFakeBoldText(true);
						nick_name.setTextColor(getResources().getColor(R.color.v3p5_blue));
					}
					nick_name.setText(player.getNick_name());
					hero_level.setText("等级" + player.getHero_level() + "级");
					kda.setText(player.getK_d_a());
				}
				return view;
			}
		}
	}
}
