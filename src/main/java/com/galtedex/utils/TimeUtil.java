/*
 * Converts between pattern-formatted strings, epoch milliseconds and Joda DateTime values, and
 * renders a DateTime as relative text for display.
 */
package com.galtedex.utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * 用于处理时间展示
 */
public class TimeUtil {
    /**
     * When either the pattern or the input fails to parse, this falls back to the current time.
     * Callers therefore never get null, but they cannot tell a parse failure apart from "now".
     */
    public static DateTime formatTime2DataTime(String time,String rule){
        DateTime dateTime = null;
        try {
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(rule);
            dateTime = dateTimeFormatter.parseDateTime(time);
        } catch (Exception e){
            e.printStackTrace();
        }

        if(dateTime == null){
            dateTime = DateTime.now();
        }
        return dateTime;
    }

    public static DateTime long2DataTime(long date){
        return new DateTime(date);
    }

    /**
     * Picks the first bucket whose window still reaches past now. Example: 45 s ago fails the 30 s
     * test, passes the one-minute test, and shows "45秒前". 90 min ago gives 5400000/1000/60/60 = 1,
     * so "1小时前". Two days ago shows month-day and time. Future times fall into the first bucket.
     */
    public static String time2Show(DateTime dateTime){
        String temp = "";
        if(dateTime.plusSeconds(30).isAfterNow()){
            temp = "刚刚";
        } else if(dateTime.plusMinutes(1).isAfterNow()){
            temp = String.valueOf((DateTime.now().getMillis() - dateTime.getMillis()) / 1000) + "秒前";
        } else if(dateTime.plusHours(1).isAfterNow()){
            temp = String.valueOf((DateTime.now().getMillis() - dateTime.getMillis()) / 1000 / 60 ) + "分钟前";
        } else if(dateTime.plusDays(1).isAfterNow()){
            temp = String.valueOf((DateTime.now().getMillis() - dateTime.getMillis()) / 1000 / 60 / 60) + "小时前";
        } else {
           temp = dateTime.toString("MM-dd HH:mm");
        }
        return temp;
    }



    /**
     * 将时间转换为毫秒(long)
     * @param formatTime 输入格式必须是 yyyy-MM-dd HH:mm:ss.SS
     */
    public static long formatTime2Long(String formatTime){
        // Input that does not match the pattern throws IllegalArgumentException, unlike
        // formatTime2DataTime, which falls back to now.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SS");
        return formatter.parseDateTime(formatTime).getMillis();
    }
}
