package com.ixlevia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WmsUtils {

    // SimpleDateFormat不是线程安全的，每个线程使用自己的实例
    private static final ThreadLocal<SimpleDateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    private static final ThreadLocal<SimpleDateFormat> timeFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    private static final SimpleDateFormat idTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    /**
     * Holds the millisecond of the previous id and is written only inside the synchronized
     * generateUUIDString.
     */
    private static volatile Long lastTimestamp = -1L;

    /**
     * 生成主键
     *
     * @param prefix 前缀
     * @return 主键
     */
    public static String generateId(String prefix) {
        // A null prefix is concatenated as the text "null".
        return prefix + generateUUIDString();
    }

    /**
     * 生成UUID 格式：yyyyMMddHHmmssSSS + 当前毫秒时间戳
     *
     * @return UUID
     */
    public static synchronized String generateUUIDString() {
        // The id is the 17-digit yyyyMMddHHmmssSSS text followed by the epoch milliseconds
        // (currently 13 digits), so 30 characters. The method is synchronized so each caller is
        // compared with lastTimestamp one at a time.
        long timeStamp = System.currentTimeMillis();
        // A call in the same millisecond as the previous one sleeps 1 ms, so the time read
        // afterwards has moved on.
        if (timeStamp == lastTimestamp) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                timeStamp = System.currentTimeMillis();
                lastTimestamp = timeStamp;
                return idTimeFormat.format(new Date()).concat(String.valueOf(timeStamp));
            }
            timeStamp = System.currentTimeMillis();
            lastTimestamp = timeStamp;
            return idTimeFormat.format(new Date()).concat(String.valueOf(timeStamp));
        } else {
            lastTimestamp = timeStamp;
            return idTimeFormat.format(new Date()).concat(String.valueOf(timeStamp));
        }
    }

    /**
     * 将字符串转换为时间
     *
     * @param time 字符串格式时间
     * @return 时间 yyyy-MM-dd HH:mm:ss
     * @throws ParseException 时间转换异常
     */
    public static Date timeStringToTime(String time) throws ParseException {
        // The formatter is lenient by default, so out-of-range fields roll over instead of
        // failing, and text after the pattern is ignored.
        return timeFormat.get().parse(time);
    }

    /**
     * 将字符串转换为日期
     *
     * @param date 字符串格式日期
     * @return 日期 yyyy-MM-dd
     * @throws ParseException 日期转换异常
     */
    public static Date dateStringToDate(String date) throws ParseException {
        return dateFormat.get().parse(date);
    }

    /**
     * 获取当前时间字符串，格式：yyyy-MM-dd HH:mm:ss
     *
     * @return 当前时间字符串
     */
    public static String createCurrentTimeString() {
        return timeFormat.get().format(new Date());
    }

    /**
     * 获取当前日期字符串，格式：yyyy-MM-dd
     *
     * @return 当前日期字符串
     */
    public static String createCurrentDateString() {
        return dateFormat.get().format(new Date());
    }

    /**
     * 日期格式化，返回字符串日期，格式：yyyy-MM-dd
     *
     * @param date 日期
     * @return 字符串日期
     */
    public static String formatDateString(Date date) {
        return dateFormat.get().format(date);
    }

    /**
     * 日期格式化，返回字符串时间，格式：yyyy-MM-dd HH:mm:ss
     *
     * @param date 时间
     * @return 字符串时间
     */
    public static String formatTimeString(Date date) {
        return timeFormat.get().format(date);
    }

    /**
     * 从指定日期开始计算，计算出天数后的日期
     * @param beginDay 开始日期
     * @param days 天数
     * @return 经过指定天数后的日期
     */
    public static Date calculationDate(Date beginDay, int days) {
        // Uses the default time zone. The time of day is kept, and a negative count moves
        // backwards.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beginDay);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * 从指定日期开始计算，计算出月份后的日期
     * @param beginDay 开始时间
     * @param months 月份
     * @return 经过指定月份后的日期
     */
    public static Date calculationMonth(Date beginDay, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beginDay);
        // When the target month is shorter, the day is clamped to that month's last day; for
        // example, the 31st plus one month gives the last day of a 30-day month.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * 从指定日期开始计算，计算出年份后的日期
     * @param beginDay 开始时间
     * @param years 年份
     * @return 经过指定年份后的日期
     */
    public static Date calculationYear(Date beginDay, int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beginDay);
        // A start on 29 February lands on 28 February when the target year is not a leap year.
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }

    /**
     * 从当前日开始计算天数后的时间
     * @param day 天数
     * @return 经过指定天数后的时间
     */
    public static Date getDay(int day) {
        // Keeps the current time of day rather than midnight.
        return calculationDate(new Date(), day);
    }

    /**
     * 从当前月开始计算月后的日期
     * @param mon 月
     * @return 经过指定月份后的日期
     */
    public static Date getMon(int mon) {
        return calculationMonth(new Date(), mon);
    }

    /**
     * 从今年开始计算年后的日期
     * @param year 年
     * @return 经过指定年份后的日期
     */
    public static Date getYear(int year) {
        return calculationYear(new Date(), year);
    }
}
