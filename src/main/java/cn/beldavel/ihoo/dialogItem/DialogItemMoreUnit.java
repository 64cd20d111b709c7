/*
 * Dialog entry with a literal title rather than a string resource; a click calls
 * DialogUtils.showMoreUnit with the given context.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.ihoo.util.DialogUtils;

public class DialogItemMoreUnit extends BaseDialogItem {

	public DialogItemMoreUnit(Context context) {
		this.context = context;
		title = "搜索魅店";
	}

	@Override
	public void onClick(DialogInterface dialog) {
		DialogUtils.showMoreUnit(context);
	}
}
