/*
 * Shows a full-screen pager of images. The "url" extra holds one URL or several joined with "-",
 * each of which becomes a PlaceholderFragment page, and the "position" extra picks the starting
 * page. A "n/total" counter is written once after setup and again on every page change. Each page
 * shows a saved copy from FileUtil.TEMP when one exists, named from the URL's hash and extension,
 * and otherwise loads the URL through the shared image loader.
 */
package my.cyh.dota2baby.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.utils.FileUtil;

public class CommonImageActivity extends ActionBarActivity{
	private ViewPager pager;
	private TextView textView;
	private List<Fragment> fragments;
	private Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_common_image);
		initViews();
	}

	private void initViews() {
		String imgUrl=getIntent().getStringExtra("url");
		int position=getIntent().getIntExtra("position", 0);
		// With an empty "url" nothing is set up: the pager gets no adapter and the counter stays
		// blank.
		if (!TextUtils.isEmpty(imgUrl)) {
			textView=(TextView) findViewById(R.id.txt_common_image);
			pager=(ViewPager) findViewById(R.id.pager_common_image);
			
			fragments=new ArrayList<Fragment>();
			// For example, "a.jpg-b.jpg" yields two pages, in that order.
			if (imgUrl.contains("-")) {
				String[] strings=imgUrl.split("-");
				for (String string:strings) {
					fragments.add(PlaceholderFragment.newIntance(string));
				}
			}else {
				fragments.add(PlaceholderFragment.newIntance(imgUrl));
			}
			
			adapter=new Adapter();
			
			pager.setAdapter(adapter);
			// ViewPager clamps this to a valid page; for example, position 5 with three URLs opens
			// the last one.
			pager.setCurrentItem(position);
			
			pager.setOnPageChangeListener(new OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					if (pager!=null) {
						// The counter is 1-based: the first of three pages reads "1/3".
						textView.setText(pager.getCurrentItem()+1+"/"+adapter.getCount());
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			
			// Sets the initial counter, because the current item was set before the listener was
			// attached, so no onPageSelected arrives for it.
			if (pager!=null) {
				textView.setText(pager.getCurrentItem()+1+"/"+adapter.getCount());
			}
		}
	}
	
	/**
	 * 适配器
	 *
	 */
	public class Adapter extends FragmentPagerAdapter{

		public Adapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return fragments==null?0:fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		 @Override
	        public int getItemPosition(Object object) {
		        return super.getItemPosition(object);
		 }
	}
	/**
	 * 碎片
	 *
	 */
	public static class PlaceholderFragment extends Fragment{
		public static PlaceholderFragment newIntance(String url) {
			PlaceholderFragment fragment=new PlaceholderFragment();
			Bundle bundle=new Bundle();
			bundle.putString("url", url);
			fragment.setArguments(bundle);
			return fragment;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_common_image, container, false);
			return rootView;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			initViews();
		}
		
		private void initViews() {
			String imgUrl=getArguments().getString("url");
			if (!TextUtils.isEmpty(imgUrl)) {
				ImageView image=(ImageView) getView().findViewById(R.id.img_common_image);
				// The local file name is the URL's hash plus the text after its last dot. A URL
				// ending "photo.png" whose hash is 12345 maps to TEMP/12345.png; a URL with no dot
				// uses the whole URL as the extension.
				String imgKey=String.valueOf(imgUrl.hashCode());
				FileUtil.createPath(FileUtil.TEMP);
				String[] parts = imgUrl.split("\\.");
				String extension = parts[parts.length-1];
				imgKey=FileUtil.TEMP+"/"+imgKey+"."+extension;
				// A saved local copy always takes precedence over loading from the network; this
				// class only reads such files and never writes them.
				if (FileUtil.exists(imgKey)) {
					Drawable drawable=FileUtil.getImageDrawable(imgKey);
					image.setImageDrawable(drawable);//设置图片
				}else {
					ImageLoader.getInstance().displayImage(imgUrl,image,App.defaultOptions);
				}
			}
		}
	}
}
