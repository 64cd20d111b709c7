/*
 * Static helpers that turn Date values and millisecond counts into day differences, relative
 * labels in Chinese, countdown text and formatted strings, and that parse text back, extract
 * fields and pick a constellation index. Every method builds its own Calendar or SimpleDateFormat
 * per call in the default time zone, so calls share no state beyond the constants. Relative labels
 * are measured against System.currentTimeMillis, except getCampareMinutes, which measures against
 * QnApplication's server-side time. Some methods build on others: getDayWeek calls
 * formatDateByPattern and getDayOfWeek, compareTime calls getTime, and parseTimetoHHMM uses
 * getDayBeginTime to undo parseHHMMtoTime.
 */
package cn.beldavel.android.util;

import cn.beldavel.android.QnApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 关于时间,日期或时期的通用方法类
 *
 */
public class DateTimeUtils {
    /**
     * Weekday labels starting with Sunday, so index Calendar.DAY_OF_WEEK - 1 maps 1 (Sunday) to
     * the first entry; getDayOfWeek keeps its own identical local copy.
     */
    public static final String days[] = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    public static final long MILLISECOND_IN_ONE_SECOND = 1000;
    /**
     * Each unit is built from the one before: 60,000 ms per minute, 3,600,000 per hour and
     * 86,400,000 per day.
     */
    public static final long MILLISECOND_IN_ONE_MINUTE = 60 * MILLISECOND_IN_ONE_SECOND;
    public static final long MILLISECOND_IN_ONE_HOUR = 60 * MILLISECOND_IN_ONE_MINUTE;
    public static final long MILLISECOND_IN_ONE_DAY = 24 * MILLISECOND_IN_ONE_HOUR;

    /**
     * 获取二个日期之间的天数,只计算天数,不考虑时分秒
     */
    public static int getNaturalDiffDaysActual(Date one, Date two)

    {
        // Both dates are cut to local midnight on the same Calendar before subtracting, so 23:59
        // on one day and 00:01 on the next count as one day apart; the result is positive when two
        // is later.
        Calendar cal = Calendar.getInstance();
        cal.setTime(one);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time1 = cal.getTimeInMillis();
        cal.setTime(two);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long time2 = cal.getTimeInMillis();
        // Division by 86,400,000 truncates toward zero, and the long quotient is narrowed with
        // intValue.
        Long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return between_days.intValue();
    }

    /**
     * Pairs with getLocationUnit: both compute elapsed seconds the same way, adding one second
     * before dividing, so number and unit agree. Example: 150,000 ms elapsed gives (150,000 +
     * 1,000) / 1,000 = 151 s, which falls in the minute band and yields "2". Anything of a day or
     * more returns 1, matching the unit 天.
     */
    public static String getLocationTime(Date create_time) {
        long time = (System.currentTimeMillis() - create_time.getTime() + 1000) / 1000;

        // Under a minute the seconds value is returned unchanged.
        if (time < 60) {

        } else if (time < 60 * 60) {
            time = time / 60;
        } else if (time < 60 * 60 * 24) {
            time = time / 60 / 60;
        } else {
            time = 1;
        }

        return Long.toString(time);
    }

    /**
     * Chooses the unit for the same second bands as getLocationTime; the thresholds must stay in
     * step with that method.
     */
    public static String getLocationUnit(Date create_time) {
        long time = (System.currentTimeMillis() - create_time.getTime() + 1000) / 1000;

        if (time < 60) {
            return "秒";
        } else if (time < 60 * 60) {
            return "分钟";
        } else if (time < 60 * 60 * 24) {
            return "小时";
        } else {
            return "天";
        }
    }

    /*
     * 返回**(秒|分钟|小时|天)前
     */
    public static String getTimeAgo(Date d) {
        // Null input yields a placeholder instead of throwing.
        if (d == null) {
            return "--";
        }

        // 得到秒数
        long time = (System.currentTimeMillis() - d.getTime()) / 1000;

        // Zero or negative seconds, as for a future date or one within the same second, read as
        // "just now". Bands use truncating division and 365-day years; e.g. 7,200 s gives 7,200 /
        // 60 / 60 = 2 and the hour label.
        if (time <= 0) {
            return "刚刚";
        } else if (time < 60) {
            return time + "秒以前";
        } else if (time / 60 < 60) {
            return (time / 60) + "分钟前";
        } else if (time / 60 / 60 < 24) {
            return (time / 60 / 60) + "小时前";
        } else if (time / 60 / 60 / 24 < 365) {
            return (time / 60 / 60 / 24) + "天前";
        } else {
            return (time / 60 / 60 / 24 / 365) + "年前";
        }
    }

