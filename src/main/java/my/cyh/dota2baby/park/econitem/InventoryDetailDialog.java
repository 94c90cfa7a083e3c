/*
 * Shows one inventory item in a dialog: a large icon, the coloured name, its type, and description
 * and tag text rendered from HTML. The item arrives in the arguments from newInstance, which both
 * inventory fragments call when an item is clicked, and the cancel button dismisses the dialog.
 */
package my.cyh.dota2baby.park.econitem;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseDialogFragment;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.po.EconItem;
import my.cyh.dota2baby.utils.image.HtmlImageGetter;

public class InventoryDetailDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The item is stored with putSerializable, so EconItem has to be Serializable.
     */
    public static InventoryDetailDialog newInstance(EconItem econItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", econItem);
        InventoryDetailDialog dialog = new InventoryDetailDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog() is null when the fragment is shown embedded; the no-title feature must be
        // requested before the content view is set.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.fragment_dialog_inventory_detail, container, false);
        root.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);

        ImageView icon = (ImageView) root.findViewById(R.id.img_dialog_inventory_icon);
        TextView name = (TextView) root.findViewById(R.id.txt_dialog_inventory_name);
        TextView type = (TextView) root.findViewById(R.id.txt_dialog_inventory_type);
        TextView description = (TextView) root.findViewById(R.id.txt_dialog_inventory_description);
        TextView tag = (TextView) root.findViewById(R.id.txt_dialog_inventory_tag);

        EconItem econItem = (EconItem) getArguments().getSerializable("bean");
        if (econItem == null) {
            dismiss();
        }

        // Uses the same image URL scheme as the inventory rows, but at 196x196.
        ImageLoader.getInstance().displayImage("http://steamcommunity-a.akamaihd.net/economy/image/" + econItem.getIcon_url() + "/196x196", icon, App.defaultOptions);

        // The D2D2D2 name colour is swapped for 616161, as in the list rows.
        String name_color = econItem.getName_color();
        name.setText(Html.fromHtml(new StringBuilder()
                .append("<font color='#")
                .append(name_color.equals("D2D2D2") ? "616161" : name_color)
                .append("' >")
                .append(econItem.getName())
                .append("</font>")
                .toString()));

        type.setText(econItem.getType());
        // The description HTML has #D2D2D2 replaced by #616161; embedded images go through
        // HtmlImageGetter, which receives the TextView, a cache directory and the launcher icon.
        description.setText(Html.fromHtml(econItem.getDescription().replace("#D2D2D2", "#616161"), new HtmlImageGetter(description, "/dota2baby/cache", getActivity().getResources().getDrawable(R.drawable.ic_launcher)), null));

        // The tag HTML gets the same colour swap but no image getter.
        tag.setText(Html.fromHtml(econItem.getTag().replace("#D2D2D2", "#616161")));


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
