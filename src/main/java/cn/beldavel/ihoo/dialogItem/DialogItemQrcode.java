/*
 * Dialog entry titled from the QR-code string resource; a click passes the stored context to
 * DialogUtils.showQRCodeCapture and skips the base dismiss.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;

public class DialogItemQrcode extends BaseDialogItem {

	public DialogItemQrcode(Context context) {
		this.context = context;
		title = getContext().getString(R.string.dialog_select_qrcode);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		DialogUtils.showQRCodeCapture(context);
	}
}
