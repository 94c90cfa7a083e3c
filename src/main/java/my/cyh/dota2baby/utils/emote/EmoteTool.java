/*
 * Maps emoticon codes to drawables by name: getStrings builds each code for the keyboard, getResId
 * looks a code up with getIdentifier, and replace scans text and overlays matching images.
 */
package my.cyh.dota2baby.utils.emote;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具. 表情在文字中写作 [fac01]..[fac20], 图片为 drawable emote_fac01..emote_fac20;
 * 表情键盘的最后一格是删除键.
 */
public class EmoteTool {
	/** 表情个数 */
	private static final int SIZE = 20;
	/**
	 * Matches only "[fac", exactly two digits and "]"; group 1 is the bare code, e.g. "fac07" from
	 * "[fac07]".
	 */
	private static final Pattern PATTERN = Pattern.compile("\\[(fac\\d{2})\\]");

	private Context context;

	public EmoteTool(Context context) {
		this.context = context;
	}

	/**
	 * 表情键盘的格数: 全部表情加一个删除键
	 */
	public int getCount() {
		return SIZE + 1;
	}

	/**
	 * 第 position 格表情的文字, 如 "[fac01]"
	 */
	public String getStrings(int position) {
		// Locale.US keeps the digits ASCII on any device locale; position 0 gives "[fac01]" and 19
		// gives "[fac20]".
		return String.format(Locale.US, "[fac%02d]", position + 1);
	}

	/**
	 * 表情图片的资源 id, code 如 "fac01"; 没有时为 0
	 */
	int getResId(String code) {
		return context.getResources().getIdentifier("emote_" + code, "drawable", context.getPackageName());
	}

	/**
	 * 把文字中的表情标记换成图片 (null 当作 "")
	 */
	public CharSequence replace(String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = PATTERN.matcher(spannable);
		while (matcher.find()) {
			int id = getResId(matcher.group(1));
			// A code with no drawable, such as "[fac99]", gets id 0 and stays as plain text.
			if (id != 0) {
				Drawable drawable = context.getResources().getDrawable(id);
				// Without bounds the drawable would have zero size and draw nothing; the intrinsic
				// size keeps the picture at its own dimensions.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
