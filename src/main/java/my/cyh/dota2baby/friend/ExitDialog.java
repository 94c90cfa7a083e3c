/*
 * Confirms logging out. Cancel only closes the dialog. OK wipes the locally stored user, economy
 * items, messages and votes, clears the cached feedback and the push setting, and then ends the
 * process.
 */
package my.cyh.dota2baby.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.mapper.EconItemMapper;
import my.cyh.dota2baby.mapper.MessageMapper;
import my.cyh.dota2baby.mapper.VoteMapper;
import my.cyh.dota2baby.utils.SharedUtil;

/**
 * 退出dialog
 */
public class ExitDialog extends BaseDialogFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getDialog is null when the fragment is embedded rather than shown as a dialog. The title
		// feature has to be requested before the dialog gets its content.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View root = inflater.inflate(R.layout.fragment_dialog_exit, container,
				false);
		root.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		root.findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_cancel:
			dismiss();
			break;
		case R.id.btn_dialog_ok:
			// 删除数据
			BabyMapper.getInstance().deleteBaby(getActivity(), App.baby);
			EconItemMapper.getInstance().delete(getActivity());
			MessageMapper.getInstance().delete(getActivity());
			VoteMapper.getInstance().delete(getActivity());
			SharedUtil.putString(getActivity(),
					"chace_feedback", "");
			SharedUtil.putInt(getActivity(), "setup_push", -1);
			// Kills the process, so App.baby and other in-memory state cannot outlive the deleted
			// data.
			System.exit(0);
			break;
		}
	}

}
