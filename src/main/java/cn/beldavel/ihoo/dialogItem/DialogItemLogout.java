/*
 * Dialog entry that logs the user out by calling logout on its context, so that context must be an
 * IHooActivity or the cast throws.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.activity.IHooActivity;

public class DialogItemLogout extends BaseDialogItem {

	public DialogItemLogout(Context context) {
		this.context = context;
		title = getContext().getString(R.string.dialog_select_change_account);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		((IHooActivity) context).logout();
	}

}
