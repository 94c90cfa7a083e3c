/*
 * Shows a list of account bindings, labelled from a string array, of which only row 0 (Steam)
 * responds to taps. Tapping it opens SteamBindActivity when no steam id is set. Otherwise it
 * clears steam_id in App.baby and posts to updateBaby. Row 0 draws its icon and status from
 * App.baby at draw time, so the list is redrawn after the bind screen returns and after a saved
 * post. Any failed post reloads App.baby from the local store, which restores the cleared id.
 */
package my.cyh.dota2baby.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.LoadingDialog;
import my.cyh.dota2baby.mapper.BabyMapper;

public class SetupBindActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_bind);
		// The fragment is added only on first creation. After recreation the restored one is
		// reused.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	public static class PlaceholderFragment extends BaseListFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

		private SwipeRefreshLayout swipeLayout;
		Adapter adapter;
		LoadingDialog dialog;
		
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_common_list,container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			adapter = new Adapter();
			ListView listview = getListView();
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(this);
			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_common_list);
			swipeLayout.setOnRefreshListener(this);
			// All four colours are transparent, and onRefresh stops the indicator at once, so a
			// pull reloads nothing.
			swipeLayout.setColorScheme(android.R.color.transparent, android.R.color.transparent,android.R.color.transparent, android.R.color.transparent);
		}

		@Override
		public void init() {
			// Created here and used by httpPost for every unbind.
			dialog = new LoadingDialog();
		}
		
		@Override
		public void onRefresh() {
			swipeLayout.setRefreshing(false);
		}
		
		/**
		 * The caller has already changed App.baby, so this sends the new steam_id with the
		 * account.
		 */
		private void httpPost() {
			dialog.show(getFragmentManager(), "loading");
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
							// A saved result redraws row 0, which then shows the unbound icon.
							int count = BabyMapper.getInstance().insertBaby(getActivity(), App.baby);
							if(count > 0){
								adapter.notifyDataSetChanged();
							}
						}else{
							// the server keeps the binding: so does the account here
							App.baby = BabyMapper.getInstance().findBaby(getActivity());
							Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A parse failure also restores the stored profile, like an error status.
						App.baby = BabyMapper.getInstance().findBaby(getActivity());
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					dialog.dismiss();
					// App.baby returns to the stored state, which matches the row already on
					// screen, so no redraw is needed.
					App.baby = BabyMapper.getInstance().findBaby(getActivity());
					e.printStackTrace();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					// After an unbind this is the empty string set in onItemClick.
					map.put("steam_id", App.baby.getSteam_id());
					map.put("account", App.baby.getAccount());
					return map;
				}
			};
			App.requestQueue.add(request);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				// bind Steam when unbound, otherwise clear the binding on the server
				if(TextUtils.isEmpty(App.baby.getSteam_id())){
					// The result code is ignored. onActivityResult redraws row 0 from whatever
					// App.baby then holds.
					startActivityForResult(new Intent(getActivity(), SteamBindActivity.class), 0);
				}else{
					App.baby.setSteam_id("");		
					httpPost();
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		class Adapter extends BaseAdapter{
			
			/**
			 * Loaded when the adapter is built in initViews, which needs the fragment attached.
			 * The row count equals the array length.
			 */
			private String[] names = getActivity().getResources().getStringArray(R.array.setup_bind_nav);
			
			
			@Override
			public int getCount() {
				return names.length;
			}

			@Override
			public Object getItem(int position) {
				// Rows are drawn from names and App.baby by position, so no item object or id is
				// needed.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a fresh row, so row 0 always reflects the current steam id.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_setup_bind, null);
				ImageView icon = (ImageView) view.findViewById(R.id.img_item_setup_bind_icon);
				TextView title = (TextView) view.findViewById(R.id.txt_item_setup_bind_title);
				TextView status = (TextView) view.findViewById(R.id.txt_item_setup_bind_status);
				title.setText(names[position]);
				switch (position) {
				case 0:
					// An unbound account shows the normal icon and no status. Rows other than 0
					// keep the layout's defaults.
					if(TextUtils.isEmpty(App.baby.getSteam_id())){
						icon.setImageResource(R.drawable.ic_steam_normal);
					}else{
						icon.setImageResource(R.drawable.ic_steam_selected);
						status.setText(App.baby.getSteam_id());
					}
					break;
				default:
					break;
				}
				return view;
			}
			
		}
	}
}
