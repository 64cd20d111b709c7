package cn.beldavel.ihoo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.service.IHooService;

/**
 * Alarm receiver, invoked by system AlarmManager, to start IHooService.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /*
     * (non-Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The timer type makes IHooService clear its stored wake-up time, so every alarm firing
        // schedules the next alarm.
        IHooManager.startService(context, IHooService.START_TYPE_TIMER_TRIGGER, true);
    }
    

	}
