/*
 * Stretches a header image while the content sits at its top and the finger moves down, then drops
 * it back to its original height on release. dispatchTouchEvent keeps the last Y, turns each move
 * into a damped amount and adds it to stretch. setStretch writes the header's original height plus
 * that amount into its layout params. Until init supplies the header, every event goes to
 * ScrollView unchanged.
 */
package my.cyh.dota2baby.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 在顶部向下拉时拉长头部图片的 ScrollView, 松手后头部恢复原高度. 使用前调用 init(头部图片).
 */
public class PullScrollView extends ScrollView {
	/**
	 * Null until init is called; while it is null no event is intercepted.
	 */
	private ImageView header;
	/** 头部原高度 */
	private int headerHeight;
	/** 头部被拉长的高度 */
	private float stretch;
	/**
	 * Y of the previous down or move event, so each move adds only its own distance.
	 */
	private float lastY;

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(ImageView header) {
		this.header = header;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (header != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 阻尼: 头部只拉长手指移动距离的一半
				float dy = (ev.getY() - lastY) / 2;
				lastY = ev.getY();
				// Starting a stretch needs scroll position 0 and a downward move. Once stretched,
				// upward moves are still consumed here until stretch is back at 0, so the content
				// does not scroll in the middle of a stretch.
				if (getScrollY() == 0 && (dy > 0 || stretch > 0)) {
					// Only on the first stretching move is the height recorded, so later moves add
					// to the unstretched height. For example, a 200 px header and a 30 px downward
					// move give dy 15 and a height of 215.
					if (stretch == 0) {
						headerHeight = header.getHeight();
						// 拉动头部时取消子 View 的按下和本身的滚动
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
					// Clamped at 0, so pushing up past the start never shrinks the header below
					// its recorded height.
					setStretch(Math.max(0, stretch + dy));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (stretch > 0) {
					setStretch(0);
					return true;
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void setStretch(float stretch) {
		this.stretch = stretch;
		ViewGroup.LayoutParams params = header.getLayoutParams();
		// Stretch stays a float so half-pixel steps add up; only the sum is truncated to whole
		// pixels.
		params.height = headerHeight + (int) stretch;
		header.setLayoutParams(params);
	}
}
