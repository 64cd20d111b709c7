/*
 * Dialog entry that opens a chat with another party: a click forwards getContext() and the unitId
 * given at construction to DialogUtils.chatClerk, with no dismiss.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;

public class DialogItemChat extends BaseDialogItem {

	private Long unitId;// 对方的unitId

	public DialogItemChat(Context context, Long unitId) {
		this.context = context;
		this.unitId = unitId;
		title = getContext().getString(R.string.dialog_select_chat);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		DialogUtils.chatClerk(getContext(), unitId);
	}

}
