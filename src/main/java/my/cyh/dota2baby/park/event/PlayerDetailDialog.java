/*
 * Displays one scoreboard player in a dialog with no title. The header shows the nickname, and a
 * ViewPager holds a single ItemsFragment page that receives the same arguments bundle.
 * ItemsFragment reads the SteamScorePlayer under "player", loads the hero portrait, builds an HTML
 * stat block and fills a grid with the six item slots resolved through ItemMapper. The pager takes
 * its pages from the fragments list through a child fragment manager, so the page lives inside the
 * dialog's own fragment.
 */
package my.cyh.dota2baby.park.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.mapper.ItemMapper;
import my.cyh.dota2baby.po.Item;
import my.cyh.dota2baby.po.SteamScorePlayer;

public class PlayerDetailDialog extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * Filled once in onCreateView and read by PagerAdapter; getCount treats null as zero pages.
	 */
	private List<Fragment> fragments;
	private ViewPager viewPager;

	public static PlayerDetailDialog newInstance(SteamScorePlayer player) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("player", player);

		PlayerDetailDialog dialog = new PlayerDetailDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature is dropped only when the fragment is shown as a dialog. It has to be
		// requested before the window content is set, which is why this runs before inflating.
		if (getDialog() != null)
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View root = inflater.inflate(R.layout.fragment_dialog_player_detail, container, false);

		root.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		ImageView view = (ImageView) root.findViewById(R.id.img_dialog_player_avatar);
		TextView nick_name = (TextView) root.findViewById(R.id.txt_dialog_player_nick_name);
		// The page selector is hidden because only one page is added below.
		root.findViewById(R.id.radioGroup_dialog_player).setVisibility(View.GONE);

		viewPager = (ViewPager) root.findViewById(R.id.pager_dialog_player);

		SteamScorePlayer player = (SteamScorePlayer) getArguments().getSerializable("player");
		if (player == null)
			dismiss();
		nick_name.setText(player.getNick_name());

		fragments = new ArrayList<Fragment>();
		// Passes the whole arguments bundle, so the page finds the player under the same "player"
		// key.
		fragments.add(ItemsFragment.newInstance(getArguments()));

		viewPager.setAdapter(new PagerAdapter());

		return root;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_dialog_cancel:
			dismiss();
			break;
		}
	}

	/**
	 * Static so the framework can recreate it from its class; it depends only on its arguments
	 * bundle.
	 */
	public static class ItemsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
		private SwipeRefreshLayout swipeLayout;

		public static ItemsFragment newInstance(Bundle bundle) {
			ItemsFragment fragment = new ItemsFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_dialog_player_items, container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			ImageView icon = (ImageView) getView().findViewById(R.id.img_dialog_player_items);
			TextView data = (TextView) getView().findViewById(R.id.txt_dialog_player_items);
			GridView gridView = (GridView) getView().findViewById(R.id.grid_dialog_player_items);

			swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_dialog_player_items);
			swipeLayout.setOnRefreshListener(this);
			// All four refresh colours are transparent, and onRefresh stops the spinner at once,
			// so a pull gesture shows nothing.
			swipeLayout.setColorScheme(android.R.color.transparent, android.R.color.transparent, android.R.color.transparent,
					android.R.color.transparent);

			SteamScorePlayer player = (SteamScorePlayer) getArguments().getSerializable("player");
			if (player != null) {
				// Always passes six slots in order, item0 to item5, so the grid always has six
				// cells.
				gridView.setAdapter(new Adapter(player.getItem0(), player.getItem1(), player.getItem2(), player.getItem3(),
						player.getItem4(), player.getItem5()));

				// The hero's internal name loses its "npc_dota_hero_" prefix and gets "_vert.jpg"
				// appended, e.g. "npc_dota_hero_axe" becomes "axe_vert.jpg".
				ImageLoader.getInstance().displayImage(
						"http://www.dota2.com.cn/images/heroes/" + player.getHero_name().replace("npc_dota_hero_", "") + "_vert.jpg",
						icon, App.defaultOptions);

				int kills = player.getKills();
				int death = player.getDeath();
				int assists = player.getAssists();

				StringBuilder builder = new StringBuilder();
				// Each stat is a label followed by a value wrapped in a grey font tag, with br
				// tags between stats, for Html.fromHtml to render.
				builder.append("等级\t<font color='#a29e95'>");
				builder.append(player.getLevel());
				builder.append("</font>\t级");

				builder.append("<br>KDA\t<font color='#a29e95'>");
				// The ratio uses integer division and treats zero deaths as one. Kills 5, deaths 3
				// and assists 7 give (4)5/3/7. Kills 2, deaths 0 and assists 1 give (3)2/0/1.
				// Kills 4, deaths 2 and assists 1 give 2, with the fraction dropped.
				builder.append("(").append((kills + assists) / (death == 0 ? 1 : death)).append(")");
				builder.append(kills).append("/").append(death).append("/").append(assists);
				builder.append("</font>");

				builder.append("<br>正/反补\t<font color='#a29e95'>");
				builder.append(player.getLast_hits()).append("/").append(player.getDenies());
				builder.append("</font>");

				builder.append("<br>总资产\t<font color='#a29e95'>");
				builder.append(player.getNet_worth());
				builder.append("</font>");

				builder.append("<br>经验/分钟\t<font color='#a29e95'>");
				builder.append(player.getXp_per_min());
				builder.append("</font>");
				builder.append("<br>金钱/分钟\t<font color='#a29e95'>");
				builder.append(player.getGold_per_min());
				// The hr tag separates the economy stats from the ultimate and respawn lines.
				builder.append("</font><hr/>");
				builder.append("<br>大招状态\t<font color='#a29e95'>");
				// An ultimate state of 0 maps to the first label; any other value maps to the
				// second.
				builder.append(player.getUltimate_state() == 0 ? "准备完毕" : "准备中");
				builder.append("</font>");

				builder.append("<br>大招冷却\t<font color='#a29e95'>");
				builder.append(player.getUltimate_cooldown());
				builder.append("</font>\t秒");

				builder.append("<br>重生时间\t<font color='#a29e95'>");
				// A respawn timer of 0 prints a text label in place of the number, and the seconds
				// unit is still appended after it.
				builder.append(player.getRespawn_timer() == 0 ? "未死亡" : player.getRespawn_timer());
				builder.append("</font>\t秒");

				data.setText(Html.fromHtml(builder.toString()));
			}
		}

		@Override
		public void init() {

		}

		@Override
		public void onRefresh() {
			// Nothing is reloaded, because the data comes only from the arguments.
			swipeLayout.setRefreshing(false);
		}

		private class Adapter extends BaseAdapter {
			/**
			 * Holds one entry per slot, possibly null when ItemMapper.find returns null; null
			 * entries keep their position in the grid.
			 */
			private List<Item> items = new ArrayList<Item>();

			public Adapter(int item0, int item1, int item2, int item3, int item4, int item5) {
				// Each lookup calls getActivity, so the adapter has to be built while the fragment
				// is attached.
				items.add(ItemMapper.getInstance().find(getActivity(), item0));
				items.add(ItemMapper.getInstance().find(getActivity(), item1));
				items.add(ItemMapper.getInstance().find(getActivity(), item2));
				items.add(ItemMapper.getInstance().find(getActivity(), item3));
				items.add(ItemMapper.getInstance().find(getActivity(), item4));
				items.add(ItemMapper.getInstance().find(getActivity(), item5));
			}

			@Override
			public int getCount() {
				return items == null ? 0 : items.size();
			}

			@Override
			public Item getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new cell is inflated for every position; convertView is not reused.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_grid_items_s, null);

				ImageView icon = (ImageView) view.findViewById(R.id.img_item_items_icon);

				Item item = getItem(position);
				// A null slot leaves the icon blank. Otherwise the "item_" prefix is stripped and
				// "_lg.png" appended, e.g. "item_blink" becomes "blink_lg.png".
				if (item != null)
					ImageLoader.getInstance().displayImage("http://cdn.dota2.com.cn/apps/dota2/images/items/"
							+ item.getName().replace("item_", "") + "_lg.png", icon, App.defaultOptions);
				return view;
			}
		}
	}

	/**
	 * Non-static because it reads the outer dialog's fragments list and child fragment manager.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter() {
			// The child manager ties the pages to this dialog's lifecycle rather than the
			// activity's.
			super(getChildFragmentManager());
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}
}
