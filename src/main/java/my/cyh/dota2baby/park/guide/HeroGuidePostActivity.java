/*
 * Hosts one of two pickers for writing a hero guide, chosen by the integer "type" extra, and hands
 * the user's choice back to the caller through setResult followed by finish. Type 0 shows a
 * skill-order list: each row is one level, and its five radio buttons pick stats or one of four
 * abilities, writing that column index into the "builds" int array passed in; the accept menu item
 * returns the array. Type 1 shows a searchable grid of items, and tapping one returns its name
 * together with the "position" extra it was started with. In both fragments init uses the views
 * and adapter that initViews creates, so it has to run after initViews.
 */
package my.cyh.dota2baby.park.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.base.BaseListFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.ActionbarImpl;
import my.cyh.dota2baby.mapper.AbilityMapper;
import my.cyh.dota2baby.mapper.ItemMapper;
import my.cyh.dota2baby.po.Ability;
import my.cyh.dota2baby.po.Item;

public class HeroGuidePostActivity extends ActionBarActivity {

    /**
     * Set only in the type-0 branch of onCreate; onOptionsItemSelected forwards the accept action
     * to it.
     */
    private ActionbarImpl actionbarImpl;

    /**
     * The "type" extra, or -1 when it is absent; it decides both which fragment onCreate adds and
     * which menu onPrepareOptionsMenu inflates.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_post);

        type = getIntent().getIntExtra("type", -1);
        // Any other type adds no fragment and leaves actionbarImpl unset; onPrepareOptionsMenu
        // gives it the void menu.
        switch (type) {
            case 0:
                getSupportActionBar().setTitle("快涂上技能机读卡吧 ^_^");
                // After a rotation the fragment manager has restored the picker, which is kept.
                BuildsFragment buildsFragment = savedInstanceState == null ? BuildsFragment.newInstance(getIntent().getExtras())
                        : (BuildsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                actionbarImpl = buildsFragment;
                // Adding only on a fresh start avoids stacking a second fragment on the one the
                // fragment manager restored.
                if (savedInstanceState == null)
                    getSupportFragmentManager().beginTransaction().add(R.id.container, buildsFragment).commit();
                break;
            case 1:
                // The item picker is not stored in a field because it ends the activity itself
                // from onItemClick and needs no menu callback.
                getSupportActionBar().setTitle("选择你的装备吧^_^");
                if (savedInstanceState == null)
                    getSupportFragmentManager().beginTransaction().add(R.id.container, ItemFragment.newInstance(getIntent().getExtras())).commit();
                break;
        }
        // Forces the menu to be prepared again now that type is known, so the right menu set is
        // inflated.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs every time the menu is shown, so without the clear the items
        // would be inflated again and appear twice.
        menu.clear();
        switch (type) {
            case 0:
                getMenuInflater().inflate(R.menu.common_only_accept, menu);
                break;
            case 1:
                getMenuInflater().inflate(R.menu.common_void, menu);
                break;
            default:
                getMenuInflater().inflate(R.menu.common_void, menu);
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean dealed = false;
        switch (item.getItemId()) {
            case R.id.action_accept:
                // The argument is null because BuildsFragment.onActionbar does not read it.
                actionbarImpl.onActionbar(null);
                dealed = true;
                break;
        }
        // Only the accept item is handled here; every other item, such as the home button, goes on
        // to the superclass.
        return dealed || super.onOptionsItemSelected(item);
    }

    /**
     * Skill-order picker: one list row per entry of the builds array, with five columns whose
     * headers are the stats icon and the hero's first four abilities.
     */
    public static class BuildsFragment extends BaseListFragment implements ActionbarImpl {

        private ImageView build_0;
        private ImageView build_1;
        private ImageView build_2;
        private ImageView build_3;
        private ImageView build_4;

        private Adapter adapter;

        /**
         * The array from the "builds" argument, edited in place as rows are checked; each entry is
         * a column index from 0 to 4, where 0 is stats and 1 to 4 are abilities 0 to 3.
         */
        int[] builds;

        public static BuildsFragment newInstance(Bundle bundle) {
            BuildsFragment fragment = new BuildsFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_guide_post_build, container, false);
            return rootView;
        }

        @Override
        public void initViews() {
            build_0 = (ImageView) getView().findViewById(R.id.img_guide_post_build_0);
            build_1 = (ImageView) getView().findViewById(R.id.img_guide_post_build_1);
            build_2 = (ImageView) getView().findViewById(R.id.img_guide_post_build_2);
            build_3 = (ImageView) getView().findViewById(R.id.img_guide_post_build_3);
            build_4 = (ImageView) getView().findViewById(R.id.img_guide_post_build_4);
            adapter = new Adapter();
            ListView listView = getListView();
            listView.setAdapter(adapter);
        }

