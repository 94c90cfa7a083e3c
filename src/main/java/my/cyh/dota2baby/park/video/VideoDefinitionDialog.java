/*
 * Lets the user pick a video quality: it lists a label for each non-empty URL passed in, checks
 * the current label, and on a tap passes the chosen label to the host activity's
 * DialogImpl.onDialog before closing. newInstance puts the URLs and the current label into the
 * arguments, onCreateView builds names from them, and onItemClick reads names by grid position.
 */
package my.cyh.dota2baby.park.video;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.impl.DialogImpl;

/**
 * 视频清晰度选择dialog
 * 
 */
public class VideoDefinitionDialog extends DialogFragment implements
		AdapterView.OnItemClickListener {

	private DialogImpl dialogImpl;

	/** The definitions in the order of the URL list: HD1080, HD720, SD and LD (videoUri). */
	public static final String[] DEFINITIONS = {"HD1080", "HD720", "SD", "LD"};

	/** The definitions that have a URL, as the grid shows them. */
	private ArrayList<String> names;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement DialogImpl, or this cast throws ClassCastException when
		// the dialog attaches.
		dialogImpl = (DialogImpl) activity;
	}

	/**
	 * Returns a new dialog that carries the list under "strings" and the current label under
	 * "string"; the receiver's own arguments are not set.
	 */
	public VideoDefinitionDialog newInstance(ArrayList<String> list,
			String method) {
		VideoDefinitionDialog dialog = new VideoDefinitionDialog();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("strings", list);
		bundle.putString("string", method);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getDialog() != null) { // 实现无标题框图
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.fragment_dialog_video_definition, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.grid_dialog_video_definition);
		ArrayList<String> list = getArguments().getStringArrayList("strings");
		names = new ArrayList<String>();
		// Position i of the list maps to DEFINITIONS[i], so the list may hold at most four
		// entries; null or empty ones are skipped, so [null, x, y, null] gives HD720 and SD.
		for (int i = 0; i < list.size(); i++) {
			if (!TextUtils.isEmpty(list.get(i))) {
				names.add(DEFINITIONS[i]);
			}
		}
		gridView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, names));
		gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		// The label is checked only if it equals one of the shown names; if it is absent, indexOf
		// yields -1.
		gridView.setItemChecked(names.indexOf(getArguments().getString("string")), true);
		gridView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes names, so the callback gets a label such as SD, not a URL.
		dialogImpl.onDialog(names.get(position));
		dismiss();
	}
}
