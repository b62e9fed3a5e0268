/*
 * Generic list adapter base. getView gets a FigureViewHolder from FigureViewHolder.get, passing
 * the recycled convertView, the item layout id and the position. It hands that holder and the item
 * at the position to the subclass's convert, then returns the holder's root view. The counts and
 * items come straight from the list passed to the constructor.
 */
package com.jalsanor.app.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsanor.app.utils.FigureViewHolder;

import java.util.List;

public abstract class FigureCommonAdapter<T> extends BaseAdapter
{

	protected LayoutInflater mInflater;
	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public FigureCommonAdapter(Context context, List<T> mDatas, int itemLayoutId)
	{
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount()
	{
		// Reads the caller's list on each call, so changes to that list show after
		// notifyDataSetChanged.
		return mDatas.size();
	}

	@Override
	public T getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids move when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final FigureViewHolder viewHolder = getViewHolder(position, convertView,
				parent);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();

	}

	/**
	 * A row may have shown another item before, so implementations must set every visual state the
	 * row can hold.
	 */
	public abstract void convert(FigureViewHolder helper, T item);
	
	
	private FigureViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent)
	{
		return FigureViewHolder.get(mContext, convertView, parent, mItemLayoutId,
				position);
	}

}