        @Override
        public void init() {
            AbilityMapper mapper = AbilityMapper.getInstance();
            // The hero name argument loses its "npc_dota_hero_" prefix before the lookup, so
            // "npc_dota_hero_axe" becomes "axe".
            List<Ability> abilities = mapper.findAll(getActivity(), getArguments().getString("hero_name").replace("npc_dota_hero_", ""));
            // Fewer than four abilities cannot fill columns 1 to 4, so the picker shows a toast
            // and finishes without a result, which leaves the caller with a cancelled result.
            if (abilities == null || abilities.size() < 4) {
                Toast.makeText(getActivity(), "请先更新该英雄技能", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                // Column 0 always shows the stats drawable; columns 1 to 4 load each ability's
                // large image, with the URL built from the ability name.
                build_0.setImageResource(R.drawable.stats);
                ImageLoader.getInstance().displayImage("http://cdn.dota2.com.cn/apps/dota2/images/abilities/" + abilities.get(0).getName() + "_lg.png"
                        , build_1, App.defaultOptions);
                ImageLoader.getInstance().displayImage("http://cdn.dota2.com.cn/apps/dota2/images/abilities/" + abilities.get(1).getName() + "_lg.png"
                        , build_2, App.defaultOptions);
                ImageLoader.getInstance().displayImage("http://cdn.dota2.com.cn/apps/dota2/images/abilities/" + abilities.get(2).getName() + "_lg.png"
                        , build_3, App.defaultOptions);
                ImageLoader.getInstance().displayImage("http://cdn.dota2.com.cn/apps/dota2/images/abilities/" + abilities.get(3).getName() + "_lg.png"
                        , build_4, App.defaultOptions);
                // builds is read only on this successful path, and the refresh below makes the
                // list show one row per entry; a missing array gives zero rows through getCount.
                builds = getArguments().getIntArray("builds");
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onActionbar(String who) {
            // The same, possibly edited, array goes back under the key it arrived with.
            Intent data = new Intent();
            data.putExtra("builds", builds);
            getActivity().setResult(RESULT_OK, data);
            getActivity().finish();
        }

        class Adapter extends BaseAdapter {

            @Override
            public int getCount() {
                // One row per level, zero while builds is null.
                return builds == null ? 0 : builds.length;
            }

            @Override
            public int[] getItem(int position) {
                // Every position returns the whole array, since a row's state is just
                // builds[position].
                return builds;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is ignored, so each row view
                // gets its own listener bound to its own position.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_guide_post_build, null);

                RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_item_guide_post_build);
                final RadioButton raido0 = (RadioButton) view.findViewById(R.id.radio_item_guide_post_build_0);
                final RadioButton raido1 = (RadioButton) view.findViewById(R.id.radio_item_guide_post_build_1);
                final RadioButton raido2 = (RadioButton) view.findViewById(R.id.radio_item_guide_post_build_2);
                final RadioButton raido3 = (RadioButton) view.findViewById(R.id.radio_item_guide_post_build_3);
                final RadioButton raido4 = (RadioButton) view.findViewById(R.id.radio_item_guide_post_build_4);

                // The listener is attached before the initial check below, so that setChecked also
                // fires it; it then writes back the value the row already holds.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // All five labels are cleared so that only the checked button shows the
                        // level number, position + 1; for example row 0 shows "1".
                        raido0.setText(null);
                        raido1.setText(null);
                        raido2.setText(null);
                        raido3.setText(null);
                        raido4.setText(null);
                        switch (checkedId) {
                            case R.id.radio_item_guide_post_build_0:
                                raido0.setChecked(true);
                                raido0.setText(String.valueOf(position + 1));
                                // The chosen column index is stored straight into the shared
                                // array, which is what onActionbar returns.
                                builds[position] = 0;
                                break;
                            case R.id.radio_item_guide_post_build_1:
                                raido1.setChecked(true);
                                raido1.setText(String.valueOf(position + 1));
                                builds[position] = 1;
                                break;
                            case R.id.radio_item_guide_post_build_2:
                                raido2.setChecked(true);
                                raido2.setText(String.valueOf(position + 1));
                                builds[position] = 2;
                                break;
                            case R.id.radio_item_guide_post_build_3:
                                raido3.setChecked(true);
                                raido3.setText(String.valueOf(position + 1));
                                builds[position] = 3;
                                break;
                            case R.id.radio_item_guide_post_build_4:
                                raido4.setChecked(true);
                                raido4.setText(String.valueOf(position + 1));
                                builds[position] = 4;
                                break;
                        }
                    }
                });
                // Restores the saved choice for this row. A value outside 0 to 4 checks no button,
                // and the row stays blank until the user picks one.
                switch (builds[position]) {
                    case 0:
                        raido0.setChecked(true);
                        raido0.setText(String.valueOf(position + 1));
                        break;
                    case 1:
                        raido1.setChecked(true);
                        raido1.setText(String.valueOf(position + 1));
                        break;
                    case 2:
                        raido2.setChecked(true);
                        raido2.setText(String.valueOf(position + 1));
                        break;
                    case 3:
                        raido3.setChecked(true);
                        raido3.setText(String.valueOf(position + 1));
                        break;
                    case 4:
                        raido4.setChecked(true);
                        raido4.setText(String.valueOf(position + 1));
                        break;
                }
                return view;
            }
        }
    }

    /**
     * Item picker: a grid of every item that a text field filters by name, and a tap returns the
     * chosen item to the caller.
     */
    public static class ItemFragment extends BaseFragment implements AdapterView.OnItemClickListener {

        private EditText editText;
        /**
         * allItems is the full list from ItemMapper. newItems is what the grid shows: either that
         * same list or a filtered copy.
         */
        List<Item> allItems;
        List<Item> newItems;
        Adapter adapter;

        public static ItemFragment newInstance(Bundle bundle) {
            ItemFragment fragment = new ItemFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_filter_item, container, false);
            return rootView;
        }

        @Override
        public void initViews() {
            editText = (EditText) getView().findViewById(R.id.edit_filter_item);
            adapter = new Adapter();
            GridView gridView = (GridView) getView().findViewById(R.id.grid_filter_item);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }

        @Override
        public void init() {
            ItemMapper mapper = ItemMapper.getInstance();
            allItems = mapper.findAll(getActivity(), true);
            // When there is no item data, the fragment stays open but newItems stays null, so the
            // grid is empty and no text watcher is attached.
            if (allItems == null) {
                Toast.makeText(getActivity(), "请先更新物品数据", Toast.LENGTH_SHORT).show();
            } else {
                // The grid starts with the full list, with no copy made.
                newItems = allItems;
                adapter.notifyDataSetChanged();
                // The watcher is attached only after the data has loaded, so every filter pass has
                // allItems available.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = s.toString();
                        // An empty field puts back the full list itself instead of building a
                        // copy.
                        if (TextUtils.isEmpty(text)) {
                            newItems = allItems;
                            adapter.notifyDataSetChanged();
                        } else {
                            newItems = new ArrayList<Item>();
                            if (!TextUtils.isEmpty(text)) {
                                // The filter text and both item names are lower-cased with the
                                // default locale, so matching ignores case; for example "BL"
                                // matches the internal name "item_blink".
                                String filter = text.toLowerCase(Locale.getDefault());
                                for (Item item : allItems) {
                                    String localizedName = item.getLocalized_name().toLowerCase(Locale.getDefault());
                                    String name = item.getName().toLowerCase(Locale.getDefault());
                                    // match the filter text against the localized or the internal name
                                    if (localizedName.contains(filter) || name.contains(filter)) {
                                        newItems.add(item);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                });
            }
        }

        class Adapter extends BaseAdapter {

            private Adapter() {
            }

            @Override
            public int getCount() {
                // Zero cells while newItems is null, which is the case when item data failed to
                // load.
                return newItems == null ? 0 : newItems.size();
            }

            @Override
            public Item getItem(int position) {
                // Positions refer to the filtered list that is currently shown, not to allItems.
                return newItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh cell is inflated for every position, and convertView is ignored.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_grid_item,
                        null);
                ImageView icon = (ImageView) view.findViewById(R.id.img_item_item_icon);
                TextView name = (TextView) view.findViewById(R.id.txt_item_item_name);
                Item item = getItem(position);
                // The icon URL is built from the internal name with its "item_" prefix removed;
                // for example "item_blink" becomes ".../items/blink_lg.png".
                ImageLoader.getInstance().displayImage("http://cdn.dota2.com.cn/apps/dota2/images/items/" + item.getName().replace("item_", "") + "_lg.png", icon, App.defaultOptions);
                name.setText(item.getLocalized_name());
                return view;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent data = new Intent();
            // adapter.getItem reads the filtered list, so the tapped cell maps to the right item
            // even while a filter is active. The internal name is returned rather than the
            // localized one.
            data.putExtra("item", adapter.getItem(position).getName());
            // The "position" argument is echoed back unchanged so the caller can match the result
            // to its request; it is 0 if the argument was absent.
            data.putExtra("position", getArguments().getInt("position"));
            getActivity().setResult(RESULT_OK, data);
            getActivity().finish();
        }
    }

}
