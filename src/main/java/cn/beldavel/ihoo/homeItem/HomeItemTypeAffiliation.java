/*
 * Affiliation home item: a click offers a list of related units and opens the home page of the one
 * picked, or shows a toast when there are none.
 */
package cn.beldavel.ihoo.homeItem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;

import java.util.ArrayList;
import java.util.List;

public class HomeItemTypeAffiliation extends BaseHomeItemType {

	public HomeItemTypeAffiliation(){
		this.defaultName = "相关";
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_affiliation_90);   //默认项目图标
	}
	@Override
	public void onItemClick(final Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		//TODO 取得相关列表
		final List<String[]> unitInfoList = new ArrayList<>();

		// An empty list ends with the no-affiliation toast and no dialog.
		if(unitInfoList.size()==0){
			ViewUtils.showToast(R.string.unit_home_have_not_affiliation);
			return;
		}
		else{
			String[] items = new String[unitInfoList.size()];
			//TODO 此处要显示详细信息
			AlertDialog dialog = new AlertDialog.Builder(context).setTitle("相关")
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The tapped row index selects the entry; element 1 must be a numeric unit id,
					// or Long.parseLong throws.
					String[] unitInfo = unitInfoList.get(which);
					DialogUtils.showUnitHome(context, Long.parseLong(unitInfo[1]));
				}
			})
			.show();
			dialog.setCanceledOnTouchOutside(true);
		}
	}
}
