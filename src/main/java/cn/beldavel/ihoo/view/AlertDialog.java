/*
 * Builds a Dialog in code: a vertical white panel holding a hidden title, a centred message and a
 * horizontal row of buttons. The constructor shows the dialog at once, so the setters change a
 * dialog that is already on screen. Buttons share the row equally by weight and appear in the
 * order they are added.
 */
package cn.beldavel.ihoo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldavel.android.util.ViewUtils;

/**
 * 应用自己样式的提示框：标题、内容和一到两个按钮。
 * 构造时即显示；按钮点击先关闭对话框，再回调 View.OnClickListener（可为 null）。
 */
public class AlertDialog {
	private Dialog dialog;
	private TextView tvTitle;
	private TextView tvMessage;
	private LinearLayout llButtons;

	public AlertDialog(Context context) {
		int padding = ViewUtils.dip2px(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(padding, padding, padding, padding);
		// The panel is at least 280dp wide.
		root.setMinimumWidth(ViewUtils.dip2px(280));

		tvTitle = new TextView(context);
		tvTitle.setTextSize(18);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setGravity(Gravity.CENTER);
		// The title stays hidden until setTitle is called.
		tvTitle.setVisibility(View.GONE);
		root.addView(tvTitle);

		tvMessage = new TextView(context);
		tvMessage.setTextSize(15);
		tvMessage.setTextColor(Color.DKGRAY);
		tvMessage.setGravity(Gravity.CENTER);
		tvMessage.setPadding(0, padding, 0, padding);
		root.addView(tvMessage);

		llButtons = new LinearLayout(context);
		root.addView(llButtons);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		// A transparent window background leaves only the white panel visible, with no default
		// frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Because the dialog is shown here, the caller sets the title, message and buttons after
		// it is already displayed.
		dialog.show();
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
		// The title becomes visible even when it is given null.
		tvTitle.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}

	/**
	 * 确定按钮（左侧）
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		// Red text; whether it sits on the left depends on whether it is added before
		// setNegativeButton.
		addButton(text, listener, Color.RED);
	}

	/**
	 * 取消按钮（右侧）
	 */
	public void setNegativeButton(String text, View.OnClickListener listener) {
		addButton(text, listener, Color.GRAY);
	}

	private void addButton(String text, final View.OnClickListener listener, int color) {
		// Built with the dialog's own context.
		Button button = new Button(dialog.getContext());
		button.setText(text);
		button.setTextColor(color);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the caller's listener runs.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		// Width 0 with weight 1 splits the row evenly, so two buttons each take half.
		llButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
	}
}
