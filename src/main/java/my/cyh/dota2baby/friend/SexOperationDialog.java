/*
 * Shows a dialog with two sex buttons. A click writes "male" or "famale" into App.baby, notifies
 * the hosting activity through DialogImpl with the key "sex", and closes the dialog.
 */
package my.cyh.dota2baby.friend;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.impl.DialogImpl;

public class SexOperationDialog extends BaseDialogFragment implements
		View.OnClickListener {

	private DialogImpl dialogImpl;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement DialogImpl; otherwise this cast throws
		// ClassCastException.
		dialogImpl = (DialogImpl) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getDialog() is null when the fragment is embedded instead of shown as a dialog.
		// requestFeature has to be called before the content is added.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View rootView = inflater.inflate(R.layout.fragment_dialog_sex_operation,
				container, false);
		rootView.findViewById(R.id.btn_dialog_male).setOnClickListener(this);
		rootView.findViewById(R.id.btn_dialog_famale).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_male:
			App.baby.setSex("male");
			// App.baby is updated before the callback, so the new value is already in place when
			// the host is notified.
			dialogImpl.onDialog("sex");
			dismiss();
			break;
		case R.id.btn_dialog_famale:
			App.baby.setSex("famale");
			dialogImpl.onDialog("sex");
			dismiss();
			break;
		}
	}

}
