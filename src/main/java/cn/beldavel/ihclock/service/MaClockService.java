package cn.beldavel.ihclock.service;

import cn.beldavel.android.service.BaseService;

/**
 * Only the numeric values carry meaning. Renumbering a constant changes what every code already
 * held elsewhere stands for.
 */
public class MaClockService extends BaseService {

    //周期FrequencyPolicy的种类
    public static final byte CYCLE_TYPE_ONCE = 1;//一次
    /**
     * Cycle codes are not declared in numeric order: EVERY (2) and WEEK (3) come further down.
     * Together the eight values cover 1 to 8 with no repeats.
     */
    public static final byte CYCLE_TYPE_COUNT_DOWN = 4;//倒计时
    public static final byte CYCLE_TYPE_COUNT_UP = 5;//正计时
    public static final byte CYCLE_TYPE_HOLIDAY = 6;//节假日
    public static final byte CYCLE_TYPE_MONTH = 7;//按月
    public static final byte CYCLE_TYPE_EVERY = 2;//每隔几分钟(小时)
    public static final byte CYCLE_TYPE_WEEK = 3;//按周
    public static final byte CYCLE_TYPE_DAILY_TIMES = 8;//按天

    //类型AlarmTypeOption
    public static final byte ALARM_TYPE_NORMAL = 1;//普通时钟
    /**
     * Only two alarm types are defined here. Any other byte has no named constant.
     */
    public static final byte ALARM_TYPE_FADE = 2;//渐强时钟

    //震动 VibrateOption
    public static final byte VIBRATE_TYPE_NORMAL = 1;//正常

    //锁定DelayOption
    public static final byte DELAY_OPTION_TYPE_NONE = 0;//不锁定
    /**
     * Delay codes run 0 to 4, where 0 means no lock.
     */
    public static final byte DELAY_OPTION_TYPE_TINY = 1;//微小时间
    public static final byte DELAY_OPTION_TYPE_SHORT = 2;//短时间
    public static final byte DELAY_OPTION_TYPE_MEDIUM = 3;//中等时间
    public static final byte DELAY_OPTION_TYPE_LONG = 4;//长时间

    //提前提醒(预提醒)LeadOptionType
    public static final byte LEAD_OPTION_TYPE_TINY = 1;//微小时间
    /**
     * Lead codes use the same 1 to 4 steps as the delay codes, but they have no 0 or "none" value.
     */
    public static final byte LEAD_OPTION_TYPE_SHORT = 2;//短时间
    public static final byte LEAD_OPTION_TYPE_MEDIUM = 3;//中等时间
    public static final byte LEAD_OPTION_TYPE_LONG = 4;//长时间

    //状态 1:提醒中   2:等待提醒   3:暂停提醒   7:错过提醒  8:完成提醒  9:删除
    public static final byte STATUS_ALARM = 1;
    /**
     * Status codes skip 4 to 6, and 9 marks a deleted clock.
     */
    public static final byte STATUS_NORMAL = 2;
    public static final byte STATUS_PAUSE = 3;
    public static final byte STATUS_MISS = 7;
    public static final byte STATUS_FINISH = 8;
    public static final byte STATUS_DELETED = 9;

