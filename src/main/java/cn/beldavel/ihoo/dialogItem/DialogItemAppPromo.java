/*
 * Dialog entry titled from the app-promo string resource; a click passes the stored context to
 * DialogUtils.showAppMgtForumPromo instead of dismissing the dialog.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;

public class DialogItemAppPromo extends BaseDialogItem {

	public DialogItemAppPromo(Context context) {
		this.context = context;
		title = getContext().getString(R.string.dialog_select_app_promo);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		DialogUtils.showAppMgtForumPromo(context);
	}

}
