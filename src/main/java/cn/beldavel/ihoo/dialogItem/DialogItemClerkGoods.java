/*
 * Dialog entry bound to one MqClerk; a click passes that clerk and getContext(), which falls back
 * to the application context, to DialogUtils.showClerkGoodsList without dismissing the dialog.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqClerk;

public class DialogItemClerkGoods extends BaseDialogItem {

	private MqClerk clerk;

	public DialogItemClerkGoods(Context context, MqClerk clerk) {
		this.context = context;
		this.clerk = clerk;
		title = getContext().getString(R.string.dialog_select_clerk_goods);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		DialogUtils.showClerkGoodsList(getContext(), clerk);
	}
}
