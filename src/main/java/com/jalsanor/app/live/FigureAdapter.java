/*
 * Shows the image files of one folder as rows and lets the user toggle each one as selected,
 * keeping the chosen full paths in the static list mSelectedImage. FigureCommonAdapter.getView
 * calls convert for each row. convert resets the row's image and badge, loads dirPath + "/" +
 * item, and reapplies the selected look when that path is already listed. A tap toggles the path
 * and the row's look, then calls the optional OnImageClick listener.
 */
package com.jalsanor.app.live;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsanor.app.R;
import com.jalsanor.app.utils.FigureViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FigureAdapter extends FigureCommonAdapter<String> {

    /**
     * Static, so every FigureAdapter instance and any outside reader share one list of full paths,
     * kept in the order they were tapped.
     */
    public static ArrayList<String> mSelectedImage = new ArrayList<String>();

    /**
     * 用户选择图片后的回调接口
     *
     */
    public interface OnImageClick {
        void onClick(View v);
    }

    /**
     * 文件夹路径
     */
    private String mDirPath;

    /**
     * May be null, and it is checked before each call.
     */
    private OnImageClick onImageClick;

    public FigureAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath,OnImageClick onImageClick) {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;
        this.onImageClick = onImageClick;
    }


    @Override
    public void convert(final FigureViewHolder helper, final String item) {
        // 设置no_pic
        helper.setImageResource(R.id.figure_item_image, R.drawable.figure_pictures_no);
        // 设置no_selected
        helper.setImageResource(R.id.figure_item_select,
                R.drawable.figure_picture_unselected);
        // 设置图片
        helper.setImageByUrl(R.id.figure_item_image, mDirPath + "/" + item);
        final ImageView mImageView = (ImageView) helper.getView(R.id.figure_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.figure_item_select);
        final TextView view = (TextView) helper.getView(R.id.figure_item_select_tv);

        // A recycled row can still carry the dark filter from an earlier item, so it is cleared
        // before the selected state is applied again below.
        mImageView.setColorFilter(null);
        // 设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            // 选择，则将图片变暗，反之则反之
            public void onClick(View v) {
                // 已经选择过该图片
                if (mSelectedImage.contains(mDirPath + "/" + item)) {
                    mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.figure_picture_unselected);
                    mImageView.setColorFilter(null);
                } else// 未选择该图片
                {
                    // Inserting at size() appends, so the list keeps the order of selection.
                    mSelectedImage.add(mSelectedImage.size(), mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.figure_pictures_selected);
                    // "#77000000" parses to translucent black, which dims the tapped picture.
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                }
                // Runs after the list has changed, so the listener already sees the new selection.
                if (onImageClick != null){
                    onImageClick.onClick(v);
                }
            }
        });

        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (mSelectedImage.contains(mDirPath + "/" + item)) {
            // Rows are rebound while scrolling, so the selected look is rebuilt here from the
            // shared list and not from the view's old state.
            mSelect.setImageResource(R.drawable.figure_pictures_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }

}