    /**
     * 返回最多小时的时间说明
     */
    public static String getTimeAgo(Date d, String pattern) {
        if (d == null) {
            return "--";
        }

        // 得到秒数
        long time = (System.currentTimeMillis() - d.getTime()) / 1000;
        // The smallest label is one minute, so anything under 60 s, including future dates with
        // negative seconds, still shows one minute.
        if (time < 60) {
            return "1分钟前";
        } else if (time / 60 < 60) {
            return (time / 60) == 0 ? "1分钟前" : (time / 60) + "分钟前";
        } else if (time / 60 / 60 < 24) {
            return (time / 60 / 60) == 0 ? "1小时前" : (time / 60 / 60) + "小时前";
        } else {
            // From 24 hours on no relative label is used; the date itself is formatted with the
            // caller's pattern, and an invalid pattern makes SimpleDateFormat throw.
            return new SimpleDateFormat(pattern).format(d);
        }
    }

    /**
     * 获取差值描述,返回*天*小时*分钟*秒
     */
    public static String getCountDownTime(long msesconds) {
        // Units are peeled off greedily, largest first, each keeping only the remainder. The
        // comparisons are strict: 90,061,000 ms gives 1 day leaving 3,661,000, then 1 hour leaving
        // 61,000, then 1 minute leaving 1,000, which is not above one second, so the text is
        // "1天1小时1分钟". One second or less returns an empty string.
        StringBuffer values = new StringBuffer();
        if (msesconds > MILLISECOND_IN_ONE_DAY) {
            values.append(msesconds / MILLISECOND_IN_ONE_DAY);
            values.append("天");
            msesconds = msesconds % MILLISECOND_IN_ONE_DAY;
        }
        if (msesconds > MILLISECOND_IN_ONE_HOUR) {
            values.append(msesconds / MILLISECOND_IN_ONE_HOUR);
            values.append("小时");
            msesconds = msesconds % MILLISECOND_IN_ONE_HOUR;
        }
        if (msesconds > MILLISECOND_IN_ONE_MINUTE) {
            values.append(msesconds / MILLISECOND_IN_ONE_MINUTE);
            values.append("分钟");
            msesconds = msesconds % MILLISECOND_IN_ONE_MINUTE;
        }
        if (msesconds > MILLISECOND_IN_ONE_SECOND) {
            values.append(msesconds / MILLISECOND_IN_ONE_SECOND);
            values.append("秒");
        }
        return values.toString();
    }

