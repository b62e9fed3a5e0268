/*
 * Shows a themed dialog with a title, a message, an optional radio option and one or two buttons.
 * show(title, content, radioText, isShowRadio) stores its arguments in fields and then opens the
 * dialog, and onCreate copies those fields into the inflated views. Button listeners come from the
 * constructor or the setters and are attached in onCreate; a missing listener makes its button
 * just dismiss. Views are filled and listeners attached only in onCreate, so values set after that
 * run do not reach the views.
 */
package com.jalsanor.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalsanor.app.R;
import com.jalsanor.app.live.ChatVoiChannelActivity;

/**
 * @ClassName: CustomDialog 
 * @Description: 自定义对话框
 *
 */
public class CustomDialog extends Dialog {

	private Button confirmBtn;// 确定按钮
	private Button cancelBtn;// 取消按钮
	private TextView titleTextView;// 对话框标题
	private TextView contentTextView;// 对话框内容
	private  RadioButton radioButton;
	private  LinearLayout radioLayout;
	private String title;// 标题内容
	private String radioText;
	private String content;// 内容
	private boolean isShowRadio=false;
	/**
	 * When true, onCreate hides the cancel button and its divider and gives the confirm button the
	 * single-button background.
	 */
	private boolean isSigle=false;//是否是一个button
	Context context;
	
	/**
	 * Uses R.style.ExitDialog as the theme and starts with no listeners.
	 */
	public CustomDialog(Context context, boolean isSigle) {
		this(context, R.style.ExitDialog, isSigle);
	}
	public CustomDialog(Context context) {
		this(context, R.style.ExitDialog,false);
	}
	
	public CustomDialog(Context context, int theme, boolean isSigle) {
		this(context, theme, null, null,isSigle);
	}

	/**
	 * Either listener may be null; onCreate then gives that button a dismiss-only listener.
	 */
	public CustomDialog(Context context, int theme,
			View.OnClickListener confirmBtnClickListener,
			View.OnClickListener cancelBtnClickListener,boolean isSigle) {
		super(context, theme);
		this.context=context;
		this.confirmBtnClickListener = confirmBtnClickListener;
		this.cancelBtnClickListener = cancelBtnClickListener;
		this.isSigle=isSigle;
	}

	public class Builder {
		public Builder(ChatVoiChannelActivity channelActivity) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_custom);
		confirmBtn = (Button) findViewById(R.id.customdialog_confirm_btn);
		cancelBtn = (Button) findViewById(R.id.customdialog_cancel_btn);
		titleTextView = (TextView) findViewById(R.id.customdialog_title);
		contentTextView = (TextView) findViewById(R.id.customdialog_content);
		radioButton = (RadioButton) findViewById(R.id.customdialog_radio_btn);
		radioLayout = (LinearLayout) findViewById(R.id.customdialog_radio_layout);
		// Single-button mode: the cancel button and the middle divider are hidden so the confirm
		// button stands alone.
		if(isSigle)
		{
			cancelBtn.setVisibility(View.GONE);
			findViewById(R.id.custom_btn_middle_line).setVisibility(View.GONE);
			confirmBtn.setBackgroundResource(R.drawable.customdialog_confirm_btn_select_bysigle);
		}
		// A null or empty title, content or radio label leaves the text set by the layout
		// unchanged.
		if (!TextUtils.isEmpty(title)) {
			titleTextView.setText(title);
		}
		if (!TextUtils.isEmpty(content)) {
			contentTextView.setText(content);
		}
		if(!TextUtils.isEmpty(radioText))
		{
			radioButton.setText(radioText);
		}
		// isShowRadio comes from the last show call made before onCreate ran.
		if(isShowRadio)
		{
			radioLayout.setVisibility(View.VISIBLE);
		}else {
			radioLayout.setVisibility(View.GONE);
		}
		// 设置确定按钮被点击后，向Activity返回选择结果
		if (confirmBtnClickListener != null) {
			confirmBtn.setOnClickListener(confirmBtnClickListener);
		} else {
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		// 设置取消按钮被点击后，向Activity返回选择结果
		if (cancelBtnClickListener != null) {
			cancelBtn.setOnClickListener(cancelBtnClickListener);
		} else {
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * radioButton is assigned in onCreate, so this must only be called after the dialog has been
	 * shown once.
	 */
	public boolean getRadioStatus()
	{
		return radioButton.isChecked();
	}
	/**
	 * The fields are updated even when the dialog is not shown, and they only affect the views if
	 * onCreate has not run yet.
	 */
	public void show(String title, String content,String radioText,boolean isShowRadio) {
		this.title = title;
		this.content = content;
		this.radioText = radioText;
		this.isShowRadio=isShowRadio;
		// The context is cast to Activity, so it must be an Activity; when that activity is
		// finishing, nothing is shown.
		if (context != null && !((Activity) context).isFinishing()) {
			super.show();
		}
	}



	/**
	 * Read once in onCreate; a listener set after that does not replace the one already attached.
	 */
	private View.OnClickListener confirmBtnClickListener;
	private View.OnClickListener cancelBtnClickListener;

	public void setConfirmBtnClickListener(
			View.OnClickListener confirmBtnClickListener) {
		this.confirmBtnClickListener = confirmBtnClickListener;
	}

	public void setCancelBtnClickListener(
			View.OnClickListener cancelBtnClickListener) {
		this.cancelBtnClickListener = cancelBtnClickListener;
	}

}
