/*
 * Runs a sticky background service that plays reminder sounds and reschedules itself through
 * AlarmManager. Each start carries a byte "startType" extra. Timer and remind-back starts read
 * RemindManager's shared soundList and badgeRemindMap and may play one sound. Timer and enter-app
 * starts ask for a remind-list fetch at most once an hour. Every start then computes a wake-up
 * time at least 10 seconds ahead and arms an AlarmReceiver broadcast only when it is earlier than
 * the one already armed; that receiver comes back as a timer start.
 */
package cn.beldavel.ihoo.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.IBinder;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.receiver.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IHooService extends Service {

	/**
	 * Only TIMER_TRIGGER, GET_REMIND_BACK and ENTER_APP change behaviour in onStartCommand; a
	 * missing intent or extra counts as INIT_SERVICE.
	 */
	public static final byte START_TYPE_INIT_SERVICE = 1;
	public static final byte START_TYPE_TIMER_TRIGGER = 3;
	public static final byte START_TYPE_SEND_SMS = 5;
	public static final byte START_TYPE_GET_REMIND_BACK = 7;
	public static final byte START_TYPE_APP_SHOW = 8;
	public static final byte START_TYPE_PROCESS_DAEMON = 10;
	public static final byte START_TYPE_ENTER_APP = 11;
	/**
	 * Static, so the spacing between sounds holds across service instances in the same process;
	 * every sound branch reads and updates it.
	 */
	public static long lastNewOrderSoundTime = 0L;
	/**
	 * Keys looked up in RemindManager.soundList; the branch chain checks 100, 101, 102, 103 in
	 * that order and handles only the first present.
	 */
	public static final int TYPE_GROUPON_IN_PROGRESS = 100;
	public static final int TYPE_GROUPON_SUCCEED = 101;
	public static final int TYPE_ORDER_DELIVERED = 102;
	public static final int TYPE_ORDER_NEW = 103;
	/**
	 * A start with nothing to play wakes again in one hour, and no alarm is set sooner than 10
	 * seconds from now.
	 */
	public static final long MAX_WAKEUP_PERIOD = 60 * 60 * 1000L;
	public static final long MIN_WAKEUP_PERIOD = 10 * 1000L;
	private boolean firstRun = true;
	/**
	 * Time of the alarm this instance last armed, 0 when none; only an earlier time replaces it.
	 */
	private long nextWakeUpTime = 0L;
	private long lastGetRemindListTime = 0L;
	private SoundPool soundPool;
	private int soundIdOrderNew;
	private int soundIdGroupInProgress;
	private int soundIdGroupSucceed;
	private int soundIdOrderDelivered;
	/**
	 * Repeats left for the badge-driven new-order sound; it counts down to 0 and nothing here
	 * raises it again.
	 */
	private int soundIndexMax = 3;

	public void onCreate() {
		super.onCreate();
		// Up to 3 sounds play at once on the system stream; the returned ids let onStartCommand
		// play a sound by type.
		soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
		soundIdOrderNew = soundPool.load(IHooService.this, R.raw.order_new, 1);
		soundIdGroupInProgress = soundPool.load(IHooService.this,
				R.raw.groupon_grouping, 2);
		soundIdGroupSucceed = soundPool.load(IHooService.this,
				R.raw.groupon_succeed, 3);
		soundIdOrderDelivered = soundPool.load(IHooService.this,
				R.raw.order_delivered, 4);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it recreates this START_STICKY service; that case
		// is handled as an init start.
		byte startType = START_TYPE_INIT_SERVICE;
		if (intent == null)
			startType = START_TYPE_INIT_SERVICE;
		else
			startType = intent.getByteExtra("startType", START_TYPE_INIT_SERVICE);
		
		Log.i("IHooService.onStartCommand - type: " + startType);

		// init current user from Database
		long lastUserId = SettingService.getLongSetting(SettingItem.LAST_USER_ID);
		// Reloads the user from the database when none is in memory or its id differs from the
		// stored LAST_USER_ID; the log runs only if the reload returns non-null.
		if ((MoUserService.getCurrentUser() == null || !MoUserService
				.getCurrentUser().getId().equals(lastUserId))
				&& MoUserService.initCurrentUserFromDb(null) != null) {
			Log.i("IHooService: login from service");
		}
		
		// The armed alarm has just fired, so clearing its time lets this start arm a new one
		// however far ahead it is.
		if (startType == START_TYPE_TIMER_TRIGGER) {
			nextWakeUpTime = 0l;
		}

		Long wakeUpTime = Long.valueOf(MAX_WAKEUP_PERIOD + System.currentTimeMillis());

		// A queued sound plays only if 5 seconds have passed since the last one, and the entry is
		// removed only once it plays, so an entry that was skipped stays queued for a retry.
		// Example: an entry found 2 s after a sound is skipped; the 5-second retry is raised to 10
		// s by the clamp below, and at that start the gap is 12 s, so the sound plays.
		if (startType == START_TYPE_TIMER_TRIGGER
				|| startType == START_TYPE_GET_REMIND_BACK) {
			Log.i("IHooService: RemindManager.soundList"
					+ (RemindManager.soundList == null ? "null"
							: Integer.toString(RemindManager.soundList.size())));
			Log.i("IHooService: RemindManager.badgeRemindMap"
					+ (RemindManager.badgeRemindMap == null ? "null"
							: Integer.toString(RemindManager.badgeRemindMap
									.size())));
			if (RemindManager.soundList != null
					&& RemindManager.soundList.containsKey(TYPE_GROUPON_IN_PROGRESS)) {
				if (System.currentTimeMillis() - lastNewOrderSoundTime >= 5000L) {
					lastNewOrderSoundTime = System.currentTimeMillis();
					soundPool.play(soundIdGroupInProgress, 1, 1, 0, 0, 1.0f);
					RemindManager.soundList.remove(Integer.valueOf(TYPE_GROUPON_IN_PROGRESS));
				}
				wakeUpTime =  Long.valueOf(System.currentTimeMillis() + 5000L);
			} else if (RemindManager.soundList != null
					&& RemindManager.soundList.containsKey(TYPE_GROUPON_SUCCEED)) {
				if (System.currentTimeMillis() - lastNewOrderSoundTime >= 5000L) {
					lastNewOrderSoundTime = System.currentTimeMillis();
					soundPool.play(soundIdGroupSucceed, 1, 1, 0, 0, 1.0f);
					RemindManager.soundList.remove(Integer.valueOf(TYPE_GROUPON_SUCCEED));
				}
				wakeUpTime = Long.valueOf(System.currentTimeMillis() + 5000L);
			} else if (RemindManager.soundList != null
					&& RemindManager.soundList.containsKey(TYPE_ORDER_DELIVERED)) {
				if (System.currentTimeMillis() - lastNewOrderSoundTime >= 5000L) {
					lastNewOrderSoundTime = System.currentTimeMillis();
					soundPool.play(soundIdOrderDelivered, 1, 1, 0, 0, 1.0f);
					RemindManager.soundList.remove(Integer.valueOf(TYPE_ORDER_DELIVERED));
				}
				wakeUpTime = Long.valueOf(System.currentTimeMillis() + 5000L);
			} else if (RemindManager.soundList != null
					&& RemindManager.soundList.containsKey(TYPE_ORDER_NEW)) {
				if (System.currentTimeMillis() - lastNewOrderSoundTime >= 5000L) {
					lastNewOrderSoundTime = System.currentTimeMillis();
					soundPool.play(soundIdOrderNew, 1, 1, 0, 0, 1.0f);
					RemindManager.soundList.remove(Integer.valueOf(TYPE_ORDER_NEW));
					// A played queued new-order sound also uses up one of the badge loop's
					// repeats.
					soundIndexMax = soundIndexMax > 0 ? soundIndexMax - 1 : soundIndexMax;
				}
				wakeUpTime = Long.valueOf(System.currentTimeMillis() + 5000L);
			} else if (RemindManager.badgeRemindMap != null
					&& RemindManager.badgeRemindMap
							.containsKey(RemindManager.MenuBadgeRemind.OO_NEW_ORDER)) {
				// Reached only with no queued sound. While the OO_NEW_ORDER badge stays, the
				// new-order sound plays at most every 30 seconds (3 × MIN_WAKEUP_PERIOD). Once the
				// count reaches 0, wakeUpTime keeps its one-hour default.
				if (soundIndexMax > 0) {//最多循环三次
					Log.i("IHooService: lastNewOrderSoundTime diff:" + Long.toString((System.currentTimeMillis() - lastNewOrderSoundTime)));
					if (System.currentTimeMillis() - lastNewOrderSoundTime >= 3 * MIN_WAKEUP_PERIOD) {
						lastNewOrderSoundTime = System.currentTimeMillis();
						soundIndexMax--;
						soundPool.play(soundIdOrderNew, 1, 1, 0, 0, 1.0f);
					} 
					wakeUpTime = Long.valueOf(System.currentTimeMillis() + 3 * MIN_WAKEUP_PERIOD);
				}
			}
		}

		// lastGetRemindListTime starts at 0, so the first timer or enter-app start sends message 1
		// right away, and later ones only after an hour.
		if (System.currentTimeMillis() - lastGetRemindListTime >= MAX_WAKEUP_PERIOD) {
			if (startType == START_TYPE_TIMER_TRIGGER ||
					startType == START_TYPE_ENTER_APP) {
				lastGetRemindListTime = System.currentTimeMillis();
				RemindManager.remindHandler.sendEmptyMessage(1);
			}
		}

        // Keeps any alarm at least 10 seconds in the future.
        if (wakeUpTime != null && wakeUpTime < System.currentTimeMillis()
                + MIN_WAKEUP_PERIOD) {
            wakeUpTime = Long.valueOf(System.currentTimeMillis() + MIN_WAKEUP_PERIOD);
    	}
        
        // A later time is dropped because the earlier alarm will fire first and recompute.
        // Example: armed for now+1h, a retry at now+10s re-arms, while a daemon start computing
        // now+1h keeps the old alarm. The same intent and request code 0 give the same
        // PendingIntent, so set replaces the previous alarm.
        if (wakeUpTime != null
                && (nextWakeUpTime == 0l || wakeUpTime < nextWakeUpTime)) {
            Intent nextWakeupIntent = new Intent(this, AlarmReceiver.class);
            PendingIntent nextRunningSender = PendingIntent.getBroadcast(this, 0,
                    nextWakeupIntent, 0);
            // Type 0 is AlarmManager.RTC_WAKEUP, a wall-clock time that wakes the device.
            AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
            Log.i("new wakeupTime - "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date(wakeUpTime.longValue())));
            alarmManager.set(0,
                    wakeUpTime.longValue(), nextRunningSender);
            nextWakeUpTime = wakeUpTime.longValue();
        } else {
            Log.i("old wakeUpTime - "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date(nextWakeUpTime)));
        }
        
        return START_STICKY;
    }
	
	/**
	 * Frees the sounds, then starts the service again without a start type, which leads to a fresh
	 * onCreate and an init start.
	 */
	public void onDestroy() {
        soundPool.release();
        Intent intent = new Intent();  
        intent.setClass(this, IHooService.class);  
        startService(intent);
    }
	
	/**
	 * Binding is not offered; the service is driven only by start commands.
	 */
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
