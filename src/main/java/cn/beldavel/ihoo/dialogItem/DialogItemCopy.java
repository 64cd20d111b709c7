/*
 * Dialog entry holding a text captured at construction; a click hands that text and getContext()
 * to DialogUtils.copyContent, replacing the base dismiss.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;

public class DialogItemCopy extends BaseDialogItem {

	private String text;

	public DialogItemCopy(Context context, String text) {
		this.context = context;
		this.text = text;
		title = getContext().getString(R.string.dialog_select_copy_text);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		DialogUtils.copyContent(text, getContext());
	}

}
