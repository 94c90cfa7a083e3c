/*
 * Lets the user pick the inventory view mode (grid, list, or list without icons), stored as 1, 2
 * or 3 under search_inventory_model through SharedUtil. The dialog preselects the stored mode,
 * writes the choice on OK, then asks the host activity to rebuild its fragment before dismissing.
 */
package my.cyh.dota2baby.park.econitem;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.utils.SharedUtil;

public class InventorySearchDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The host activity, cast in onAttach; a host that does not implement DialogImpl fails there
     * with ClassCastException.
     */
    private DialogImpl dialogImpl;
    private RadioGroup radioGroup;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        dialogImpl = (DialogImpl) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.fragment_dialog_inventory_search, container, false);
        radioGroup = (RadioGroup) root.findViewById(R.id.radioGroup_dialog_inventory_search);

        // An unset or unknown mode preselects the grid, matching the default branch in
        // InventoryActivity.onDialog.
        int model = SharedUtil.getInt(getActivity(), "search_inventory_model");
        switch (model) {
            case 1:
                radioGroup.check(R.id.radio_dialog_inventory_grid);
                break;
            case 2:
                radioGroup.check(R.id.radio_dialog_inventory_list);
                break;
            case 3:
                radioGroup.check(R.id.radio_dialog_inventory_list_void);
                break;
            default:
                radioGroup.check(R.id.radio_dialog_inventory_grid);
                break;
        }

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

                // The mode is written before onDialog runs because the host reads it back from
                // SharedUtil when choosing the fragment; an unexpected checked id stores 1.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_dialog_inventory_grid:
                        SharedUtil.putInt(getActivity(), "search_inventory_model", 1);
                        break;
                    case R.id.radio_dialog_inventory_list:
                        SharedUtil.putInt(getActivity(), "search_inventory_model", 2);
                        break;
                    case R.id.radio_dialog_inventory_list_void:
                        SharedUtil.putInt(getActivity(), "search_inventory_model", 3);
                        break;
                    default:
                        SharedUtil.putInt(getActivity(), "search_inventory_model", 1);
                        break;
                }

                dialogImpl.onDialog(null);
                dismiss();
                break;
        }
    }
}
