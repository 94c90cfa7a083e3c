/*
 * Shows a small untitled dialog with copy and delete buttons. A click reports "copy" or "delete"
 * to the host activity through DialogImpl and then closes the dialog.
 */
package my.cyh.dota2baby.message.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.impl.DialogImpl;

public class ChatOperationDialog extends BaseDialogFragment implements View.OnClickListener{

	private DialogImpl dialogImpl;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement DialogImpl, or this cast throws ClassCastException.
		dialogImpl=(DialogImpl)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getDialog() is null when the fragment is embedded rather than shown as a dialog; the
		// title is removed before the content is inflated.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View root=inflater.inflate(R.layout.fragment_dialog_chat_operation, container, false);
		root.findViewById(R.id.btn_dialog_copy).setOnClickListener(this);
		root.findViewById(R.id.btn_dialog_delete).setOnClickListener(this);
		return root;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_dialog_copy:
			dialogImpl.onDialog("copy");
			dismiss();
			break;
		case R.id.btn_dialog_delete:
			dialogImpl.onDialog("delete");
			dismiss();
			break;
		default:
			break;
		}
	}
}
