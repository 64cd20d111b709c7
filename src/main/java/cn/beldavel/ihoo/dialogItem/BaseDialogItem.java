/*
 * Default dialog entry that subclasses fill in: an empty title falls back to a fixed placeholder,
 * a click only dismisses the dialog, and a null context falls back to the application context.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.ihoo.IHooApplication;

public class BaseDialogItem implements IDialogItem {

	protected String title;

	protected Context context;

	@Override
	public String getTitle() {
		if (StringUtils.stringIsNotEmpty(title))
			return title;
		return "敬请期待";
	}

	@Override
	public void onClick(DialogInterface dialog) {
		dialog.dismiss();
	}

	public Context getContext() {
		// An item built without a context still gets a usable context here, so subclass
		// constructors can look up their title strings.
		if (context == null)
			return IHooApplication.appContext;
		return context;
	}

	@Override
	public void getTitleSize() {
	}

	/**
	 * Returns this so the call can be chained.
	 */
	public BaseDialogItem setTitle(String title) {
		this.title = title;
		return this;
	}
}
