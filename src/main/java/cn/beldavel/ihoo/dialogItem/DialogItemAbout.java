/*
 * Dialog entry titled from the about string resource; a click passes the stored context to
 * DialogUtils.showAbout and skips the base dismiss.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;

public class DialogItemAbout extends BaseDialogItem {

	public DialogItemAbout(Context context) {
		this.context = context;
		title = getContext().getString(R.string.dialog_select_about);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		DialogUtils.showAbout(context);
	}
}
