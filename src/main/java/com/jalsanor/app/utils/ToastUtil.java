/*
 * Shows toasts in two ways: through a single reused custom-layout Toast that hides itself after
 * one second, or through plain Toast.makeText calls using a given context or the application
 * instance. The custom path shares static state. mToast holds the current toast, and hideRunnable,
 * posted on mHandler, cancels it and clears the field so the next call builds a new one.
 */
package com.jalsanor.app.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.R;

public class ToastUtil {
	/**
	 * Created when the class loads, so it posts to the looper of the thread that first touches
	 * ToastUtil, and that thread must have a looper.
	 */
	private static Handler mHandler = new Handler();// 得到一个全局的handler的对象
	private static Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
			mToast = null;
		}
	};
	private static Toast mToast;

	public static void showShortToast(Context context, String message) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 实例化自定义布局
		View view = inflater.inflate(R.layout.where_custom_toast, null);
		// 实例化自定义布局中的控件
		TextView messageView = (TextView) view.findViewById(R.id.toast_message);
		// 为TextView填充文本
		messageView.setText(message);

		// Example: a call at 0 ms schedules a hide at 1000 ms; a second call at 800 ms removes it
		// and schedules one at 1800 ms, so the new text gets its full second.
		mHandler.removeCallbacks(hideRunnable);// 这行是必须的，否则会因为前一个toast的runnable尚未执行而过早中断当前toast

		// While a toast is still held, only its view is swapped, keeping the same duration and the
		// position 150 pixels above the bottom.
		if (mToast == null) {// 如果一次也没执行过showcustomtoast，由于mToast一开始置为null的，所以执行这一个分支
			mToast = new Toast(context);
			mToast.setDuration(Toast.LENGTH_SHORT);// 时间设置
			mToast.setGravity(Gravity.BOTTOM, 0, 150);// 位置设置
		}
		mToast.setView(view);// 填充view

		mHandler.postDelayed(hideRunnable, 1 * 1000);// runnable将在1秒后执行
		mToast.show();

	}

	/**
	 * 显示短通知
	 */
	public static void showShortMessage(String message) {
		// Uses the application instance as the context, so callers need no Activity.
		showShortMessage(BaseApplication.getInstance(), message);
	}

	/**
	 * 显示长通知
	 */
	public static void showLongMessage(String message) {
		showLongMessage(BaseApplication.getInstance(), message);
	}

	/**
	 * 显示短通知
	 */
	public static void showShortMessage(Context mContext, String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示长通知
	 */
	public static void showLongMessage(Context mContext, String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

	}

	/**
	 * 显示短通知
	 */
	public static void showShortMessageByID(Context mContext, int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示长通知
	 */
	public static void showLongMessageByID(Context mContext, int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();

	}
}
