/*
 * Caches the child views of one list row so that an adapter's getView can reuse inflated rows. get
 * either inflates a new row and tags it with a fresh holder, or takes the holder back out of a
 * recycled row's tag and updates its position. getView looks each id up once and remembers it in a
 * sparse array keyed by id. The setters build on getView and return the holder, so calls chain to
 * fill text, resource images or local image files.
 */
package com.jalsanor.app.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsanor.app.BaseApplication;

/**
 * 通用ViewHolder：缓存条目内的控件，供FigureCommonAdapter使用
 */
public class FigureViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private FigureViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mPosition = position;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this holder again when the list passes the row back as
		// convertView.
		mConvertView.setTag(this);
	}

	/**
	 * convertView为空时新建，否则复用其中的ViewHolder
	 */
	public static FigureViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new FigureViewHolder(context, parent, layoutId, position);
		}
		// Every convertView passed in must have been inflated through this class, since its tag is
		// cast to FigureViewHolder.
		FigureViewHolder holder = (FigureViewHolder) convertView.getTag();
		// The position is refreshed because the same row object now shows a different item.
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// An id that is not found is stored as null, so later calls repeat the lookup.
			mViews.put(viewId, view);
		}
		return view;
	}

	public FigureViewHolder setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public FigureViewHolder setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
		return this;
	}

	/**
	 * 显示本地图片文件
	 */
	public FigureViewHolder setImageByUrl(int viewId, String path) {
		// The path is turned into a file URI so the application's shared image loader reads it
		// from disk.
		BaseApplication.getInstance().getImageLoader().displayImage("file://" + path, (ImageView) getView(viewId));
		return this;
	}
}
