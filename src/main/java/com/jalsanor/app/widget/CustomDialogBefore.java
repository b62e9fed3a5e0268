/*
 * A styled prompt dialog built through its Builder. The setters collect the title, the message,
 * and each button's text and listener. create inflates the layout, fills the text views and wires
 * both buttons. A button whose text was never set is hidden, and the divider is hidden when there
 * is no negative button. A button without a listener dismisses the dialog on tap, while a button
 * with a listener leaves dismissing to that listener.
 */
package com.jalsanor.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalsanor.app.R;

/**
 * 提示对话框（标题、内容、确定/取消），通过Builder创建
 */
public class CustomDialogBefore extends Dialog {

	public CustomDialogBefore(Context context) {
		super(context, R.style.ExitDialog);
	}

	/**
	 * Each setter returns the builder, so calls chain before create.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * 没有设置取消按钮时只显示确定按钮
		 */
		public CustomDialogBefore create() {
			// Every call builds a new dialog, so one builder can create several dialogs.
			final CustomDialogBefore dialog = new CustomDialogBefore(context);
			dialog.setContentView(R.layout.h3_dialog_before);
			((TextView) dialog.findViewById(R.id.h3_dialog_before_title)).setText(title);
			((TextView) dialog.findViewById(R.id.h3_dialog_before_message)).setText(message);
			setButton(dialog, R.id.h3_dialog_before_positive, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.h3_dialog_before_negative, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			// The divider separates the two buttons, so it is dropped when only the positive one
			// exists.
			if (negativeText == null) {
				dialog.findViewById(R.id.h3_dialog_before_line).setVisibility(View.GONE);
			}
			return dialog;
		}

		private void setButton(final CustomDialogBefore dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			// A null text hides the button, so setting its text is what makes a button appear.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener receives this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, as
					// with a platform dialog button, and must dismiss the dialog itself if that is
					// wanted.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
