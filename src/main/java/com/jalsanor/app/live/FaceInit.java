/*
 * Builds the emoji picker for the chat screen: a ViewPager of FacePhotoFragment pages with a row
 * of dot indicators, whose taps edit the message box. The constructor creates one fragment per
 * page, using FacePhotoConfig.maxPage, and wraps them in FacePhotoViewPagerAdapter. initFace must
 * be called afterwards to attach that adapter, give every page the click listener and add the
 * dots. A tap on a page's last cell sends a delete key to the EditText; any other cell appends its
 * phrase, drawn as a scaled image.
 */
package com.jalsanor.app.live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsanor.app.R;
import com.jalsanor.app.config.FacePhotoConfig;
import com.jalsanor.app.model.FacePhoto;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FaceInit {

	private ViewPager faceViewPager;
	private FacePhotoViewPagerAdapter faceViewPagerAdapter;
	private FacePhotoConfig facePhotoConfig;
	private ArrayList<ImageView> tipImageViews;
	private LinearLayout faceSwitchLayout;
	private View view;

	private EditText chatMsgEditText;
	private ChatVoiChannelActivity channelActivity;
	/**
	 * The view must contain the pager and the dot layout; the activity supplies the support
	 * FragmentManager and the Context.
	 */
	public FaceInit(View view, ChatVoiChannelActivity activity, EditText chatMsgEditText) {
		channelActivity = activity;
		this.chatMsgEditText = chatMsgEditText;
		this.view = view;
		initFaceViewPagerAdapter();
	}

	private void initFaceViewPagerAdapter() {
		faceViewPager = (ViewPager) view.findViewById(R.id.chat_voichannel_face_viewpager);
		faceSwitchLayout = (LinearLayout) view.findViewById(R.id.chat_voichannel_face_switch);
		facePhotoConfig = new FacePhotoConfig();
		ArrayList<FacePhotoFragment> faceFgList = new ArrayList<FacePhotoFragment>();
		// Fragment i gets page index i, for as many pages as a default FacePhotoConfig reports.
		for (int i = 0; i < facePhotoConfig.maxPage; i++) {
			FacePhotoFragment facePhotoFragment = FacePhotoFragment.newInstance(i);
			faceFgList.add(i, facePhotoFragment);
		}
		// Only builds the adapter; the pager receives it in initFace.
		faceViewPagerAdapter = new FacePhotoViewPagerAdapter(channelActivity.getSupportFragmentManager(), faceFgList);

	}

	public void initFace() {

		if (faceViewPagerAdapter != null) {
			faceViewPager.setAdapter(faceViewPagerAdapter);
		}
		// Every fragment stores this listener, and those whose grid already exists get it at once;
		// the others apply it in their onStart.
		faceViewPagerAdapter.setFacePhotoOnitemClickListener(new SimpleOnItemClickListener());
		tipImageViews = new ArrayList<ImageView>();
		for (int i = 0; i < facePhotoConfig.maxPage; i++) {
			ImageView imageView = new ImageView(channelActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin = 10;
			params.rightMargin = 10;
			// The dot is 8 by 8 pixels with 10-pixel side margins, since LayoutParams sizes are
			// raw pixels.
			params.width = 8;
			params.height = 8;
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The first dot starts selected, to match the pager's initial page 0.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.facephoto_dot_selected);
			} else {
				imageView.setBackgroundResource(R.drawable.facephoto_dot_normal);
			}
			tipImageViews.add(i, imageView);
			faceSwitchLayout.addView(imageView, params);
		}
		faceViewPager.setOnPageChangeListener(new FacePhotoChangeListener());

	}

	private class SimpleOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 最后一项为删除键
			if (position == parent.getCount() - 1) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
				// Passes a DEL key-down straight to the EditText's own key handling, as a
				// backspace key would.
				chatMsgEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
			} else {
				FacePhoto facePhoto = (FacePhoto) parent.getItemAtPosition(position);
				try {
					// The drawable id is found by reflection, so the image name must exactly match
					// a field of R.drawable. Otherwise the exception is logged and nothing is
					// appended.
					Field field = R.drawable.class.getDeclaredField(facePhoto.getImageName());
					int resourceId = Integer.parseInt(field.get(R.drawable.class).toString());
					Bitmap bitmap = BitmapFactory.decodeResource(channelActivity.getResources(), resourceId);
					int bitmapWidth = bitmap.getWidth();
					int bitmapHeight = bitmap.getHeight();
					// 创建操作图片用的matrix对象
					Matrix matrix = new Matrix();
					// 缩放图片的尺寸比例
					float scale = 0.65f;
					// 开始缩放比例
					matrix.postScale(scale, scale);
					// Scales both sides by 0.65, so a 100x100 drawable becomes 65x65.
					Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

					ImageSpan span = new ImageSpan(channelActivity, newbitmap);// 用ImageSpan对象替换你需要替换的文字
					// The span covers every character of the phrase, so the image stands in for it
					// on screen while the EditText's text still holds the phrase.
					SpannableString string = new SpannableString(facePhoto.getPhrase().substring(0, facePhoto.getPhrase().length()));
					string.setSpan(span, 0, facePhoto.getPhrase().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					chatMsgEditText.append(string);
				} catch (Exception e) {
					Log.e("Exception", e.getMessage() + "");
				}
			}
		}

	}

	private class FacePhotoChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Exactly one dot, the one at the selected position, gets the selected background.
			for (int i = 0; i < tipImageViews.size(); i++) {
				if (position != i) {
					tipImageViews.get(i).setBackgroundResource(R.drawable.facephoto_dot_normal);
				} else {
					tipImageViews.get(i).setBackgroundResource(R.drawable.facephoto_dot_selected);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

}
