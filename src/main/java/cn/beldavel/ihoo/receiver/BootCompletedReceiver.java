/*
 * Logs a boot-completed broadcast and asks IHooManager to start IHooService with the init start
 * type.
 */
package cn.beldavel.ihoo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.beldavel.android.log.Log;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.service.IHooService;

/**
 * broadcast receiver to catch the BOOT complete event.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    /*
     * (non-Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("IHClock catch the BootCompleted.");
        // START_TYPE_INIT_SERVICE matches the default onStartCommand uses for a missing intent, so
        // a boot start plays no sound and does not fetch the remind list; it only arms the
        // one-hour alarm.
        IHooManager.startService(context, IHooService.START_TYPE_INIT_SERVICE, true);
    }

}
