/*
 * A dialog with cancel and OK buttons that tells its host activity when OK is pressed and closes
 * in both cases; the host activity is reached through the DialogImpl interface captured on attach.
 */
package my.cyh.dota2baby.park.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.impl.DialogImpl;

public class ForumPageDialog extends BaseDialogFragment implements OnClickListener {
	
	private DialogImpl dialogImpl;
	private RadioGroup radioGroup;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast makes any host activity that does not implement DialogImpl fail here with a
		// ClassCastException, so the field is set before any button can be clicked.
		dialogImpl = (DialogImpl) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(getDialog()!=null){
			// The title feature has to be requested before the content view is added, which is why
			// it happens before inflating; there is no dialog when the fragment is embedded, hence
			// the null check.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.fragment_dialog_forum_page, container, false);
		view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
		return view;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_cancel:
			dismiss();
			break;
		case R.id.btn_dialog_ok:
			// No payload is passed, so the host only learns that OK was chosen.
			dialogImpl.onDialog(null);
			dismiss();
		default:
			break;
		}
	}
	

}
