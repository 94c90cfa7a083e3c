/*
 * Shows a dialog with no title and two buttons, reports the pick to the host activity as "reply"
 * or "thread", then closes. onAttach casts the host activity to DialogImpl, so only such
 * activities can show it; ForumRepliesActivity passes the string on to its list fragment.
 */
package my.cyh.dota2baby.message.replies;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.impl.DialogImpl;

public class RepliesOperationDialog extends BaseDialogFragment implements View.OnClickListener {
    private DialogImpl dialogImpl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement DialogImpl fails here with a ClassCastException.
        dialogImpl = (DialogImpl) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title feature must be requested before the dialog's content is set; getDialog is
            // null when the fragment is embedded rather than shown as a dialog.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.fragment_dialog_replies_operation, container, false);
        root.findViewById(R.id.btn_dialog_reply).setOnClickListener(this);
        root.findViewById(R.id.btn_dialog_thread).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dialog_reply:
                dialogImpl.onDialog("reply");
                dismiss();
                break;
            case R.id.btn_dialog_thread:
                dialogImpl.onDialog("thread");
                dismiss();
                break;
        }
    }
}
