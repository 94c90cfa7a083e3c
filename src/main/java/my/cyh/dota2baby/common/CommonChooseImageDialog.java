/*
 * Picks one image from the gallery and copies its bytes into FileUtil.TEMP under the name held in
 * App.tempString, then tells the host activity through DialogImpl.onDialog("icon"). The caller
 * must set App.tempString before showing the dialog, and the host activity must implement
 * DialogImpl. The copy runs only after the gallery returns OK with data, and the dialog closes
 * whatever the outcome.
 */
package my.cyh.dota2baby.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.utils.FileUtil;

/**
 * 从相册取一张图片, 存为 FileUtil.TEMP/App.tempString (文件名由调用者先设好),
 * 然后通知所在 Activity: onDialog("icon")
 */
public class CommonChooseImageDialog extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult for the gallery pick.
	 */
	private static final int GALLERY = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			// getDialog() is null when the fragment is embedded rather than shown as a dialog, and
			// requestFeature has to run before the window gets its content.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View rootView = inflater.inflate(R.layout.fragment_dialog_choose_image, container, false);
		rootView.findViewById(R.id.btn_dialog_gallery).setOnClickListener(this);
		rootView.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_gallery:
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY);
			break;
		default:
			dismiss();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a null intent skips the copy and only dismisses.
		if (resultCode == Activity.RESULT_OK && data != null) {
			try {
				FileUtil.createPath(FileUtil.TEMP);
				// Overwrites any earlier file with the same name in FileUtil.TEMP.
				OutputStream out = new FileOutputStream(new File(FileUtil.TEMP, App.tempString));
				try {
					InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
					byte[] buffer = new byte[8192];
					// read returns -1 at end of stream, which ends the loop; each pass writes only
					// the n bytes actually read.
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					in.close();
				} finally {
					// The output file is closed even when reading fails; the exception then
					// reaches the catch and onDialog is not called.
					out.close();
				}
				((DialogImpl) getActivity()).onDialog("icon");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "图片读取失败", Toast.LENGTH_SHORT).show();
			}
		}
		// Runs on every path (success, failure or cancel), so the dialog never stays open after a
		// result.
		dismiss();
	}
}
