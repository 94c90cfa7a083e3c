/*
 * Hosts one guide screen chosen by the "type" extra and passes all extras on as fragment
 * arguments. PlaceholderFragment shows a guide, lets the user upvote it and lets reviewers pass or
 * reject it; BuildGuideFragment adds icon grids for builds and items and swaps in its own request
 * classes through the vote and review hooks. WriteGuideFragment edits a guide in memory (18 level
 * picks and four item lists) and on post writes them back into the guide as dash-joined strings
 * before queueing an insert. IconAdapter draws every grid, and split turns a dash-joined field
 * into a list.
 */
package my.cyh.dota2baby.park.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.LoadingDialog;
import my.cyh.dota2baby.mapper.AbilityMapper;
import my.cyh.dota2baby.mapper.ItemMapper;
import my.cyh.dota2baby.mapper.VoteMapper;
import my.cyh.dota2baby.po.Ability;
import my.cyh.dota2baby.po.Guide;
import my.cyh.dota2baby.po.Item;

/**
 * 攻略详情, 按"type"选择: 0 旧版攻略, 1 新版攻略, 2 写新攻略, 3 修改自己未通过审核的攻略<br>
 * 加点和出装以"-"连接: build_numbers 为每级所点的列(0 属性, 1..4 技能, 5 未点), builds 为对应的技能名("stats" 为属性),
 * *_items 为物品名, *_item_names 为物品中文名
 */
