/*
 * Image picker for slides: lists the local images of one folder in a grid, lets the user switch
 * folders through a bottom popup, and returns the chosen images. Selection lives in the static
 * FigureAdapter.mSelectedImage collection, which is cleared on entry and after returning, and each
 * grid click refreshes the count on the done button. Folders are scanned in a background task
 * behind the loading dialog; only when it finishes are the first folder shown and the folder popup
 * created.
 */
package com.jalsanor.app.live.photo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsanor.app.BaseActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.live.FigureAdapter;
import com.jalsanor.app.live.photo.common.ExtraKey;
import com.jalsanor.app.live.photo.common.LocalImageHelper;
import com.jalsanor.app.model.FigureImageFloder;
import com.jalsanor.app.utils.ToastUtil;
import com.jalsanor.app.widget.FigureListImageDirPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择讲义图：一个文件夹的图片网格，底部切换文件夹，完成后返回所选图片的uri
 */
public class DynamicPost extends BaseActivity implements View.OnClickListener {

	private RelativeLayout titleBack;
	private TextView titleDone;
	private GridView gridView;
	private RelativeLayout bottomLayout;
	private TextView dirName;
	private TextView dirCount;
	/**
	 * Starts empty and is replaced by the scan result.
	 */
	private List<FigureImageFloder> floders = new ArrayList<FigureImageFloder>();
	private FigureListImageDirPopupWindow dirPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.dynamicpost_picker);
	}

	@Override
	protected void initViews() {
		titleBack = (RelativeLayout) findViewById(R.id.dynamicpost_back);
		titleDone = (TextView) findViewById(R.id.dynamicpost_done);
		gridView = (GridView) findViewById(R.id.dynamicpost_gridview);
		bottomLayout = (RelativeLayout) findViewById(R.id.dynamicpost_bottom);
		dirName = (TextView) findViewById(R.id.dynamicpost_dir_name);
		dirCount = (TextView) findViewById(R.id.dynamicpost_dir_count);
	}

	@Override
	protected void initEvents() {
		titleBack.setOnClickListener(this);
		titleDone.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// 每次进入重新选择
		FigureAdapter.mSelectedImage.clear();
		updateDone();
		showDialog();
		new AsyncTask<Void, Void, List<FigureImageFloder>>() {
			@Override
			protected List<FigureImageFloder> doInBackground(Void... params) {
				// Runs the MediaStore scan off the main thread.
				return LocalImageHelper.getInstance().loadFolders();
			}

			@Override
			protected void onPostExecute(List<FigureImageFloder> result) {
				dismissDialog();
				floders = result;
				if (floders.size() == 0) {
					ToastUtil.showShortMessage("没有找到图片");
					return;
				}
				// 可用ExtraKey.LOCAL_FOLDER_NAME指定先打开的文件夹，默认最近的文件夹
				FigureImageFloder shown = floders.get(0);
				String folderName = getIntent().getStringExtra(ExtraKey.LOCAL_FOLDER_NAME);
				// No extra gives null, which matches no folder; if several folders share the name
				// the last one wins.
				for (FigureImageFloder floder : floders) {
					if (floder.getName().equals(folderName)) {
						shown = floder;
					}
				}
				showFloder(shown);
				// The popup needs the folder list, so it is built only here; until then the bottom
				// bar does nothing.
				initDirPopupWindow();
			}
		}.execute();
	}

	private void initDirPopupWindow() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.dynamicpost_dir_popup, null);
		dirPopupWindow = new FigureListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (getmBaseApplication().getWindowHeight() * 0.7), floders, popupView);
		dirPopupWindow.setOnImageDirSelected(new FigureListImageDirPopupWindow.OnImageDirSelected() {
			@Override
			public void selected(FigureImageFloder floder) {
				showFloder(floder);
				dirPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 显示一个文件夹的图片
	 */
	private void showFloder(FigureImageFloder floder) {
		List<String> images = LocalImageHelper.getInstance().getFolderImages(floder.getDir());
		// A new adapter per folder; its click callback only refreshes the done count.
		gridView.setAdapter(new FigureAdapter(this, images, R.layout.dynamicpost_grid_item, floder.getDir(),
				new FigureAdapter.OnImageClick() {
					@Override
					public void onClick(View v) {
						updateDone();
					}
				}));
		dirName.setText(floder.getName());
		dirCount.setText(floder.getCount() + "张");
	}

	private void updateDone() {
		titleDone.setText("完成(" + FigureAdapter.mSelectedImage.size() + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dynamicpost_back:
			finish();
			break;
		case R.id.dynamicpost_done:
			// Selected file paths are turned into file URIs, and the selection is cleared before
			// they are returned under chooseFigureImage.
			ArrayList<String> chooseImages = new ArrayList<String>();
			for (String path : FigureAdapter.mSelectedImage) {
				chooseImages.add(Uri.fromFile(new File(path)).toString());
			}
			FigureAdapter.mSelectedImage.clear();
			setResult(RESULT_OK, new Intent().putExtra("chooseFigureImage", chooseImages));
			finish();
			break;
		case R.id.dynamicpost_bottom:
			if (dirPopupWindow != null) {
				// Anchored to the bottom and lifted by the bar's height, so it opens just above
				// the bar.
				dirPopupWindow.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, bottomLayout.getHeight());
			}
			break;
		default:
			break;
		}
	}
}
