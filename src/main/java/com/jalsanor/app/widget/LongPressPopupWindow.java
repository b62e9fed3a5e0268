/*
 * Wraps a PopupWindow that offers delete and cancel rows next to a long-pressed view and remembers
 * which item position it was opened for. showPopUp places the popup relative to the view and
 * stores the position, which the caller reads back with getPositon. Both rows start with
 * dismiss-only listeners. The setters replace those listeners, so a caller's delete or cancel
 * handler must call dismiss itself if the popup should close.
 */
package com.jalsanor.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalsanor.app.R;

/**
 * 
 * @ClassName: LongPressPopupWindow
 * @Description: 长按弹出框
 *
 */
public class LongPressPopupWindow {
	private Context context;
	private PopupWindow mainPopupWindow;
	/**
	 * -1 until showPopUp records the position of the pressed item.
	 */
	private int positon=-1;
	private LinearLayout deleteLayout;
	private LinearLayout canceLayout;
	public LongPressPopupWindow(Context context) {
		super();
		this.context = context;
		View view=LayoutInflater.from(context).inflate(R.layout.layout_longpress_popupwindow,null);
		deleteLayout=(LinearLayout) view.findViewById(R.id.lp_popup_delet);
		canceLayout=(LinearLayout) view.findViewById(R.id.lp_popup_cancel);
		initPopupWindow(view);
	}

	private void initPopupWindow(View view) {
		mainPopupWindow=new PopupWindow(context);
		// Outside-touchable and focusable, with a non-null background drawable, lets a touch
		// outside the popup dismiss it.
		mainPopupWindow.setOutsideTouchable(true);
		mainPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
			}
		});
		mainPopupWindow.setContentView(view);
		mainPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mainPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mainPopupWindow.setFocusable(true);
		mainPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap)null));
		// Default handler that only closes the popup; setOnCancelClickListener replaces it.
		canceLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mainPopupWindow!=null)
				{
					mainPopupWindow.dismiss();
				}
			}
		});
		// Default handler that only closes the popup; setOnDeleteClickListener replaces it.
		deleteLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mainPopupWindow!=null)
				{
					mainPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 显示弹出框
	 * @param showView 需要显示的view
	 * @param positon 选中的item位置
	 */
	public void showPopUp(View showView,int positon)
	{
		int[] location = new int[2];
		int[] framelocation = new int[2];
		showView.getLocationInWindow(location);
		// Offsets the popup left by a quarter of the view's width and up by one view height.
		// Example: a view at (200, 500) that is 400 wide and 100 high puts the popup at (100,
		// 400).
		framelocation[0] = location[0] - showView.getWidth() / 4;
		framelocation[1] = location[1] - showView.getHeight();
		mainPopupWindow.showAtLocation(showView, Gravity.LEFT | Gravity.TOP, framelocation[0], framelocation[1]);
		// The position is stored after the popup is shown, and it keeps its value after the popup
		// is dismissed.
		this.positon=positon;
	}
	public void  dismiss()
	{
		mainPopupWindow.dismiss();
	}
	public int getPositon() {
		return positon;
	}

	public void setPositon(int positon) {
		this.positon = positon;
	}
	/**
	 * The null check is a guard; the constructor always assigns deleteLayout.
	 */
	public void setOnDeleteClickListener(OnClickListener onDeleteClickListener)
	{
		if(deleteLayout!=null)
		{
			deleteLayout.setOnClickListener(onDeleteClickListener);
		}
	}
	public void setOnCancelClickListener(OnClickListener onCancelClickListener)
	{
		if(canceLayout!=null)
		{
			canceLayout.setOnClickListener(onCancelClickListener);
		}
	}
}
