/*
 * Contract for one selectable dialog entry: its title, its click action and a title-size hook.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.DialogInterface;

public interface IDialogItem {
	public String getTitle();

	public void onClick(DialogInterface dialog);

	public void getTitleSize();
}
