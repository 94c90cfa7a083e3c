/*
 * Grid adapter that takes the same "-"-joined URL string as the image pager and shows one cell per
 * URL, loaded through the shared image loader with App.defaultOptions.
 */
package my.cyh.dota2baby.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import my.cyh.dota2baby.R;

public class CommonPicturesAdapter extends BaseAdapter{
	private Context context;
	private String[] strings;
	public CommonPicturesAdapter(Context context,String string) {
		this.context=context;
		// A null or empty string leaves strings null, so getCount returns 0 and getItem is never
		// reached.
		if (!TextUtils.isEmpty(string)) {
			if (string.contains("-")) {
				strings=string.split("-");
			}else {
				strings=new String[1];
				strings[0]=string;
			}
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return strings==null?0:strings.length;
	}

	@Override
	public String getItem(int position) {
		return strings[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Always inflates a new cell and ignores the recycled view passed in.
		view=LayoutInflater.from(context).inflate(R.layout.item_grid_picture_show, null);
		ImageView icon=(ImageView) view.findViewById(R.id.img_item_picture);
		ImageLoader.getInstance().displayImage(getItem(position), icon, App.defaultOptions);
		return view;
	}
	
}
