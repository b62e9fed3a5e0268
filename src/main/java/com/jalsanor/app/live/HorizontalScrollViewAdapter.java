/*
 * Horizontal strip of live images, loaded once from GetLiveImageTools.getLiveImages() in the
 * constructor, in which at most one item shows a highlight layout. The adapter tracks the current
 * item in `selected` (a LiveImage ID, not a position) and in `selectedView` (that row's highlight
 * layout). A tap moves the highlight and reports the position through OnItemSelected. A long press
 * on an unselected item opens LongPressPopupWindow with that position. The popup's delete button
 * dismisses it and passes the stored position to OnDeleteItemListener.
 */
package com.jalsanor.app.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.R;
import com.jalsanor.app.http.GetLiveImageTools;
import com.jalsanor.app.model.LiveImage;
import com.jalsanor.app.widget.LongPressPopupWindow;

import java.util.List;

public class HorizontalScrollViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the selected item's LiveImage ID, and -1 before anything has been chosen.
     */
    private int selected = -1;
    private OnItemSelected mOnItemSelected;
    private OnDeleteItemListener onDeleteItemListener;
    private LongPressPopupWindow longPressPopupWindow;
    public List<LiveImage> liveImageList;
    /**
     * The highlight layout now shown; it is hidden when another item is tapped so only one
     * highlight is visible.
     */
    private View selectedView;
    private DisplayImageOptions options;

    /**
     * Returns an ID, not a list position, so callers must compare it with LiveImage.getID().
     */
    public int getSelected() {
        return selected;
    }

    public HorizontalScrollViewAdapter(Context mContext) {
        this.mContext = mContext;
        longPressPopupWindow = new LongPressPopupWindow(mContext);
        liveImageList = GetLiveImageTools.getLiveImages();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.w_room_img_bg)
                .showImageForEmptyUri(R.drawable.w_room_img_bg)
                .showImageOnFail(R.drawable.w_room_img_bg).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // The popup keeps the position given to showPopUp, and that position is what reaches the
        // delete listener, for example 2 after a long press on the third item.
        longPressPopupWindow.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                longPressPopupWindow.dismiss();
                if (onDeleteItemListener != null) {
                    onDeleteItemListener.ondelete(longPressPopupWindow
                            .getPositon());
                }
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView index the list directly.
        return liveImageList == null ? 0 : liveImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return liveImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_horscrollview_item, null);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The child views are looked up and stored in the holder on every bind, whether or not the
        // row was recycled.
        viewHolder.mImg = (ImageView) convertView
                .findViewById(R.id.horscrollview_item_image);
        viewHolder.linearLayout = (LinearLayout) convertView
                .findViewById(R.id.horscrollview_item_linearlayout);
        final LiveImage liveImage = liveImageList.get(position);
        // 采用ImageLoader方式加载图片
        BaseApplication.getInstance().getImageLoader()
                .displayImage(liveImage.getImagePath(), viewHolder.mImg, options);
        final View changeLayout = viewHolder.linearLayout;
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the previous highlight first, so tapping the ID-17 item after the ID-9
                // item leaves only 17's layout visible.
                if (selected >= 0 && selectedView != null) {
                    selectedView.setVisibility(View.GONE);
                }
                // Stores the item's ID while the listener below gets the position. For an item at
                // position 2 with ID 17, selected becomes 17 and selected(2) is called.
                selected = liveImage.getID();
                selectedView = changeLayout;
                changeLayout.setVisibility(View.VISIBLE);

                if (mOnItemSelected != null) {
                    mOnItemSelected.selected(position);
                }
            }
        });

        viewHolder.mImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The selected item gets no popup, so it cannot be offered for deletion this way.
                if (selected != liveImage.getID()) {
                    if (longPressPopupWindow != null) {
                        longPressPopupWindow.showPopUp(v, position);
                    }
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // Items marked selected in the model take over the selection on each bind, which resets
        // the highlight state after the list is rebuilt.
        if (liveImage.isSelected()) {
            selected = liveImage.getID();
            selectedView = viewHolder.linearLayout;
            viewHolder.linearLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.linearLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setOnItemSelected(OnItemSelected mOnItemSelected) {
        this.mOnItemSelected = mOnItemSelected;
    }

    public void setOnDeleteItem(OnDeleteItemListener mOnDeleteItem) {
        this.onDeleteItemListener = mOnDeleteItem;
    }

    public interface OnItemSelected {
        void selected(int position);
    }

    public interface OnDeleteItemListener {
        void ondelete(int position);
    }

    private class ViewHolder {
        ImageView mImg;
        LinearLayout linearLayout;
    }

}