    /**
     * Compares against now using Date's year, month and day-of-month fields: another year shows
     * the full date, the same month and day shows only the time, anything else shows month, day
     * and time.
     */
    public static String getInitTime(Date d) {
        SimpleDateFormat dateformat = null;
        Date dd = new Date();
        if (d.getYear() != dd.getYear()) {
            dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else if (d.getMonth() == dd.getMonth() && d.getDate() == dd.getDate()) {
            dateformat = new SimpleDateFormat("HH:mm");
        } else {
            dateformat = new SimpleDateFormat("MM-dd HH:mm");
        }
        return dateformat.format(d);
    }

    public static String initDate(Date d) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        SimpleDateFormat myFmt = new SimpleDateFormat("yy-MM-dd HH:mm");
        try {
            // Formatting then parsing at minute precision drops seconds and milliseconds before
            // the day is taken; a ParseException here ends in the null return below.
            cal2.setTime(myFmt.parse(myFmt.format(d)));
            cal1.set(Calendar.HOUR_OF_DAY, 0);
            cal1.set(Calendar.MINUTE, 0);
            cal1.set(Calendar.SECOND, 0);
            cal1.set(Calendar.MILLISECOND, 0);
            cal2.set(Calendar.HOUR_OF_DAY, 0);
            cal2.set(Calendar.MINUTE, 0);
            cal2.set(Calendar.SECOND, 0);
            cal2.set(Calendar.MILLISECOND, 0);
            // dayCount is the number of days from today's midnight to the date's midnight,
            // negative for the past, so -1 means yesterday; dates more than two days back and any
            // later day fall to the absolute formats.
            int dayCount = (int) ((cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 3600 * 24));
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            if (dayCount == -2) {
                return "前天" + "  " + format.format(d);
            } else if (dayCount == -1) {
                return "昨天" + "  " + format.format(d);
            } else if (dayCount == 0) {
                return "今天" + "  " + format.format(d);
            } else {
                if (d.getYear() == new Date().getYear()) {
                    SimpleDateFormat dateformat = new SimpleDateFormat("MM-dd HH:mm");
                    return dateformat.format(d);
                } else {
                    SimpleDateFormat dateformat = new SimpleDateFormat("yy-MM-dd HH:mm");
                    return dateformat.format(d);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when the round-trip parse failed.
        return null;
    }

    /**
     * 比较时间
     */
    public static int getCampareMinutes(Date previous) {
        // 当前时间点
        Calendar cal = Calendar.getInstance();
        // The reference point is QnApplication's server-side time, not the device clock.
        cal.setTime(QnApplication.getServerSideTime());
        long timeFrom = cal.getTimeInMillis();
        cal.setTime(previous);
        long timeTo = cal.getTimeInMillis();
        // Minutes from that server time to previous, positive when previous is later and truncated
        // toward zero; e.g. 150 s ahead gives 2.
        Long between_days = (timeTo - timeFrom) / (1000 * 60);
        return between_days.intValue();
    }

    /**
     * 获得当前传入的时间的当天开始毫秒数
     */
    public static long getDayBeginTime(long time) {
        // 由于时区问题，我们得到的都是0时区的时间
        long timeZoneOffset = TimeZone.getDefault().getRawOffset();

        // Shifts into local wall-clock time with the raw offset, drops whatever lies past a whole
        // day, then shifts back. With an offset of 28,800,000 ms and time 0: 28,800,000 %
        // 86,400,000 = 28,800,000, so the result is -28,800,000, the local midnight. The raw
        // offset ignores daylight saving.
        return time + timeZoneOffset - (time + timeZoneOffset) % (24 * 3600 * 1000)
                - timeZoneOffset;
    }

    /**
     * 将HH:mm格式的时间转换成long表示的毫秒,long就是当前时间的时分当作1970年1月1日的时分,如5:50
     * 返回的就是开始时间+5小时+50分钟
     */
    public static long parseHHMMtoTime(String hours) {
        // Null or colon-free input returns 0, and non-numeric parts make parseLong throw
        // NumberFormatException. Example: "5:50" gives 5 × 3,600,000 + 50 × 60,000 = 21,000,000.
        if (hours == null || hours.indexOf(":") == -1)
            return 0;
        long h = Long.parseLong(hours.split(":")[0]);
        long m = Long.parseLong(hours.split(":")[1]);
        return h * 60 * 60 * 1000 + m * 60 * 1000;
    }

    /**
     * 将一个时间转换成HH:mm格式的字符串
     */
    public static String parseTimetoHHMM(long hours) {
        // Inverse of parseHHMMtoTime: adds the offset to today's local midnight, so 21,000,000
        // formats as "05:50".
        return new SimpleDateFormat("HH:mm").format(new Date(getDayBeginTime(System
                .currentTimeMillis()) + hours));
    }

    /**
     * 通过传入自定义格式的字符串格式化时间字符串
     */
    public static String formatDateByPattern(Date date, String pattern) {
        // Null yields an empty string, which getDayWeek relies on so that a null date never
        // matches the current month.
        if (date == null)
            return "";
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 时间大小比较
     */
    public static boolean compareTime(Date starttime, Long endTime) {
        try {
            // getTime drops milliseconds first, so only whole seconds are compared, and the result
            // is true only when strictly later. A null endTime throws on unboxing and, like any
            // exception, is caught and gives false.
            if (getTime(starttime) > endTime) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /*
     * 得到时间戳
     */
    public static Long getTime(Date d) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The round trip through a seconds-precision format truncates the milliseconds; any
            // failure, including null input, returns 0.
            return format.parse(format.format(d)).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0l;
    }

    /**
     * 设置时间
     *
     */
    public static Long setTime(Long mils, int hour, int min, int second, int mSecond) {
        // Keeps the calendar day of mils in the default time zone and overwrites only the
        // time-of-day fields; e.g. 0, 0, 0, 0 gives that day's midnight.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mils);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, mSecond);
        return cal.getTimeInMillis();
    }

    /**
     * 获取日期是星期几
     */
    public static String getDayOfWeek(Date date) {
        final String dayNames[] = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one.
        return dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 根据日期获取星座,没有则传入月, 日
     */
    public static int getConstellation(Date date, Integer month, Integer day) {
        // A non-null date overrides month and day; otherwise both boxed arguments are used and
        // must be non-null, since comparing them unboxes.
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // Each range is tested on its own and the ranges don't overlap; input matching none, such
        // as month 13, returns 0. Numbering starts at 1 for month 3 day 21 through month 4 day 19;
        // e.g. month 1 day 20 gives 11 and month 1 day 19 gives 10.
        int i = 0;
        if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
            i = 11;
        }
        if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
            i = 12;
        }
        if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
            i = 1;
        }
        if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
            i = 2;
        }
        if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
            i = 3;
        }
        if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
            i = 4;
        }
        if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
            i = 5;
        }
        if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
            i = 6;
        }
        if ((month == 9 && day >= 23) || (month == 10 && day <= 22)) {
            i = 7;
        }
        if ((month == 10 && day >= 23) || (month == 11 && day <= 21)) {
            i = 8;
        }
        if ((month == 11 && day >= 22) || (month == 12 && day <= 21)) {
            i = 9;
        }
        if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
            i = 10;
        }
        return i;
    }

    /**
     * 根据日期获取年份
     */
    public static int getYear(Date d, boolean isnow) {
        // With d null, isnow true reads the current year from the fresh Calendar, while isnow
        // false returns 0. The sibling getters follow the same rule, falling back to 1 for month
        // and day and 0 for hour and minute.
        Calendar c = Calendar.getInstance();
        if (d != null) {
            c.setTime(d);
        } else if (!isnow) {
            return 0;
        }
        return c.get(Calendar.YEAR);
    }

    /**
     * 根据日期获取月份
     */
    public static int getMonth(Date d, boolean isnow) {
        Calendar c = Calendar.getInstance();
        if (d != null) {
            c.setTime(d);
        } else if (!isnow) {
            return 1;
        }
        // Calendar months are zero-based, so one is added to give 1 to 12.
        return c.get(Calendar.MONTH) + 1;
    }

    /**
     * 根据日期获取某一天
     */
    public static int getDay(Date d, boolean isnow) {
        Calendar c = Calendar.getInstance();
        if (d != null) {
            c.setTime(d);
        } else if (!isnow) {
            return 1;
        }
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 根据日期获取小时
     */
    public static int getHour(Date d, boolean isnow) {
        Calendar c = Calendar.getInstance();
        if (d != null) {
            c.setTime(d);
        } else if (!isnow) {
            return 0;
        }
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 根据日期获取分钟
     */
    public static int getMinute(Date d, boolean isnow) {
        Calendar c = Calendar.getInstance();
        if (d != null) {
            c.setTime(d);
        } else if (!isnow) {
            return 0;
        }
        return c.get(Calendar.MINUTE);
    }

    /**
     * 获取日期
     */
    public static Date getDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // A parse failure returns the current time rather than null.
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * 返回日期天数格式化
     */
    public static String getDayWeek(Date date, boolean relative) {
        // cal stays at now, while calendar holds date, or now when date is null.
        Calendar cal = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        String yueStr = "";
        String weekUnit = "";
        yueStr = (calendar.get(Calendar.MONTH) + 1) + "月";
        weekUnit = calendar.get(Calendar.DAY_OF_MONTH) + "日";
        // Default text is month, day and weekday, such as 3月5日 followed by the weekday label.
        String newDate = yueStr + weekUnit + "  "
                + getDayOfWeek(new Date(calendar.getTimeInMillis()));
        // 如果是在这一个月的日期,则返回特殊概念
        if (relative) {
            String curYearMonth = formatDateByPattern(date, "yyyy-MM");
            // 如果是同一个月则显示昨天,今天,明天,后天
            String nowYearMonth = formatDateByPattern(new Date(), "yyyy-MM");
            // Relative labels apply only within the current year and month and compare
            // day-of-month alone: with today the 15th, a date on the 14th reads as yesterday and
            // one on the 17th as the day after tomorrow. The leading spaces are part of the label.
            if (curYearMonth.equals(nowYearMonth)) {
                if (cal.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                    newDate = "                昨天";
                } else if (cal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                    newDate = "                今天";
                } else if (calendar.get(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH) == 1) {
                    newDate = "                明天";
                } else if (calendar.get(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH) == 2) {
                    newDate = "                后天";
                }
            }
        }
        return newDate;
    }

    /**
     * 比较零点天数
     */
    public static int compareDay(Date startDate, Date endDate)

    {
        // Counts whole 24-hour spans; when the span is under a day but the weekday differs, it
        // counts as 1. E.g. 23:00 to 01:00 the next day is 2 hours, so 0 becomes 1.
        int day = (int) ((endDate.getTime() - startDate.getTime()) / (24 * 3600 * 1000));
        if (day == 0 && (endDate.getDay() != startDate.getDay())) {
            day = 1;
        }
        return day;
    }

    /**
     * 根据年月计算该月的天数
     */
    public static int computeDayByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Day is set to 1 before the month, so a current day-of-month such as 31 can't spill into
        // the following month when a shorter month is set. Year 0 keeps the current year; month is
        // 1-based, e.g. 2 in a leap year gives 29.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (year != 0) {
            calendar.set(Calendar.YEAR, year);
        }
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DATE);
    }

    public static int computeDate(Date endDate, Date startDate) {
        // Hours between the dates, rounded up whenever a remainder is left: 90 minutes gives 1
        // whole hour plus a remainder, so 2.
        int s = (int) ((endDate.getTime() - startDate.getTime()) / (3600 * 1000));
        if ((endDate.getTime() - startDate.getTime()) % (3600 * 1000) != 0) {
            return s + 1;
        }
        return s;
    }
}