public class GuideDetailActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment fragment;
		// A missing extra gives 0; type 2, type 3 and any other value all open the editor.
		switch (getIntent().getIntExtra("type", 0)) {
		case 0:
			fragment = new PlaceholderFragment();
			break;
		case 1:
			fragment = new BuildGuideFragment();
			break;
		default:
			fragment = new WriteGuideFragment();
			break;
		}
		// Every fragment reads its Guide from the "bean" extra.
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	static List<String> split(String text) {
		// The limit -1 keeps trailing empty parts, so "a--b-" gives four parts and keeps positions
		// aligned across fields; null or empty text gives an empty list. The copy into a new
		// ArrayList allows the add and set calls the editor makes.
		return TextUtils.isEmpty(text) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(text.split("-", -1)));
	}

	/**
	 * 技能或物品的图标格子, 下面是等级(labels为null时)或名称; slot为真时最后多一个添加用的空格子
	 */
	static class IconAdapter extends BaseAdapter {

		/**
		 * Names are drawn by position; labels, when given, supply the caption for the same
		 * position.
		 */
		private final Context context;
		private final List<String> names;
		private final List<String> labels;
		/**
		 * When true, one extra cell past the names works as the add button.
		 */
		private final boolean slot;

		IconAdapter(Context context, List<String> names, List<String> labels, boolean slot) {
			this.context = context;
			this.names = names;
			this.labels = labels;
			this.slot = slot;
		}

		@Override
		public int getCount() {
			// Two names with slot set give three cells, the last being the add cell.
			return names.size() + (slot ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed; click listeners work from positions.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.item_grid_item, null);
			ImageView icon = (ImageView) view.findViewById(R.id.img_item_item_icon);
			TextView name = (TextView) view.findViewById(R.id.txt_item_item_name);
			// The slot cell has no name and falls through to the empty-name branch below.
			String text = position < names.size() ? names.get(position) : "";
			if (text.equals("stats")) {
				icon.setImageResource(R.drawable.stats);
			} else if (text.startsWith("item_")) {
				ImageLoader.getInstance().displayImage("http://cdn.dota2.com.cn/apps/dota2/images/items/" + text.replace("item_", "") + "_lg.png", icon, App.defaultOptions);
			} else {
				// 空名显示空格子
				ImageLoader.getInstance().displayImage(TextUtils.isEmpty(text) ? "" : "http://cdn.dota2.com.cn/apps/dota2/images/abilities/" + text + "_lg.png", icon, App.defaultOptions);
			}
			// Equal to names.size() only for the slot cell, since without a slot the count stops
			// there.
			if (position == names.size()) {
				name.setText("添加");
			} else if (labels == null) {
				name.setText(String.valueOf(position + 1));
			} else {
				// A labels list shorter than names leaves the extra cells without a caption; the
				// editor passes an empty list, so its item cells show no text.
				name.setText(position < labels.size() ? labels.get(position) : "");
			}
			return view;
		}
	}

	/**
	 * 旧版攻略: 只有标题和内容. 可以赞, 审核员(guide>=2)可以审核
	 */
	public static class PlaceholderFragment extends BaseFragment implements View.OnClickListener {

		/**
		 * Package-visible so the request and listener classes in this package can read and change
		 * them.
		 */
		Guide guide;
		LoadingDialog dialog;
		Button btnPositive;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_guide_detail, container, false);
		}

		@Override
		public void initViews() {
			btnPositive = (Button) getView().findViewById(R.id.btn_guide_detail_positive);
			btnPositive.setOnClickListener(this);
			getView().findViewById(R.id.btn_guide_detail_pass).setOnClickListener(this);
			getView().findViewById(R.id.btn_guide_detail_reject).setOnClickListener(this);
		}

		@Override
		public void init() {
			// The "bean" argument must hold a Guide, or the cast fails.
			guide = (Guide) getArguments().getSerializable("bean");
			// One instance for the fragment's life; it is shown before each review request and
			// dismissed by that request's listeners.
			dialog = new LoadingDialog();
			View view = getView();
			((TextView) view.findViewById(R.id.txt_guide_detail_title)).setText(guide.getTitle());
			((TextView) view.findViewById(R.id.txt_guide_detail_name)).setText(guide.getNick_name() + "  " + guide.getUpdate_time());
			((TextView) view.findViewById(R.id.txt_guide_detail_description)).setText(guide.getDescription());
			((TextView) view.findViewById(R.id.edit_guide_detail_evaluate)).setText(guide.getEvaluate());
			// Review controls appear only for a guide level of 2 or more; otherwise the pass and
			// reject buttons stay hidden.
			if (App.baby.getGuide() >= 2) {
				view.findViewById(R.id.layout_guide_detail_review).setVisibility(View.VISIBLE);
			}
			// True when a positive vote for this guide id and type "guide" is stored locally.
			boolean voted = VoteMapper.getInstance().findAll(getActivity(), true, "" + guide.getGuide_id(), "guide");
			btnPositive.setCompoundDrawablesWithIntrinsicBounds(voted ? R.drawable.ic_site_fav_unfav : R.drawable.ic_site_fav_normal, 0, 0, 0);
			// A stored vote disables the button so the same guide cannot be upvoted twice from
			// this device.
			btnPositive.setClickable(!voted);
			btnPositive.setText("+" + guide.getPositive_votes());
			showBuilds(view);
		}

		/**
		 * Hook for subclasses: here the build section is hidden, and BuildGuideFragment fills it
		 * instead.
		 */
		void showBuilds(View view) {
			view.findViewById(R.id.layout_guide_detail_v3p5).setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
			if (v == btnPositive) {
				// 回复失败时由监听器恢复
				btnPositive.setClickable(false);
				vote(App.BASE_URL + "insertVote?response=application/json");
			} else {
				// 审核: 通过为1, 不通过为2
				guide.setStatus(v.getId() == R.id.btn_guide_detail_pass ? 1 : 2);
				// The evaluate text is copied into the guide before sending, since the request
				// reads its body from the guide.
				guide.setEvaluate(((TextView) getView().findViewById(R.id.edit_guide_detail_evaluate)).getText().toString());
				dialog.show(getFragmentManager(), "loading");
				review(App.BASE_URL + "updateGuide?response=application/json");
			}
		}

		/**
		 * vote and review are hooks so BuildGuideFragment can send its own request and listener
		 * classes, which are typed to it.
		 */
		void vote(String url) {
			App.requestQueue.add(new PlaceholderVoteRequest(this, Request.Method.POST, url,
					new PlaceholderVoteResponseListener(this), new PlaceholderVoteErrorListener(this)));
		}

		void review(String url) {
			App.requestQueue.add(new PlaceholderParamsRequest(this, Request.Method.POST, url,
					new PlaceholderSaveResponseListener(this), new PlaceholderErrorListener(this)));
		}
	}

	/**
	 * 新版攻略: 另有加点和四个阶段的出装
	 */
	public static class BuildGuideFragment extends PlaceholderFragment {

		@Override
		void showBuilds(View view) {
			// Builds get null labels, so each cell is captioned with its level number.
			grid(view, R.id.grid_guide_detail_builds, guide.getBuilds(), null);
			grid(view, R.id.grid_guide_detail_base, guide.getBase_items(), guide.getBase_item_names());
			grid(view, R.id.grid_guide_detail_early, guide.getEarly_items(), guide.getEarly_item_names());
			grid(view, R.id.grid_guide_detail_mid, guide.getMid_items(), guide.getMid_item_names());
			grid(view, R.id.grid_guide_detail_end, guide.getEnd_items(), guide.getEnd_item_names());
		}

		private void grid(View view, int id, String names, String labels) {
			((GridView) view.findViewById(id)).setAdapter(new IconAdapter(getActivity(), split(names), labels == null ? null : split(labels), false));
		}

		@Override
		void vote(String url) {
			App.requestQueue.add(new BuildGuideVoteRequest(this, Request.Method.POST, url,
					new BuildGuideVoteResponseListener(this), new BuildGuideVoteErrorListener(this)));
		}

		@Override
		void review(String url) {
			App.requestQueue.add(new BuildGuideSaveRequest(this, Request.Method.POST, url,
					new BuildGuideSaveResponseListener(this), new BuildGuideSaveErrorListener(this)));
		}
	}

	/**
	 * 写攻略: 点加点格子选技能, 点物品格子添加或替换物品, 长按删除, 发布后关闭
	 */
	public static class WriteGuideFragment extends BaseFragment implements View.OnClickListener {

		Guide guide;
		/**
		 * One pick per level, 18 in all: 0 attributes, 1 to 4 an ability column, 5 not picked.
		 */
		int[] builds;
		LoadingDialog dialog;
		/**
		 * Edited in place by onActivityResult and the long-click listeners; the adapters hold
		 * these same lists, so notifying them redraws the changes.
		 */
		List<String> baseItems, earlyItems, midItems, endItems;
		BaseAdapter baseItemAdapter, earlyItemAdapter, midItemAdapter, endItemAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_guide_detail_post, container, false);
		}

		@Override
		public void initViews() {
			((GridView) getView().findViewById(R.id.grid_guide_detail_builds)).setOnItemClickListener(new WriteGuideBuildsClickListener(this));
			getView().findViewById(R.id.btn_guide_detail_post).setOnClickListener(this);
		}

		@Override
		public void init() {
			guide = (Guide) getArguments().getSerializable("bean");
			dialog = new LoadingDialog();
			((TextView) getView().findViewById(R.id.edit_guide_detail_title)).setText(guide.getTitle());
			((TextView) getView().findViewById(R.id.edit_guide_detail_description)).setText(guide.getDescription());
			((TextView) getView().findViewById(R.id.txt_guide_detail_evaluate)).setText("审核意见: " + guide.getEvaluate());
			// Missing levels default to 5: build_numbers "1-2-0" gives 1, 2, 0 and then fifteen
			// 5s. A part that is not a number makes parseInt throw.
			builds = new int[18];
			List<String> numbers = split(guide.getBuild_numbers());
			for (int i = 0; i < builds.length; i++) {
				builds[i] = i < numbers.size() ? Integer.parseInt(numbers.get(i)) : 5;
			}
			// Needs builds filled first, since buildNames reads it.
			showBuilds();
			baseItems = split(guide.getBase_items());
			earlyItems = split(guide.getEarly_items());
			midItems = split(guide.getMid_items());
			endItems = split(guide.getEnd_items());
			// Each grid gets its own tap and long-press listeners, one pair per list.
			baseItemAdapter = items(R.id.grid_guide_detail_base, baseItems,
					new WriteGuideBaseSlotClickListener(this), new WriteGuideBaseItemLongClickListener(this));
			earlyItemAdapter = items(R.id.grid_guide_detail_early, earlyItems,
					new WriteGuideEarlySlotClickListener(this), new WriteGuideEarlyItemLongClickListener(this));
			midItemAdapter = items(R.id.grid_guide_detail_mid, midItems,
					new WriteGuideMidSlotClickListener(this), new WriteGuideMidItemLongClickListener(this));
			endItemAdapter = items(R.id.grid_guide_detail_end, endItems,
					new WriteGuideEndSlotClickListener(this), new WriteGuideEndItemLongClickListener(this));
		}

		private BaseAdapter items(int id, List<String> items, AdapterView.OnItemClickListener click,
				AdapterView.OnItemLongClickListener longClick) {
			GridView grid = (GridView) getView().findViewById(id);
			// The empty labels list leaves item cells uncaptioned, and slot adds the trailing add
			// cell.
			BaseAdapter adapter = new IconAdapter(getActivity(), items, Collections.<String>emptyList(), true);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(click);
			grid.setOnItemLongClickListener(longClick);
			return adapter;
		}

		/**
		 * A new adapter is set each time, because buildNames builds a new list rather than
		 * changing one in place.
		 */
		private void showBuilds() {
			((GridView) getView().findViewById(R.id.grid_guide_detail_builds)).setAdapter(new IconAdapter(getActivity(), buildNames(), null, false));
		}

		/**
		 * 每级所点技能的名字; 本地没有该英雄技能时沿用原来的名字
		 */
		private List<String> buildNames() {
			// Abilities are looked up by hero name without its prefix.
			List<Ability> abilities = AbilityMapper.getInstance().findAll(getActivity(), guide.getHero_name().replace("npc_dota_hero_", ""));
			List<String> old = split(guide.getBuilds());
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < builds.length; i++) {
				int b = builds[i];
				// Example: a pick of 2 with four or more stored abilities gives
				// abilities.get(1).getName(); a pick of 5 gives an empty cell.
				if (b == 0) {
					names.add("stats");
				} else if (b > 4) {
					names.add("");
				} else if (abilities != null && abilities.size() >= 4) {
					names.add(abilities.get(b - 1).getName());
				} else {
					// With fewer than four stored abilities, the name already saved for that level
					// is kept, or an empty name if there is none.
					names.add(i < old.size() ? old.get(i) : "");
				}
			}
			return names;
		}

		/**
		 * Maps each item name to its localized name by scanning the stored items. A name with no
		 * match adds nothing, so the result can be shorter than the items list and fall out of
		 * step with it.
		 */
		private String itemNames(List<String> items) {
			List<String> names = new ArrayList<String>();
			// A null item list adds no names, giving an empty string.
			List<Item> all = ItemMapper.getInstance().findAll(getActivity(), true);
			for (String name : items) {
				for (int i = 0; all != null && i < all.size(); i++) {
					if (all.get(i).getName().equals(name)) {
						names.add(all.get(i).getLocalized_name());
					}
				}
			}
			return TextUtils.join("-", names);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A cancelled picker leaves everything unchanged.
			if (resultCode != RESULT_OK) {
				return;
			}
			if (requestCode == 0) {
				// Request code 0 comes back from the build picker with a full replacement array.
				builds = data.getIntArrayExtra("builds");
				showBuilds();
				return;
			}
			// 1..4: 出门装, 前期, 中期, 后期; 位置为最后的空格子时添加, 否则替换
			List<String> items = requestCode == 1 ? baseItems : requestCode == 2 ? earlyItems : requestCode == 3 ? midItems : endItems;
			int position = data.getIntExtra("position", 0);
			// A position inside the list replaces that item; the slot position (equal to size)
			// appends, so the list grows by one.
			if (position < items.size()) {
				items.set(position, data.getStringExtra("item"));
			} else {
				items.add(data.getStringExtra("item"));
			}
			// All four are notified because which list changed is not tracked here.
			baseItemAdapter.notifyDataSetChanged();
			earlyItemAdapter.notifyDataSetChanged();
			midItemAdapter.notifyDataSetChanged();
			endItemAdapter.notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			EditText title = (EditText) getView().findViewById(R.id.edit_guide_detail_title);
			// An empty title shakes the field and sends nothing.
			if (TextUtils.isEmpty(title.getText())) {
				title.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
				return;
			}
			guide.setTitle(title.getText().toString());
			guide.setDescription(((EditText) getView().findViewById(R.id.edit_guide_detail_description)).getText().toString());
			StringBuilder numbers = new StringBuilder();
			// Picks 1, 2, 0, 5 become "1-2-0-5", the same format split reads back in init.
			for (int b : builds) {
				numbers.append(numbers.length() == 0 ? "" : "-").append(b);
			}
			guide.setBuild_numbers(numbers.toString());
			// Names are recomputed from the current picks, so edits made in the build picker are
			// saved.
			guide.setBuilds(TextUtils.join("-", buildNames()));
			guide.setBase_items(TextUtils.join("-", baseItems));
			guide.setBase_item_names(itemNames(baseItems));
			guide.setEarly_items(TextUtils.join("-", earlyItems));
			guide.setEarly_item_names(itemNames(earlyItems));
			guide.setMid_items(TextUtils.join("-", midItems));
			guide.setMid_item_names(itemNames(midItems));
			guide.setEnd_items(TextUtils.join("-", endItems));
			guide.setEnd_item_names(itemNames(endItems));
			// Shown before queueing; the insert request's listeners receive this fragment.
			dialog.show(getFragmentManager(), "loading");
			App.requestQueue.add(new WriteGuideSaveRequest(this, Request.Method.POST, App.BASE_URL + "insertGuide?response=application/json",
					new WriteGuideSaveResponseListener(this), new WriteGuideSaveErrorListener(this)));
		}
	}
}
