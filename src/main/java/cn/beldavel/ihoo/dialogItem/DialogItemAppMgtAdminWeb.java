/*
 * Dialog entry titled from the web-admin string resource; a click passes the stored context to
 * DialogUtils.showAppMgtAdminWeb and skips the base dismiss.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;

public class DialogItemAppMgtAdminWeb extends BaseDialogItem {

	public DialogItemAppMgtAdminWeb(Context context) {
		this.context = context;
		title = getContext().getString(R.string.dialog_select_web_admin);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		DialogUtils.showAppMgtAdminWeb(context);
	}

}
