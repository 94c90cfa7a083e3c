/*
 * Builds the navigation drawer: a header with the signed-in user's icon, nick name and account,
 * and a list of settings entries read from the main_drawer string array. The user comes from
 * App.baby, falling back to BabyMapper's stored copy; with no user at all the header and list are
 * left unset. Tapping an entry opens a settings screen with startActivityForResult, using the list
 * position as request code, and results refresh the header and list. A broadcast receiver for
 * "broad_push_bind" is registered only while the fragment is resumed.
 */
package my.cyh.dota2baby.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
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

import com.nostra13.universalimageloader.core.ImageLoader;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.friend.ExitDialog;
import my.cyh.dota2baby.friend.SetupAboutActivity;
import my.cyh.dota2baby.friend.SetupBabyInfoActivity;
import my.cyh.dota2baby.friend.SetupBindActivity;
import my.cyh.dota2baby.friend.SetupPasswordActivity;
import my.cyh.dota2baby.friend.SetupPushActivity;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.utils.SharedUtil;

public class MainDrawerFragment extends ListFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ImageView icon;

    private TextView nick_name;

    private TextView account;

    private Adapter adapter;

    private ListView listView;

    private BindBroadcastReciver reciver;

    public MainDrawerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_drawer, container, false);
        return rootView;
    }

    /**
     * Views are wired here rather than in onCreateView because getListView() and getView() need
     * the created layout. init() follows so the receiver exists before onResume registers it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        init();
    }

    private void initViews() {
        // Falls back to the stored user when App.baby is empty; if that is also null the method
        // returns before any view or the adapter is set up.
        if (App.baby == null) {
            App.baby = BabyMapper.getInstance().findBaby(getActivity());
            if (App.baby == null) {
                return;
            }
        }
        getView().findViewById(R.id.btn_main_drawer_data).setOnClickListener(this);
        icon = (ImageView) getView().findViewById(R.id.img_main_drawer_icon);
        nick_name = (TextView) getView().findViewById(R.id.txt_main_drawer_nick_name);
        account = (TextView) getView().findViewById(R.id.txt_main_drawer_account);

        ImageLoader.getInstance().displayImage(App.baby.getIcon(), icon, App.roundOptions);
        nick_name.setText(App.baby.getNick_name());
        account.setText(App.baby.getAccount());

        adapter = new Adapter();
        listView = getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void init() {
        reciver = new BindBroadcastReciver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here and removal in onPause are paired, so the receiver only gets bind
        // results while the drawer is visible and is never registered twice.
        getActivity().registerReceiver(reciver, new IntentFilter("broad_push_bind"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(reciver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_main_drawer_data:
                startActivityForResult(new Intent(getActivity(), SetupBabyInfoActivity.class), 20);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 20 comes from the header button; on success SetupBabyInfoActivity has left
        // the new data in App.baby, which is shown again. It then falls through into cases 0 to 3
        // so the list is redrawn too, for example to update the Steam icon or the push label.
        switch (requestCode) {
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    ImageLoader.getInstance().displayImage(App.baby.getIcon(), icon, App.roundOptions);
                    nick_name.setText(App.baby.getNick_name());
                    account.setText(App.baby.getAccount());
                }
            case 0:
            case 1:
            case 2:
            case 3:
                adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions follow the order of the main_drawer array: 0 bind, 1 push, 2 password, 3
        // about, 4 exit. The position is reused as request code, which onActivityResult relies on
        // for 0 to 3; exit shows a dialog instead and returns no result.
        switch (i) {
            case 0:
                startActivityForResult(new Intent(getActivity(), SetupBindActivity.class), i);
                break;
            case 1:
                startActivityForResult(new Intent(getActivity(), SetupPushActivity.class), i);
                break;
            case 2:
                startActivityForResult(new Intent(getActivity(), SetupPasswordActivity.class), i);
                break;
            case 3:
                startActivityForResult(new Intent(getActivity(), SetupAboutActivity.class), i);
                break;
            case 4:
                ExitDialog exitDialog = new ExitDialog();
                exitDialog.show(getFragmentManager(), "exit");
                break;
        }
    }

    private class Adapter extends BaseAdapter {

        /**
         * Entry titles from the main_drawer resource; getCount treats a null array as an empty
         * list.
         */
        private String strings[];

        public Adapter() {
            strings = getActivity().getResources().getStringArray(R.array.main_drawer);
        }

        @Override
        public int getCount() {
            return strings == null ? 0 : strings.length;
        }

        @Override
        public String getItem(int i) {
            return strings[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A new row is inflated on every call. Position 0 uses the bind layout and shows the
         * selected Steam icon when the user has a non-empty Steam id; other rows use the plain
         * layout.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View _view = null;
            if (i == 0) {
                _view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_main_drawer_bind, null);
                TextView txt = (TextView) _view.findViewById(R.id.txt_item_main_drawer_title);
                txt.setText(getItem(i));

                ImageView steam = (ImageView) _view.findViewById(R.id.img_item_main_drawer_bind_steam);
                if (!TextUtils.isEmpty(App.baby.getSteam_id())) steam.setImageResource(R.drawable.ic_steam_selected);

            } else {
                _view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_main_drawer, null);
                TextView txt = (TextView) _view.findViewById(R.id.txt_item_main_drawer_title);
                txt.setText(getItem(i));
                if (i == 1) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("<font color='#878787'>（");
                    // Appends the push mode in grey brackets after the title: stored value 1 means
                    // on, 0 silent, -1 off. Any other stored value leaves the brackets empty.
                    switch (SharedUtil.getInt(getActivity(), "setup_push")) {
                        case 1:
                            builder.append(getActivity().getResources().getString(R.string.tip_kaiqi_tixing));
                            break;
                        case 0:
                            builder.append(getActivity().getResources().getString(R.string.tip_wusheng_moshi));
                            break;
                        case -1:
                            builder.append(getActivity().getResources().getString(R.string.tip_guanbi_tixing));
                            break;
                    }
                    builder.append("）</font>");
                    txt.append(Html.fromHtml(builder.toString()));
                }
                return _view;
            }
            return _view;
        }
    }

    private class BindBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any result other than "fail" shows the received user id in a toast and in the log.
            if (!intent.getStringExtra("result").equals("fail")) {
                Log.i("BindBroadcastReciver", intent.getStringExtra("userid"));
                Toast.makeText(getActivity(), intent.getStringExtra("userid"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
