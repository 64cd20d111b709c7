/*
 * Stored alarm record holding columns for schedule, cycle, delay, ringtone, volume and vibration
 * settings. smsInfo and cardInfo hold JSON strings whose "users" arrays list related people. The
 * methods count those users, check for a user entry of type 2, and decide from the device ringer
 * mode whether the alarm should sound or vibrate. compareTo orders by status then triggerTime, and
 * AlarmComparator orders by status then alarmTime.
 */
package cn.beldavel.ihclock.entity;

import android.media.AudioManager;

import cn.beldavel.android.core.annotation.Column;
import cn.beldavel.android.core.annotation.Domain;
import cn.beldavel.android.db.DbDomain;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.util.StringUtils;

import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@Domain(name = "MaClock")
public class MaClock extends DbDomain<MaClock> implements Comparable<MaClock> {
	
	private static final long serialVersionUID = 1L;
	
	@Column(name="userId")
	public Long userId;

	@Column(name="isLunar")
	public Boolean isLunar  = false;

	@Column(name="isMute")
	public Boolean isMute   = false;

	@Column(name="isVibrate")
	public Boolean isVibrate= false;

	@Column(name="vibrateType")
	public Byte vibrateType;

	@Column(name="alarmInMute")
	public Boolean alarmInMute = false;

	@Column(name="name")
	public String  name;

	@Column(name="note")
	public String  note;
	
	@Column(name="phoneInfo")
	public String  phoneInfo;
	
	@Column(name="smsInfo")
	public String  smsInfo;
	
	@Column(name="cardInfo")
	public String  cardInfo;

	@Column(name="cycleType")
	public Byte cycleType;

	@Column(name="cycleSize")
	public Integer cycleSize;

	@Column(name="cycleData")
	public String cycleData;

	@Column(name="ringtoneName")
	public String  ringtoneName;

	@Column(name="ringtonePath")
	public String  ringtonePath;

	@Column(name="alarmType")
	public Byte alarmType;

	@Column(name="alarmTime")
	public Long alarmTime;

	@Column(name="delayTimes")
	public Integer delayTimes;

	@Column(name="delayCount")
	public Integer delayCount;

	@Column(name="settingTime")
	public Long settingTime;

	@Column(name="schemeType")
	public Byte schemeType;

	@Column(name="alarmDuration")
	public Integer alarmDuration;

	@Column(name="delayPeriod")
	public Long delayPeriod;

	@Column(name="alarmVolume")
	public Integer alarmVolume;

	@Column(name="triggerTime")
	public Long triggerTime;

	@Column(name="status")
	public Byte status;

	@Column(name="endTime")
	public Long endTime;

	@Column(name="createTime")
	public Date createTime;

	@Column(name="modifyTime")
	public Date modifyTime;
	
	@Column(name="leadTime")
	public Long leadTime;
	
	/**
	 * Declared with persistent=false, unlike every other column here.
	 */
	@Column(name="sendNow", persistent=false)
	public Boolean sendNow = false;
	
	/**
	 * Adds the lengths of the "users" arrays in smsInfo and cardInfo, e.g. 2 + 3 = 5. The two
	 * strings are parsed separately, so if one is malformed it is logged and the other is still
	 * counted. An empty string or a missing "users" key adds 0.
	 */
	public int getRelateUserAmount(){
		int count = 0;
		if(StringUtils.stringIsNotEmpty(this.smsInfo)){
			try {
				JSONObject smsObject = new JSONObject(this.smsInfo);
				if(smsObject.has("users")){
					JSONArray users = smsObject.getJSONArray("users");
					count += users.length();
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
		
		if(StringUtils.stringIsNotEmpty(this.cardInfo)){
			try {
				JSONObject cardObject = new JSONObject(this.cardInfo);
				if(cardObject.has("users")){
					JSONArray users = cardObject.getJSONArray("users");
					count += users.length();
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
		
		return count;
	}

	/**
	 * 判断当前的情景模式是否影响闹钟的触发
	 */
	public boolean checkIsAlarm(AudioManager mAudioManager,boolean needCheckVoice){
		// Mute wins over every audio setting and is checked before the AudioManager is read.
		if(isMute == true){
			return false;
		}

		int currentRingerMode 	= mAudioManager.getRingerMode();

		// In silent or vibrate ringer mode, the alarm sounds only when alarmInMute is set.
		if (currentRingerMode == AudioManager.RINGER_MODE_SILENT	
				|| currentRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
			if (alarmInMute == true) {
				return true;
			} else {
				return false;
			}
		} else if (!needCheckVoice || mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
			return true;
		} else if (alarmInMute == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same as the two-argument form with the music-volume check turned on.
	 */
	public boolean checkIsAlarm(AudioManager mAudioManager){
		return checkIsAlarm(mAudioManager,true);
	}

	/**
	 * 判断当前的情景模式是否影响震动的触发 
	 */
	public boolean checkIsVibrate(AudioManager mAudioManager){
		// In silent or vibrate mode with alarmInMute set, the result follows isVibrate. Without
		// alarmInMute, it vibrates only in vibrate mode, whatever isVibrate says. In normal mode
		// it follows isVibrate.
		int currentRingerMode 	= mAudioManager.getRingerMode();

		if (currentRingerMode == AudioManager.RINGER_MODE_SILENT	
				|| currentRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
			if (alarmInMute == true) {
				return this.isVibrate;
			} else {
				return currentRingerMode == AudioManager.RINGER_MODE_VIBRATE;
			}
		} else {
			return this.isVibrate;
		}
	}  

	@Override
	public int compareTo(MaClock another) {
		// Status is the first key, so status 1 sorts before status 2 whatever the trigger times.
		// Equal status and equal triggerTime give 0.
		if(this.status < another.status){
			return -1;
		}else if(this.status > another.status){
			return 1;
		}
		
		if(this.triggerTime < another.triggerTime){
			return -1;
		}else if(this.triggerTime > another.triggerTime){
			return 1;
		}
		else{
			return 0;
		}
	}
	
	/**
	 * Only smsInfo is scanned, and the loop stops at the first user whose type is 2. If parsing
	 * fails or an entry lacks "type", the error is logged and the method returns false.
	 */
	public boolean checkHasFriend(){
		try {
			if(StringUtils.stringIsNotEmpty(this.smsInfo)){
				JSONObject smsObject = new JSONObject(this.smsInfo);
				if(smsObject.has("users")){
					JSONArray users = smsObject.getJSONArray("users");
					for(int i = 0;i < users.length();i++){
						JSONObject user = users.getJSONObject(i);
						int type = user.getInt("type");
						if(type == 2){
							return true;
						}
					}
					
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}

		return false;
	}
	
	/**
	 * Same ordering as compareTo, except that ties in status are broken by alarmTime instead of
	 * triggerTime.
	 */
	public static class AlarmComparator implements Comparator<MaClock>{
		@Override
		public int compare(MaClock item1, MaClock item2) {
			if(item1.status < item2.status){
				return -1;
			}else if(item1.status > item2.status){
				return 1;
			}
			
			if(item1.alarmTime < item2.alarmTime){
				return -1;
			}else if(item1.alarmTime > item2.alarmTime){
				return 1;
			}
			else{
				return 0;
			}
		}
	}
}
