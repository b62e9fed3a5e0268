/*
 * Base for popup windows backed by a list of items. The constructor stores the content view, its
 * context and the data, and makes the popup dismissible by outside touches. It then calls the four
 * subclass hooks in a fixed order. Because the hooks run inside the superclass constructor, a
 * subclass's own field initializers have not yet run when the hooks execute, so the hooks should
 * rely on mContentView, context and mDatas.
 */
package com.jalsanor.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 带列表数据的PopupWindow基类：构造时依次调用beforeInitWeNeedSomeParams、initViews、initEvents、init
 */
public abstract class FigureBasePopupWindowForListView<T> extends PopupWindow {
	protected View mContentView;
	protected Context context;
	protected List<T> mDatas;

	public FigureBasePopupWindowForListView(View contentView, int width, int height, boolean focusable, List<T> mDatas) {
		super(contentView, width, height, focusable);
		this.mContentView = contentView;
		this.context = contentView.getContext();
		this.mDatas = mDatas;
		// 点击外部或返回键时关闭
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		setOutsideTouchable(true);
		// Called with no arguments here, so the hook's params array is always empty.
		beforeInitWeNeedSomeParams();
		initViews();
		initEvents();
		init();
	}

	/**
	 * Looks ids up in the content view, so subclasses can find their widgets from initViews.
	 */
	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}

	protected abstract void beforeInitWeNeedSomeParams(Object... params);

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void init();
}