    //任务类型 1:起床闹钟  2:单次闹钟 3:倒计时  4:生日短信 5：节日短信 6：单次节日短信 7:生日贺卡 8:节日贺卡 9:单次节日贺卡 10:生日馈赠 11:租房提醒 12:贷款提醒 13:电费提醒 14:水费提醒 15:燃气费提醒 16:信用卡提醒 17:短信问候 18:贺卡问候 19:睡眠提醒 20:喝水提醒 21:用眼提醒 22:服药提醒 23:牙齿提醒 24:气泡放松
    public static final byte SCHEME_TYPE_GETUP = 1;//起床闹钟
    /**
     * Values 1 to 24 follow the list in the comment above. Values 25 to 32 extend past that list.
     */
    public static final byte SCHEME_TYPE_ONCE = 2;//单次闹钟
    public static final byte SCHEME_TYPE_COUNT_DOWN = 3;//倒计时
    public static final byte SCHEME_TYPE_BIRTHDAY_SMS = 4;//生日短信
    public static final byte SCHEME_TYPE_HOLIDAY_SMS = 5;//节日短信
    public static final byte SCHEME_TYPE_SINGLE_HOLIDAY_SMS = 6;//单次节日短信
    public static final byte SCHEME_TYPE_BIRTHDAY_CARD = 7;//生日贺卡
    public static final byte SCHEME_TYPE_HOLIDAY_CARD = 8;//节日贺卡
    public static final byte SCHEME_TYPE_SINGLE_HOLIDAY_CARD = 9;//单次节日贺卡
    public static final byte SCHEME_TYPE_BIRTHDAY = 10;//生日馈赠
    public static final byte SCHEME_TYPE_RENT = 11;//租房提醒
    public static final byte SCHEME_TYPE_LOAN = 12;//贷款提醒
    public static final byte SCHEME_TYPE_ELECTRIC = 13;//电费提醒
    public static final byte SCHEME_TYPE_WATER = 14;//水费提醒
    public static final byte SCHEME_TYPE_GAS = 15;//燃气费提醒
    public static final byte SCHEME_TYPE_CREDIT = 16;//信用卡提醒
    public static final byte SCHEME_TYPE_DAILY_SMS = 17;//短信问候
    public static final byte SCHEME_TYPE_DAILY_CARD = 18;//贺卡问候
    public static final byte SCHEME_TYPE_SLEEP = 19;//睡眠提醒
    public static final byte SCHEME_TYPE_DRINK = 20;//喝水提醒
    public static final byte SCHEME_TYPE_EYES = 21;//用眼提醒
    public static final byte SCHEME_TYPE_PILL = 22;//服药提醒
    public static final byte SCHEME_TYPE_TEETH = 23;//牙齿提醒
    public static final byte SCHEME_TYPE_RELAX = 24;//气泡放松
    public static final byte SCHEME_TYPE_MILK = 25;//小清牛奶
    public static final byte SCHEME_TYPE_DAILY = 26;//日常问候
    public static final byte SCHEME_TYPE_MEETING = 27;//会议提醒
    public static final byte SCHEME_TYPE_ANNIV = 28;//纪念日
    public static final byte SCHEME_TYPE_ANNIV_SMS = 29;//纪念日短信
    public static final byte SCHEME_TYPE_ANNIV_CARD = 30;//纪念日贺卡
    public static final byte SCHEME_TYPE_DAILY_NOTE = 31;//日常礼记
    public static final byte SCHEME_TYPE_DAILY_SUGGEST = 32;//日常建议

    //节假时间种类HolidayTimeType
    public static final byte HOLIDAY_TIME_TYPE_SOLAR = 1;//阳历(公历)
    public static final byte HOLIDAY_TIME_TYPE_LUNAR = 2;//阴历(农历)
    public static final byte HOLIDAY_TIME_TYPE_SOLAR_TERM = 3;//节气
    public static final byte HOLIDAY_TIME_TYPE_CALENDAR = 4;//直接日历显示

    //假日种类HolidayType
    public static final byte HOLIDAY_TYPE_EASTERN = 1;//东方传统
    public static final byte HOLIDAY_TYPE_WESTERN = 2;//西方传统
    public static final byte HOLIDAY_TYPE_INTERNATIONAL = 3;//国际性

    //传递类型SendLogType类型
    public static final byte SEND_LOG_TYPE_SMS = 1;//短信
    public static final byte SEND_LOG_TYPE_CARD = 2;//电子卡

    //传递状态SendLogStatus
    public static final byte SEND_LOG_STATUS_READY = 1;//等待中
    /**
     * Send log statuses also skip to 9 for deletion, matching STATUS_DELETED.
     */
    public static final byte SEND_LOG_STATUS_SENDING = 2;//发送中
    public static final byte SEND_LOG_STATUS_RESENDING = 3;//再发送中
    public static final byte SEND_LOG_STATUS_FAILED = 4;//发送失败
    public static final byte SEND_LOG_STATUS_COMPLETED = 5;//发送完成
    public static final byte SEND_LOG_STATUS_DELETED = 9;//已删除

    //目标用户
    public static final byte  CLOCK_USER_TYPE_CONTACT=1;//通讯录
    public static final byte  CLOCK_USER_TYPE_FRIEND=2;//好友

}
