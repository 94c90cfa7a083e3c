/*
 * Loading dialog with no title bar that shows an offline-data initialization message; back presses
 * and outside taps cannot close it, so the cancel button is the user's only way to dismiss it.
 */
package my.cyh.dota2baby.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;

public class InitializationDialog extends BaseDialogFragment implements OnClickListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View root = inflater.inflate(R.layout.fragment_dialog_loading, container, false);
		TextView textView = (TextView) root.findViewById(R.id.txt_dialog_title);
		textView.setText("初始化离线数据..");
		root.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		// Turns off dismissal by back key and outside touch; dismiss() from onClick still works.
		setCancelable(false);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_cancel:
			dismiss();
			break;
		}
	}
	
}
