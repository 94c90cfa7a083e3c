/*
 * Shows one player's details in a dialog: the avatar and nickname at the top, then two swipeable
 * pages, one with the hero portrait, a stat summary and item icons, the other with a grid of build
 * icons. newInstance packs the player and a list of build strings into the arguments, and the
 * dialog hands that same Bundle to both child fragments, which read "player" and "builds" from it.
 * A radio group and the ViewPager are kept in step: checking a button moves the pager, and
 * selecting a page checks the matching button. In both directions page 0 is items and page 1 is
 * builds, the order in which the fragments are added.
 */
package my.cyh.dota2baby.park.hostory;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.po.MaxPlayer;

public class PlayerDetailDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Built in onCreateView only when a player is present; PagerAdapter reads it and reports zero
     * pages while it is null.
     */
    private List<Fragment> fragments;

    private ViewPager viewPager;

    private RadioButton radioItems;

    private RadioButton radioBuilds;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The player goes in through putSerializable, so MaxPlayer must be Serializable. A null builds
     * list is allowed and shows as an empty builds grid.
     */
    public static PlayerDetailDialog newInstance(MaxPlayer player, ArrayList<String> builds) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("player", player);
        bundle.putStringArrayList("builds", builds);
        PlayerDetailDialog dialog = new PlayerDetailDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is not shown as a dialog. The title feature has to
        // be requested before the dialog's content view is set, and DialogFragment sets it after
        // onCreateView returns.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.fragment_dialog_player_detail, container, false);
        root.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);

        ImageView icon = (ImageView) root.findViewById(R.id.img_dialog_player_avatar);
        TextView nick_name = (TextView) root.findViewById(R.id.txt_dialog_player_nick_name);
        radioItems = (RadioButton) root.findViewById(R.id.radio_dialog_player_items);
        radioBuilds = (RadioButton) root.findViewById(R.id.radio_dialog_player_builds);
        RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.radioGroup_dialog_player);
        radioGroup.setOnCheckedChangeListener(this);

        viewPager = (ViewPager) root.findViewById(R.id.pager_dialog_player);
        // Registered before the adapter exists so that every page change, including the first,
        // keeps the radio buttons in step.
        viewPager.setOnPageChangeListener(this);

        MaxPlayer player = (MaxPlayer) getArguments().getSerializable("player");
        // With no player the dialog dismisses itself but still returns the inflated view; the
        // avatar and name stay blank and no adapter is set, so fragments stays null.
        if (player == null) {
            dismiss();
            return root;
        }
        ImageLoader.getInstance().displayImage(player.getAvatar(), icon, App.defaultOptions);
        nick_name.setText(player.getNick_name());

        fragments = new ArrayList<>();
        // Both pages get the very same arguments Bundle, so they read the same player and builds
        // keys.
        fragments.add(ItemsFragment.newInstance(getArguments()));
        fragments.add(BuildsFragment.newInstance(getArguments()));
        // The adapter uses the child fragment manager because the pages live inside this fragment
        // and not directly in the activity.
        viewPager.setAdapter(new PagerAdapter());

        return root;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checked id that matches neither button leaves the pager where it is.
        switch (checkedId) {
            case R.id.radio_dialog_player_items:
                viewPager.setCurrentItem(0);
                break;
            case R.id.radio_dialog_player_builds:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions other than 0 and 1 are ignored; with two fragments these are the only pages.
        // Checking a button here calls setCurrentItem with the page already shown, which selects
        // no new page, so the two listeners do not call each other in a loop.
        switch (position) {
            case 0:
                radioItems.setChecked(true);
                break;
            case 1:
                radioBuilds.setChecked(true);
                break;
        }
    }

    /**
     * Non-static so that it can read the dialog's fragments list; getItem indexes that list
     * directly, so position must be below getCount.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter() {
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dialog_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Page 0: the hero's vertical portrait, an HTML stat block and a grid of item icons, all taken
     * from the "player" argument.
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
            // All four spinner colours are transparent, and onRefresh only clears the refreshing
            // flag, so a pull gesture shows nothing and loads nothing.
            swipeLayout.setColorScheme(android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, android.R.color.transparent);

            MaxPlayer player = (MaxPlayer) getArguments().getSerializable("player");
            if (player != null) {
                gridView.setAdapter(new Adapter(player.getItems()));

                // The hover icon URL is turned into the vertical portrait URL by swapping the
                // "_hphover.png" suffix for "_vert.jpg"; a URL without that suffix is loaded
                // unchanged.
                ImageLoader.getInstance().displayImage(player.getHero_icon().replace("_hphover.png", "_vert.jpg"), icon, App.defaultOptions);
                // Each stat becomes a label followed by its value in a grey font tag, with the
                // lines split by <br>. The KDA line shows getKda in parentheses followed by
                // getK_d_a.
                data.setText(Html.fromHtml("KDA\t<font color='#a29e95'>(" + player.getKda() + ")" + player.getK_d_a() + "</font><br>参战率\t<font color='#a29e95'>" + player.getBattle_rate() + "</font><br>伤害%\t<font color='#a29e95'>" + player.getDamage_rate() + "</font><br>伤害\t<font color='#a29e95'>" + player.getDamage() + "</font><br>正/反补\t<font color='#a29e95'>" + player.getLh_dn() + "</font><br>经验/分钟\t<font color='#a29e95'>" + player.getXpm() + "</font><br>金钱/分钟\t<font color='#a29e95'>" + player.getGpn() + "</font><br>对建筑的伤害\t<font color='#a29e95'>" + player.getTd() + "</font><br>治疗友方血量\t<font color='#a29e95'>" + player.getHh() + "</font>"));
            }

        }

        /**
         * Left empty: this page builds everything from its arguments in initViews.
         */
        @Override
        public void init() {

        }

        @Override
        public void onRefresh() {
            swipeLayout.setRefreshing(false);
        }

        /**
         * Wraps player.getItems(); a null list gives an empty grid, and each cell shows the string
         * at its position as an image URI.
         */
        private class Adapter extends BaseAdapter {
            private List<String> items;

            public Adapter(List<String> items) {
                this.items = items;
            }

            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public String getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new cell is inflated for every position, with no parent attached.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_grid_items_s, null);
                ImageView icon = (ImageView) view.findViewById(R.id.img_item_items_icon);
                ImageLoader.getInstance().displayImage(getItem(position), icon, App.defaultOptions);
                return view;
            }
        }
    }

    /**
     * Page 1: the hero icon and a numbered grid of build images. The builds list sits in this
     * fragment, and the inner adapter reads the field directly, so replacing the field and calling
     * notifyDataSetChanged refreshes the grid.
     */
    public static class BuildsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

        private SwipeRefreshLayout swipeLayout;

        private Adapter adapter;

        private List<String> builds;

        public static BuildsFragment newInstance(Bundle bundle) {
            BuildsFragment fragment = new BuildsFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_dialog_player_builds, container, false);
            return rootView;
        }

        @Override
        public void initViews() {
            MaxPlayer player = (MaxPlayer) getArguments().getSerializable("player");
            ImageView icon = (ImageView) getView().findViewById(R.id.img_dialog_player_builds);
            // Unlike the items page, the hero icon URL is used as given, with no suffix change.
            ImageLoader.getInstance().displayImage(player.getHero_icon(), icon, App.defaultOptions);

            adapter = new Adapter();
            GridView gridView = (GridView) getView().findViewById(R.id.grid_dialog_player_builds);
            gridView.setAdapter(adapter);
            swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_dialog_player_builds);
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorScheme(android.R.color.transparent, android.R.color.transparent, android.R.color.transparent, android.R.color.transparent);
        }

        @Override
        public void init() {
            // Uses the adapter created in initViews, so initViews must have run first. A missing
            // "builds" entry leaves builds null, which getCount shows as an empty grid.
            builds = getArguments().getStringArrayList("builds");
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRefresh() {
            swipeLayout.setRefreshing(false);
        }

        private class Adapter extends BaseAdapter {

            @Override
            public int getCount() {
                return builds == null ? 0 : builds.size();
            }

            @Override
            public String getItem(int position) {
                return builds.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_grid_builds, null);
                ImageView img = (ImageView) view.findViewById(R.id.img_item_build);
                TextView txt = (TextView) view.findViewById(R.id.txt_item_name);
                ImageLoader.getInstance().displayImage(getItem(position), img, App.defaultOptions);
                // Labels are 1-based, so the first build shows "1" and the fifth shows "5".
                txt.setText((position + 1) + "");
                return view;
            }
        }
    }
}
