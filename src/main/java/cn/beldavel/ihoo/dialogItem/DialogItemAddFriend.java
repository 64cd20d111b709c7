/*
 * Dialog entry titled from the add-friend string resource; a click passes the stored context to
 * DialogUtils.addFriend instead of dismissing the dialog.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;

public class DialogItemAddFriend extends BaseDialogItem {

	public DialogItemAddFriend(Context context) {
		this.context = context;
		title = getContext().getString(R.string.dialog_select_add_friend);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		DialogUtils.addFriend(context);
	}
}
