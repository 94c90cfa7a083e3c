/*
 * Dialog that lets the user pick which sex to search for nearby and keeps the choice in SharedUtil
 * under "search_sex" as "", "famale" or "male". On OK the value is saved first and the host
 * activity is then told through DialogImpl.onDialog(null), so the host can read the new value at
 * once.
 */
package my.cyh.dota2baby.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.utils.SharedUtil;

public class NearbySearchDialog extends BaseDialogFragment implements View.OnClickListener {

    private RadioGroup radioGroup;

    private DialogImpl dialogImpl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement DialogImpl; any other activity makes this cast throw
        // when the dialog is attached.
        dialogImpl = (DialogImpl) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null != getDialog()) {
            // The title is removed only when shown as a dialog; getDialog() is null when the
            // fragment is embedded in a layout.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View rootView = inflater.inflate(R.layout.fragment_dialog_nearby_search, container, false);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup_dialog_nearby_search);
        String sex = SharedUtil.getString(getActivity(), "search_sex");
        // An empty or missing value means no filter; any stored value other than "famale" checks
        // male.
        if (TextUtils.isEmpty(sex)) {
            radioGroup.check(R.id.radio_dialog_nearby_void);
        } else if (sex.equals("famale")) {
            radioGroup.check(R.id.radio_dialog_nearby_female);
        } else {
            radioGroup.check(R.id.radio_dialog_nearby_male);
        }

        rootView.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_dialog_ok).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dialog_cancel:
                dismiss();
                break;
            case R.id.btn_dialog_ok:
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_dialog_nearby_void:
                        SharedUtil.putString(getActivity(), "search_sex", "");
                        break;
                    case R.id.radio_dialog_nearby_female:
                        SharedUtil.putString(getActivity(), "search_sex", "famale");
                        break;
                    case R.id.radio_dialog_nearby_male:
                        SharedUtil.putString(getActivity(), "search_sex", "male");
                        break;
                    // With nothing checked the filter is cleared, the same as the no-filter
                    // choice.
                    default:
                        SharedUtil.putString(getActivity(), "search_sex", "");
                        break;
                }
                dialogImpl.onDialog(null);
                dismiss();
                break;
        }
    }
}
