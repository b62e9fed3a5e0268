/*
 * Shows a list of image folders, each row with the folder name, the first image and the image
 * count, and a marker on the selected row. initViews binds an adapter over mDatas, and initEvents
 * handles row clicks by recording the position and passing that folder to OnImageDirSelected. The
 * adapter and the click handler share selectedPosition to decide which row shows the marker.
 */
package com.jalsanor.app.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsanor.app.R;
import com.jalsanor.app.live.FigureCommonAdapter;
import com.jalsanor.app.model.FigureImageFloder;
import com.jalsanor.app.utils.FigureBasePopupWindowForListView;
import com.jalsanor.app.utils.FigureViewHolder;

import java.util.List;

/**
 * 
* @ClassName: FigureListImageDirPopupWindow 
* @Description: 用于选择图片文件夹
*
 */
public class FigureListImageDirPopupWindow extends FigureBasePopupWindowForListView<FigureImageFloder>{

	private ListView mListDir;
	/**
	 * -1 means nothing has been chosen yet; the first time row 0 is bound, this becomes 0.
	 */
	private int selectedPosition=-1;
	public FigureListImageDirPopupWindow(int width,int height, List<FigureImageFloder> datas, View convertView) {
		super(convertView,width,height,true,datas);
	}

	@Override
	public void initViews() {
		mListDir=(ListView) findViewById(R.id.figure_list_dir);
		mListDir.setAdapter(new FigureCommonAdapter<FigureImageFloder>(context,mDatas,R.layout.layout_figure_list_dir_item) {


			@Override
			public void convert(FigureViewHolder helper, FigureImageFloder item) {
				helper.setText(R.id.figure_dir_item_name,item.getName());
				helper.setImageByUrl(R.id.figure_dir_item_image,item.getFirstImagePath());
				helper.setText(R.id.figure_dir_item_count, item.getCount() + "张");
				// Example: on the first bind, with the value at -1, row 0 shows the marker and
				// sets it to 0, and every other row hides it. After a click on row 3, rows bound
				// later show the marker only at position 3.
				if(selectedPosition<0)
					if(helper.getPosition()==0)
					{
						selectedPosition=0;
						helper.getView(R.id.figure_dir_item_selected).setVisibility(View.VISIBLE);
					}else {
						helper.getView(R.id.figure_dir_item_selected).setVisibility(View.GONE);
					}
				else {
					if(helper.getPosition()==selectedPosition)
					{
						helper.getView(R.id.figure_dir_item_selected).setVisibility(View.VISIBLE);
					}else {
						helper.getView(R.id.figure_dir_item_selected).setVisibility(View.GONE);
					}
				}
			}
		});
	}

	public interface OnImageDirSelected {
		void selected(FigureImageFloder floder);
	}

	private OnImageDirSelected mImageDirSelected;

	public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
		this.mImageDirSelected = mImageDirSelected;
	}

	@Override
	protected void beforeInitWeNeedSomeParams(Object... params) {

	}

	@Override
	public void init() {
		
	}

	@Override
	public void initEvents() {
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Nothing here refreshes the adapter, so the marker moves only when rows are bound
				// again.
				selectedPosition=position;
				if (mImageDirSelected != null) {
					// The folder comes from mDatas at the clicked position, the same list the
					// adapter shows.
					mImageDirSelected.selected(mDatas.get(position));
				}
			}
		});
	}

}
