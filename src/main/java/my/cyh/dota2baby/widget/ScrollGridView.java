/*
 * A GridView that measures itself to the height of all its rows, so a scrolling parent can size it
 * and it never has to scroll itself.
 */
package my.cyh.dota2baby.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在列表项或 ScrollView 中使用的 GridView: 高度为全部内容的高度, 自身不滚动
 */
public class ScrollGridView extends GridView {

	public ScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large bound lets every row be measured. The shift by 2 keeps the
		// size clear of the two top bits, which hold a MeasureSpec's mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
