/*
 * Lists heroes whose localized name or nickname contains the search text, filtering an in-memory
 * copy of all stored heroes that initViews loads once. HeroActivity forwards each change in the
 * query to onSearch, which rebuilds newHeros and refreshes the list. Tapping a row opens
 * HeroDetailActivity with that Hero as the "bean" extra.
 */
package my.cyh.dota2baby.park.hero;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.SearchImpl;
import my.cyh.dota2baby.mapper.HeroMapper;
import my.cyh.dota2baby.po.Hero;

public class SearchResultFragment extends BaseListFragment implements SearchImpl, AdapterView.OnItemClickListener{
	
	private Adapter adapter;
	
	/**
	 * allHeros is the full set read from the store; newHeros holds the current matches and stays
	 * null until the first search.
	 */
	private List<Hero> allHeros, newHeros;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_result_list, container, false);
		return rootView;
	}
	
	@Override
	public void initViews() {
		// The store is read only here, so later changes to it show up only after the views are
		// built again.
		allHeros = HeroMapper.getInstance().findAll(getActivity());
		
		adapter = new Adapter();
		
		ListView listView = getListView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void onSearch(String query) {
		// A fresh list is built on each call, and an empty query leaves it empty, so no rows
		// appear.
		newHeros = new ArrayList<Hero>();
        if (!TextUtils.isEmpty(query)) {
            // Both sides are lower-cased with the default locale, so "AB" and "ab" match the same
            // heroes.
            String filter = query.toLowerCase(Locale.getDefault());
            for (Hero hero : allHeros) {
                String localized_name = hero.getLocalized_name().toLowerCase(Locale.getDefault());
                String nick_name = hero.getNick_name().toLowerCase(Locale.getDefault());
                // A substring match on either name is enough, e.g. "ab" matches a nickname "xaby".
                if (localized_name.contains(filter) || nick_name.contains(filter)) {
                    newHeros.add(hero);
                }
            }
        }
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(getActivity(), HeroDetailActivity.class).putExtra("bean", adapter.getItem(position)));
	}


	private class Adapter extends BaseAdapter {

		public Adapter() {
		}

		@Override
		public int getCount() {
			// Before the first search newHeros is null, so the list is empty.
			return newHeros == null ? 0 : newHeros.size();
		}

		@Override
		public Hero getItem(int position) {
			return newHeros.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_hero_result, null);
			
			ImageView icon = (ImageView) view.findViewById(R.id.img_item_hero_icon);
			TextView name = (TextView) view.findViewById(R.id.txt_item_hero_name);
			
			Hero hero = getItem(position);
			// The prefix is stripped as in the grid, but the "_full.png" image is used, e.g.
			// "npc_dota_hero_abc" becomes "abc_full.png".
			ImageLoader.getInstance().displayImage("http://www.dota2.com.cn/images/heroes/"+
					hero.getName().replace("npc_dota_hero_", "")+"_full.png", icon, App.defaultOptions);
					name.setText(hero.getLocalized_name());
			return view;
		}
	}
}
