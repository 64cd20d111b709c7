/*
 * Dialog entry titled from the feedback string resource; a click passes the stored context to
 * DialogUtils.showFeedBack and skips the base dismiss.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;

public class DialogItemFeedback extends BaseDialogItem {

	public DialogItemFeedback(Context context) {
		this.context = context;
		title = getContext().getString(R.string.dialog_select_feedback);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		DialogUtils.showFeedBack(context);
	}

}
