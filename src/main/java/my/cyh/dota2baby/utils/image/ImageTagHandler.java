/*
 * handleTag ignores every call except the closing html tag; at that call it pairs each ImageSpan
 * with a ClickableSpan over the same characters, capturing each span's image source.
 */
package my.cyh.dota2baby.utils.image;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import org.xml.sax.XMLReader;

import my.cyh.dota2baby.common.CommonImageActivity;

/**
 * 让 Html 中的图片可以点击: 点击后用 CommonImageActivity 查看大图 (TextView 需 LinkMovementMethod).
 * Html 自己处理 <img>, 只把不认识的标签交给这里; 解析器补上的 <html> 最后关闭, 那时全部图片都已在 output 中.
 */
public class ImageTagHandler implements Html.TagHandler {
	private Context context;

	public ImageTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// Opening tags and every other unknown tag are skipped, so the span work runs once, after
		// all images exist.
		if (opening || !tag.equalsIgnoreCase("html")) {
			return;
		}
		for (ImageSpan span : output.getSpans(0, output.length(), ImageSpan.class)) {
			// Captured into a final local so each click handler keeps its own image's source.
			final String url = span.getSource();
			output.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					context.startActivity(new Intent(context, CommonImageActivity.class).putExtra("url", url));
				}
			}, output.getSpanStart(span), output.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
