/*
 * Shows one roster entry in a dialog with no title: photo, roster name and real name, country code
 * with a flag, and team name with position. The flag and team badge are found by building drawable
 * resource names at runtime, so missing art leaves the image empty. Tapping the photo opens it in
 * CommonImageActivity. The history and inventory buttons start their activity with the player's
 * steam id and then close the dialog.
 */
package my.cyh.dota2baby.park.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommonImageActivity;
import my.cyh.dota2baby.park.econitem.InventoryActivity;
import my.cyh.dota2baby.park.hostory.HostoryActivity;
import my.cyh.dota2baby.po.Roster;

public class RosterDialog extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * Kept as a field so the click handlers read the same bean that filled the views.
	 */
	private Roster roster;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public static RosterDialog newInstance(Roster roster) {
		Bundle bundle = new Bundle();
		// onCreateView reads the bean back under this same "bean" key.
		bundle.putSerializable("bean", roster);

		RosterDialog dialog = new RosterDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null)
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View root = inflater.inflate(R.layout.fragment_dialog_roster, container, false);

		ImageView icon = (ImageView) root.findViewById(R.id.img_dialog_roster_icon);
		ImageView team = (ImageView) root.findViewById(R.id.img_dialog_roster_team);
		ImageView country_code = (ImageView) root.findViewById(R.id.img_dialog_roster_country_code);
		TextView roster_name = (TextView) root.findViewById(R.id.txt_dialog_roster_roster_name);
		TextView name = (TextView) root.findViewById(R.id.txt_dialog_roster_name);
		TextView country = (TextView) root.findViewById(R.id.txt_dialog_roster_country);
		TextView txtTeam = (TextView) root.findViewById(R.id.txt_dialog_roster_team);

		root.findViewById(R.id.btn_dialog_player_hostory).setOnClickListener(this);
		root.findViewById(R.id.btn_dialog_player_inventory).setOnClickListener(this);
		root.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);

		roster = (Roster) getArguments().getSerializable("bean");
		if (roster == null)
			dismiss();
		roster_name.setText(roster.getRoster_name());
		name.setText(roster.getName());
		country.setText("1900-00-00\n" + roster.getCountry_code());
		// Team name and position go on two lines, e.g. position 1 renders as "1号位".
		txtTeam.setText(roster.getTeam_name() + "\n" + roster.getPosition() + "号位");

		// The country code is used as a drawable name, e.g. "cn" looks up drawable cn.
		// getIdentifier returns 0 when no such drawable exists, and the flag is then left unset.
		int indentify_1 = getResources().getIdentifier("my.cyh.dota2baby:drawable/" + roster.getCountry_code(), null, null);
		if (indentify_1 > 0)
			country_code.setImageResource(indentify_1);

		// A team id of 0 skips the badge lookup; otherwise, e.g., id 15 looks up bg_honor_team_15.
		if (roster.getTeam_id() != 0) {
			int indentify_2 = getResources().getIdentifier("my.cyh.dota2baby:drawable/bg_honor_team_" + roster.getTeam_id(), null, null);
			if (indentify_2 > 0)
				team.setImageResource(indentify_2);
		}

		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the picture URL so the full-image screen loads the same source as the
				// thumbnail.
				startActivity(new Intent(getActivity(), CommonImageActivity.class).putExtra("url", roster.getPicture()));
			}
		});

		// Loaded with the rounded display options instead of the default ones used elsewhere.
		ImageLoader.getInstance().displayImage(roster.getPicture(), icon, App.roundOptions);
		return root;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_dialog_cancel:
			dismiss();
			break;
		case R.id.btn_dialog_player_hostory:
			// Dismissing after the activity starts means the dialog is gone when the user comes
			// back.
			startActivity(new Intent(getActivity(), HostoryActivity.class).putExtra("steam_id", roster.getRoster_steam_id()));
			dismiss();
			break;
		case R.id.btn_dialog_player_inventory:
			startActivity(new Intent(getActivity(), InventoryActivity.class).putExtra("steam_id", roster.getRoster_steam_id()));
			dismiss();
			break;
		}
	}

}
