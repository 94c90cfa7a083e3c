/*
 * Html.fromHtml calls getDrawable for each img tag; each call returns a level-list drawable that
 * shows the placeholder at once, and UIL's completion callback later adds the loaded bitmap as
 * level 1 and re-sets the TextView's text so the layout picks up the new size.
 */
package my.cyh.dota2baby.utils.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import my.cyh.dota2baby.common.App;

/**
 * Html 中 <img> 的图片: 先显示占位图, 再用 UIL 异步加载 (磁盘缓存即 App 中配置的 cacheDir),
 * 加载完成后换上图片并刷新 TextView
 */
public class HtmlImageGetter implements Html.ImageGetter {
	private TextView textView;
	private Drawable placeholder;

	/**
	 * @param cacheDir 图片缓存目录, 即 App 给 UIL 配置的 "dota2baby/cache"
	 */
	public HtmlImageGetter(TextView textView, String cacheDir, Drawable placeholder) {
		this.textView = textView;
		this.placeholder = placeholder;
	}

	@Override
	public Drawable getDrawable(String source) {
		// level 0 为占位图, 加载完成后加入 level 1 的图片并切换过去
		final LevelListDrawable drawable = new LevelListDrawable();
		drawable.addLevel(0, 0, placeholder);
		// Bounds are set here because the image span sizes itself from them; placeholder must
		// therefore be non-null.
		drawable.setBounds(0, 0, placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight());
		ImageLoader.getInstance().loadImage(source, App.defaultOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// With a null bitmap the drawable stays on level 0, so the placeholder keeps
				// showing.
				if (bitmap != null) {
					drawable.addLevel(1, 1, new BitmapDrawable(textView.getResources(), bitmap));
					drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					drawable.setLevel(1);
					// 重新排版, 使图片的新尺寸生效
					textView.setText(textView.getText());
				}
			}
		});
		return drawable;
	}
}
