/*
 * Feeds an emoticon grid: EmoteTool supplies the count and each code, and this adapter turns each
 * position into an image cell or the trailing delete cell.
 */
package my.cyh.dota2baby.utils.emote;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import my.cyh.dota2baby.R;

/**
 * 表情键盘 (GridView) 的适配器: 每格一个表情, 顺序同 EmoteTool.getStrings, 最后一格为删除键
 */
public class EmoteAdapter extends BaseAdapter {
	private Context context;
	private EmoteTool emoteTool;
	private int padding;

	public EmoteAdapter(Context context) {
		this.context = context;
		emoteTool = new EmoteTool(context);
		// Converts 8 dp to pixels; at a density of 2.0 this gives 16 px of padding on every side.
		padding = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return emoteTool.getCount();
	}

	/**
	 * 表情的文字, 删除键为 null
	 */
	@Override
	public String getItem(int position) {
		// With getCount at 21, positions 0 to 19 map to "[fac01]" through "[fac20]" and position
		// 20 is the delete key.
		return position == getCount() - 1 ? null : emoteTool.getStrings(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; every call builds a fresh view.
		String text = getItem(position);
		if (text == null) {
			TextView delete = new TextView(context);
			delete.setText("删除");
			delete.setTextColor(0xff424242);
			delete.setGravity(Gravity.CENTER);
			delete.setBackgroundResource(R.drawable.emote_delete);
			delete.setPadding(padding, padding, padding, padding);
			return delete;
		}
		ImageView image = new ImageView(context);
		// Strips the brackets to get the bare code, so "[fac03]" becomes "fac03" and resolves
		// drawable emote_fac03.
		image.setImageResource(emoteTool.getResId(text.substring(1, text.length() - 1)));
		image.setPadding(padding, padding, padding, padding);
		return image;
	}
}
