/*
 * Listens for broadcasts on the actions added through registerAction and reacts on the screen it
 * was registered with. A new-comment action makes an IHooActivity refresh, and an account-reward
 * action passes an optional extra to a UnitStatusDetailActivity. Every other action turns its
 * "data" extra into a dialog whose chosen URI is opened through UriManage.
 */
package cn.beldavel.ihoo.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitStatusDetailActivity;
import cn.beldavel.ihoo.util.DialogUtils;

public class BroadcastReceiverManager extends BroadcastReceiver {
	private Context context;
	/**
	 * Holds this same instance so registerAction can hand the receiver itself to registerReceiver;
	 * each call adds one more registration.
	 */
	private BroadcastReceiverManager broadcastReceiverManager;

	public BroadcastReceiverManager(Context context) {
		this.context = context;
		this.broadcastReceiverManager = this;
	}

	public void registerAction(String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// The RECEIVER_NOT_EXPORTED flag exists only from API 33 and keeps out broadcasts from
		// other apps; older versions use the two-argument overload.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(broadcastReceiverManager, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(broadcastReceiverManager, filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("quan.bc.has_new_comment")) {
			((IHooActivity) context).refresh();
		} else if(intent.getAction().equals("quan.bc.account.reward.succeed")){
			// Other screens ignore this action.
			if (context instanceof UnitStatusDetailActivity) {
				((UnitStatusDetailActivity)context).broadcastAccountReward(intent.hasExtra("webNotificationData") ? intent.getStringExtra("webNotificationData") : null);
			}
		}else{
			String data = intent.hasExtra("data") ? intent
					.getStringExtra("data") : null;
			// With an empty or missing payload no dialog is shown, only a toast.
			if (StringUtils.stringIsEmpty(data)) {
				ViewUtils.showToast("data is null!!!");
			} else {
				DialogUtils.showDialogByUri(data, context, null,
						new DialogUtils.RunUriInterface() {

							@Override
							public void runUri(Context context, String tag,
									String uri, boolean isCenter) {
								UriManage.goTo(context, uri);
								// When isCenter is set, the screen behind the dialog is finished
								// after navigating; a non-Activity context stays open.
								if (isCenter && context instanceof Activity) {
									((Activity) context).finish();
								}

							}
						}, null);
			}
		}
	}

}
