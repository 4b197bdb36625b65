/*
 * Built the same way as CustomOneButtonDialog but with a positive and a negative button; it reuses
 * that class's ButtonClickListener. Setters return the dialog for chaining, and the caller calls
 * show().
 */
package cn.solvadex.mall.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.solvadex.mall.R;

/**
 * A message dialog with a positive and a negative button (default labels: OK / Cancel). Only the
 * buttons answer it: back and taps outside do nothing, and the listeners dismiss the dialog
 * themselves.
 */
public class CustomTwoButtonDialog extends Dialog {

	private TextView txtTitle, txtMessage;
	private Button btnPositive, btnNegative;

	public CustomTwoButtonDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The layout sets the default labels; positiveButtonLabel and negativeButtonLabel replace
		// them from string resources.
		setContentView(R.layout.dialog_two_button);
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		txtTitle = (TextView) findViewById(R.id.txt_dialog_title);
		txtMessage = (TextView) findViewById(R.id.txt_dialog_message);
		btnPositive = (Button) findViewById(R.id.btn_dialog_positive);
		btnNegative = (Button) findViewById(R.id.btn_dialog_negative);
	}

	public CustomTwoButtonDialog titleVisibility(boolean visible) {
		txtTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public CustomTwoButtonDialog message(String message) {
		txtMessage.setText(message);
		return this;
	}

	public CustomTwoButtonDialog message(int resId) {
		txtMessage.setText(resId);
		return this;
	}

	/**
	 * Takes a string resource id, not text.
	 */
	public CustomTwoButtonDialog positiveButtonLabel(int resId) {
		btnPositive.setText(resId);
		return this;
	}

	public CustomTwoButtonDialog negativeButtonLabel(int resId) {
		btnNegative.setText(resId);
		return this;
	}

	/**
	 * The listener gets this dialog and must dismiss it itself. A button with no listener leaves
	 * the dialog open, since back and outside taps do nothing.
	 */
	public CustomTwoButtonDialog positiveButtonClick(final CustomOneButtonDialog.ButtonClickListener listener) {
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(CustomTwoButtonDialog.this);
			}
		});
		return this;
	}

	/**
	 * Works like positiveButtonClick. The two buttons can share one listener, but the listener is
	 * not told which button was pressed.
	 */
	public CustomTwoButtonDialog negativeButtonClick(final CustomOneButtonDialog.ButtonClickListener listener) {
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(CustomTwoButtonDialog.this);
			}
		});
		return this;
	}
}
