/*
 * Builds a one-button dialog in its constructor with no title bar and a transparent window. The
 * setters return the dialog so calls can chain, and the caller still has to call show().
 * ButtonClickListener is also used by CustomTwoButtonDialog.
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
 * A message dialog with one button. Only the button answers it: back and taps outside do
 * nothing, and the listener dismisses the dialog itself.
 */
public class CustomOneButtonDialog extends Dialog {

	/**
	 * The listener receives the dialog so it can dismiss it, because the dialog cannot be
	 * cancelled any other way.
	 */
	public interface ButtonClickListener {
		void onClick(Dialog dialog);
	}

	private TextView txtTitle, txtMessage;
	private Button btnOk;

	public CustomOneButtonDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets only the layout's own drawing show instead of the
		// default frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_one_button);
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		txtTitle = (TextView) findViewById(R.id.txt_dialog_title);
		txtMessage = (TextView) findViewById(R.id.txt_dialog_message);
		btnOk = (Button) findViewById(R.id.btn_dialog_ok);
	}

	/**
	 * GONE, not INVISIBLE, so a hidden title takes up no space.
	 */
	public CustomOneButtonDialog titleVisibility(boolean visible) {
		txtTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public CustomOneButtonDialog message(String message) {
		txtMessage.setText(message);
		return this;
	}

	public CustomOneButtonDialog message(int resId) {
		txtMessage.setText(resId);
		return this;
	}

	/**
	 * Until this is called the button does nothing. Because the dialog cannot be cancelled, it
	 * then stays open.
	 */
	public CustomOneButtonDialog buttonClick(final ButtonClickListener listener) {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(CustomOneButtonDialog.this);
			}
		});
		return this;
	}
}
