/*
 * Dialog entry that opens a unit's home page; a click sends only the stored unitId, with the raw
 * context field, to DialogUtils.showUnitHome.
 */
package cn.beldavel.ihoo.dialogItem;

import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;

public class DialogItemEnterUnit extends BaseDialogItem {

	private Long unitId;
	private String unitName;

	public DialogItemEnterUnit(Context context, Long unitId, String unitName) {
		this.context = context;
		this.unitId = unitId;
		this.unitName = unitName;
		title = getContext().getString(R.string.dialog_select_enter_into_unit);
	}

	@Override
	public void onClick(DialogInterface dialog) {
		DialogUtils.showUnitHome(context, unitId);
	}
}
