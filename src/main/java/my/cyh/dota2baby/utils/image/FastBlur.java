/*
 * doBlur picks the bitmap to write, reads its pixels into an array and calls blurPass twice: rows
 * into tmp, then columns from tmp back into pix, before writing pix back.
 */
package my.cyh.dota2baby.utils.image;

import android.graphics.Bitmap;

/**
 * 图片模糊工具：对每个颜色通道先横向再纵向做滑动窗口的盒式模糊
 */
public class FastBlur {

	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// With reuse allowed and a mutable bitmap the blur is done in place; otherwise a mutable
		// copy is made, using ARGB_8888 when the source reports no config.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(sentBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : sentBitmap.getConfig(), true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		blurPass(pix, tmp, w, h, radius, 1, w);
		blurPass(tmp, pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 沿一个方向模糊：lines条线，每条length个像素，step为线内相邻像素的下标差，lineStep为相邻线的下标差
	 */
	private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				// The window starts centred on pixel 0 with clamped edges, so with radius 1 the
				// first sums are in[0] + in[0] + in[1].
				int p = in[base + clamp(i, length) * step];
				a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				// Integer division truncates each channel's mean; each sum stays at most 255 times
				// the window, well inside int.
				out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				// Slides the window one step: the clamped pixel entering on the right is added and
				// the one leaving on the left is subtracted.
				int add = in[base + clamp(i + radius + 1, length) * step];
				int del = in[base + clamp(i - radius, length) * step];
				a += (add >>> 24) - (del >>> 24);
				r += ((add >> 16) & 0xff) - ((del >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((del >> 8) & 0xff);
				b += (add & 0xff) - (del & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
