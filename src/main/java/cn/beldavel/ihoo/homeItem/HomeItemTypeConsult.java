/*
 * Consult home item: a click fetches the unit's clerks in the background, then shows them in a
 * dialog where picking one starts a chat. A loading indicator brackets the request when the
 * context is a BaseActivity. The dialog is built with an empty item array and then filled through
 * ClerkListAlertAdapter, which receives the dialog and the row click listener.
 */
package cn.beldavel.ihoo.homeItem;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.adapter.ClerkListAlertAdapter;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihquan.entity.MqClerk;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqHomeItem;
import cn.beldavel.ihquan.service.MqClerkService;

import java.util.List;

public class HomeItemTypeConsult extends BaseHomeItemType {

	public HomeItemTypeConsult(){
		this.defaultName = "咨询";
		this.defaultIco  = "res://"+Integer.toString(R.drawable.btn_consult_90);   //默认项目图标
	}

	@Override
	public void onItemClick(final Context context, MqCustomUi uiData,MqHomeItem homeItem) {
		super.onItemClick(context, uiData, homeItem);
		
		// Only BaseActivity contexts get the loading indicator; other contexts still run the
		// request.
		if(context instanceof BaseActivity)
			((BaseActivity) context).showLoading(R.string.system_waiting);
		//加载服务员列表，用于咨询服务
		MqClerkService.getClerkList(uiData.unitId, true, false, false, 0, 10, null, null, null,
				new QnServiceHandler<MqClerk>(){
			// hideLoading is called only for BaseActivity contexts, matching showLoading. An
			// empty errCode means success, and success with no clerks shows nothing.
			public void onComplete(QnServiceResult<MqClerk> result) {
				if(context instanceof BaseActivity)
					((BaseActivity) context).hideLoading();
				if (result.errCode.equals("")) {
					if(result.list != null && result.list.size() >0){
						showClerkListDialog(context,result.list);
					}
				}
				else{
					// Any other error code goes to the base handler's onComplete.
					super.onComplete(result);
				}
			}
		});
		
	}
	
	/**
	 * 显示服务员列表对话框，选择服务员后发起聊天
	 * @param list List<MqClerk>
	 */
	private void showClerkListDialog(final Context context ,List<MqClerk> list){
		//第一步 咨询前 选择 服务员
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(R.string.clerk_list_alertdialog_title).setIcon(0)
		.setItems(new String[] {}, null).create();
		dialog.show();
		ListAdapter adapter = new ClerkListAlertAdapter(list, context, dialog, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the MqClerk stored on the row view under tag_first.
				MqClerk clerk = (MqClerk) v.getTag(R.id.tag_first);
				//判断接待者是不是用户自己，假如是，则不允许聊天
				if (clerk.moUser == null || clerk.moUser.getId() == null
						|| clerk.moUser.getId().equals(MoUserService.getCurrentUserId()) ) {
					// A clerk with no user, no user id, or the current user's own id gets a toast
					// instead of a chat.
					ViewUtils.showToast(R.string.social_chat_to_self);
					return;
				}
				DialogUtils.chatTo(context,clerk.moUser.getId());
			}
		});
		// The setItems call with an empty array above is what gives the dialog a ListView to
		// attach the adapter to.
		ListView listView = dialog.getListView();
		listView.setAdapter(adapter);
		dialog.setCanceledOnTouchOutside(true);
	}

}
