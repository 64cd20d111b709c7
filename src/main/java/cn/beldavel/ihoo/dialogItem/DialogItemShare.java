/*
 * Dialog entry that shares a title, text, link and image given at construction through
 * ShareUtils.share, then optionally reports the click to a caller-supplied listener.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.ShareUtils;

public class DialogItemShare extends BaseDialogItem {

	private String textTitle;
	private String textContent;
	private String url;
	private String imageUrl;
	private Bitmap image;
	private DialogInterface.OnClickListener clickListener;

	public DialogItemShare(Context context, String textTitle,
			String textContent, String url, Bitmap image, String imageUrl,
			DialogInterface.OnClickListener clickListener) {
		this.context = context;
		this.textTitle = textTitle;
		this.textContent = textContent;
		this.url = url;
		this.imageUrl = imageUrl;
		this.image = image;
		this.clickListener = clickListener;
		title = getContext().getString(R.string.dialog_select_share);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		ShareUtils.share(getContext(), textTitle, textContent, url, image,
				imageUrl);
		// The listener, if given, runs only after share returns and always gets 0 as the which
		// argument; the dialog is not dismissed.
		if (clickListener != null)
			clickListener.onClick(dialog, 0);
	}
}
