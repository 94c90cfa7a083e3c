/*
 * Lets the user pick two stored search filters, a skill level and a ladder type, using two radio
 * groups kept under the keys "search_hostory_skill" and "search_hostory_ladder". When the view is
 * built, each group is preselected from its stored string. On OK, the checked buttons are mapped
 * back to strings and written, then the host activity is told through DialogImpl and the dialog
 * closes. Cancel closes without writing, so the stored values change only on OK.
 */
package my.cyh.dota2baby.park.hostory;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.utils.SharedUtil;

public class HostorySearchDialog extends BaseDialogFragment implements OnClickListener {
	/**
	 * Host activity, set in onAttach. The cast throws ClassCastException if the activity does not
	 * implement DialogImpl, and onClick needs this field to be set.
	 */
	private DialogImpl dialogImpl;
	private RadioGroup radioGroupSkill;
	private RadioGroup radioGroupLadder;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		dialogImpl = (DialogImpl) activity;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			// The title bar is removed here because requestFeature has to run before the dialog's
			// content is set, which happens after onCreateView returns.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View root = inflater.inflate(R.layout.fragment_dialog_hostory_search, container,false);
		
		radioGroupSkill = (RadioGroup) root.findViewById(R.id.radioGroup_dialog_hostory_skill);
		String skill = SharedUtil.getString(getActivity(), "search_hostory_skill");
		// A missing or empty value selects "all". Any stored string other than the four known ones
		// falls through to the n button; for example, a stored "x" checks
		// radio_dialog_hostory_skill_n.
		if (TextUtils.isEmpty(skill)) {
			radioGroupSkill.check(R.id.radio_dialog_hostory_skill_all);
		} else {
			if (skill.equals("all")) {
				radioGroupSkill.check(R.id.radio_dialog_hostory_skill_all);
			} else if (skill.equals("pro")) {
				radioGroupSkill.check(R.id.radio_dialog_hostory_skill_pro);
			} else if (skill.equals("vh")) {
				radioGroupSkill.check(R.id.radio_dialog_hostory_skill_vh);
			} else if (skill.equals("h")) {
				radioGroupSkill.check(R.id.radio_dialog_hostory_skill_h);
			} else {
				radioGroupSkill.check(R.id.radio_dialog_hostory_skill_n);
			}
		}
		
		radioGroupLadder = (RadioGroup) root.findViewById(R.id.radioGroup_dialog_hostory_ladder);
		String ladder = SharedUtil.getString(getActivity(), "search_hostory_ladder");
		// An empty value selects "all". Any unrecognised value, not only "solo", checks the solo
		// button.
		if (TextUtils.isEmpty(ladder)) {
			radioGroupLadder.check(R.id.radio_dialog_hostory_ladder_all);
		} else {
			if (ladder.equals("all")) {
				radioGroupLadder.check(R.id.radio_dialog_hostory_ladder_all);
			} else if (ladder.equals("y")) {
				radioGroupLadder.check(R.id.radio_dialog_hostory_ladder_y);
			} else if (ladder.equals("n")) {
				radioGroupLadder.check(R.id.radio_dialog_hostory_ladder_n);
			} else {
				radioGroupLadder.check(R.id.radio_dialog_hostory_ladder_solo);
			}
		}
		
		
		root.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		root.findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
		
		return root; 
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_cancel:
			this.dismiss();
			break;
		case R.id.btn_dialog_ok:
			// Each button id maps to the same string the restore code in onCreateView checks for,
			// so reopening the dialog shows the saved choice. When nothing is checked (id -1), the
			// default branch stores "all".
			switch(radioGroupSkill.getCheckedRadioButtonId()) {
			case R.id.radio_dialog_hostory_skill_all:
				SharedUtil.putString(getActivity(), "search_hostory_skill", "all");
				break;
			case R.id.radio_dialog_hostory_skill_pro:
				SharedUtil.putString(getActivity(), "search_hostory_skill", "pro");
				break;
			case R.id.radio_dialog_hostory_skill_vh:
				SharedUtil.putString(getActivity(), "search_hostory_skill", "vh");
				break;
			case R.id.radio_dialog_hostory_skill_h:
				SharedUtil.putString(getActivity(), "search_hostory_skill", "h");
				break;
			case R.id.radio_dialog_hostory_skill_n:
				SharedUtil.putString(getActivity(), "search_hostory_skill", "n");
				break;
			default:
				SharedUtil.putString(getActivity(), "search_hostory_skill", "all");
				break;
			}
			switch(radioGroupLadder.getCheckedRadioButtonId()) {
			case R.id.radio_dialog_hostory_ladder_all:
				SharedUtil.putString(getActivity(), "search_hostory_ladder", "all");
				break;
			case R.id.radio_dialog_hostory_ladder_y:
				SharedUtil.putString(getActivity(), "search_hostory_ladder", "y");
				break;
			case R.id.radio_dialog_hostory_ladder_n:
				SharedUtil.putString(getActivity(), "search_hostory_ladder", "n");
				break;
			case R.id.radio_dialog_hostory_ladder_solo:
				SharedUtil.putString(getActivity(), "search_hostory_ladder", "solo");
				break;
			default:
				SharedUtil.putString(getActivity(), "search_hostory_ladder", "all");
				break;
			}
			// Runs only after both values are written, and receives null, so a host that reads the
			// stored keys inside onDialog sees the new selection.
			dialogImpl.onDialog(null);
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
