/*
 * A horizontal scroller whose only child must be a LinearLayout. initDatas clears that child and
 * adds one view per adapter item. It then estimates how many items fit on one screen from the
 * first item's measured width.
 */
package com.jalsanor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动的图片条：子布局为一个横向LinearLayout，条目由adapter生成
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	private int mCountOneScreen;// 一屏可显示的条目数

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 按adapter重新生成全部条目
	 */
	public void initDatas(BaseAdapter adapter) {
		LinearLayout container = (LinearLayout) getChildAt(0);
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
		// Stays zero when the adapter is empty or the first item measures zero wide.
		mCountOneScreen = 0;
		if (container.getChildCount() > 0) {
			View first = container.getChildAt(0);
			first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			// Before layout the view's width is zero, so the display width is used instead.
			int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			if (first.getMeasuredWidth() > 0) {
				// Rounded up so that a partly visible item counts: a 1080-pixel width with
				// 300-pixel items gives (1080+299)/300 = 4.
				mCountOneScreen = (width + first.getMeasuredWidth() - 1) / first.getMeasuredWidth();
			}
		}
	}

	public int getmCountOneScreen() {
		return mCountOneScreen;
	}
}
