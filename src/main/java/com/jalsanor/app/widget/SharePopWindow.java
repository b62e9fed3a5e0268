/*
 * Shows a content view in a full-width popup at the bottom of the screen, over a full-screen
 * tinted backdrop held in a second popup. showPopupWindow opens the backdrop first and then the
 * content so the content sits on top. Dismissing the content popup, by dismiss or by an outside
 * touch, also closes the backdrop through MyDismissListener.
 */
package com.jalsanor.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.jalsanor.app.R;

public class SharePopWindow {
	private PopupWindow mainPopupWindow;
	private PopupWindow localPopupWindow;
	private Context context;
	private View showView;


	public SharePopWindow(Context context, View showView,View displayView) {
		super();
		this.context = context;
		this.showView=showView;
		initMainPopupWindow(displayView);
		// The backdrop is built once here and reused for every show.
		localPopupWindow=showLocalPopupWindow();
	}
	private void  initMainPopupWindow(View view)
	{
		mainPopupWindow=new PopupWindow(context);
		mainPopupWindow.setOutsideTouchable(true);
		mainPopupWindow.setOnDismissListener(new MyDismissListener());
		mainPopupWindow.setContentView(view);
		mainPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mainPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mainPopupWindow.setFocusable(true);
		mainPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));
	}



	public void showPopupWindow() {
		// The backdrop must be shown before the main popup, or it would cover the content.
		localPopupWindow.showAtLocation(showView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mainPopupWindow.showAtLocation(showView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	public void dismiss()
	{
		mainPopupWindow.dismiss();
	}

	public class MyDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Ties the backdrop's lifetime to the content popup, so they close together.
			localPopupWindow.dismiss();
		}
	}

	private PopupWindow showLocalPopupWindow()
	{
		View localView=new View(context);
		localView.setBackgroundColor(context.getResources().getColor(R.color.sharepopupwindow_background));
		// Fills the screen with a solid tinted view and takes focus, so touches go to it and not
		// to the screen behind.
		PopupWindow localPopupWindow=	new PopupWindow(localView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		return localPopupWindow;
	}
}
