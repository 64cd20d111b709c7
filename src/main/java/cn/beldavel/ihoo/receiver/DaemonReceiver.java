/*
 * On each broadcast it receives, logs the intent action and starts IHooService with the
 * process-daemon type, but only when SystemUtils reports that the service is not already running.
 */
package cn.beldavel.ihoo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.service.IHooService;

public class DaemonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("DaemonReceiver.onReceive: " + intent.getAction());
		
		// The check keeps a running service from getting an extra start command; a daemon start
		// otherwise only reaches the alarm-scheduling step of onStartCommand.
		if(!SystemUtils.isServiceStarted(context, IHooService.class.getName())){
			IHooManager.startService(context, IHooService.START_TYPE_PROCESS_DAEMON, true);
		}
	}

}
