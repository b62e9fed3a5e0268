/*
 * Shows one page of emoji cells as a grid and resolves an image name to its drawable id by
 * reflection, which ChatMessageAdapter also uses to build its phrase map.
 */
package com.jalsanor.app.live;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalsanor.app.R;
import com.jalsanor.app.model.FacePhoto;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 一页表情的网格，最后一格为删除键（由FacePhotoConfig放在列表末尾）
 */
public class FacePhotoAdapter extends BaseAdapter {

	private Context mContext;
	private List<FacePhoto> facePhotoList;

	public FacePhotoAdapter(Context context, List<FacePhoto> facePhotos) {
		mContext = context;
		facePhotoList = facePhotos;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return facePhotoList == null ? 0 : facePhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return facePhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled cells keep their inflated view; only the image is reset each time.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.facephoto_cell_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.facephoto_cell_image);
		imageView.setImageResource(getFaceResId(facePhotoList.get(position).getImageName()));
		return convertView;
	}

	/**
	 * 表情图片名对应的R.drawable资源id（与FaceInit同样用反射查找），找不到返回0
	 */
	public static int getFaceResId(String imageName) {
		try {
			// R.drawable fields are static ints, so getInt(null) reads the id; an unknown name
			// throws, is logged, and 0 is returned.
			Field field = R.drawable.class.getDeclaredField(imageName);
			return field.getInt(null);
		} catch (Exception e) {
			Log.e("Exception", e.getMessage() + "");
			return 0;
		}
	}
}
