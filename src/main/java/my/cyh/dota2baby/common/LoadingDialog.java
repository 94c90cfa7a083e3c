/*
 * Dialog shown while a network request is in flight; the screen that shows it dismisses it from
 * its response listeners, and the user can also close it with the cancel button.
 */
package my.cyh.dota2baby.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;

/**
 * 网络请求时的加载对话框，取消按钮关闭
 */
public class LoadingDialog extends BaseDialogFragment implements OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getDialog() != null) {
			// Only when shown as a dialog; the title has to be removed before the window gets
			// content.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View root = inflater.inflate(R.layout.fragment_dialog_loading, container, false);
		root.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cancel button is the only view given this listener.
		case R.id.btn_dialog_cancel:
			dismiss();
			break;
		}
	}
}
