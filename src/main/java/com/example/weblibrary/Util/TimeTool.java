/*
 * Formats timestamp strings as chat-style labels measured from local midnight today: a clock time
 * for today, 昨天 for yesterday, the weekday name within the past week, and a full date for anything
 * older. getTime works in seconds and accepts second or millisecond strings. getDetailTime takes
 * milliseconds and adds seconds to its labels. getYearTime gives only the year and month.
 */
package com.example.weblibrary.Util;

import android.content.ContentResolver;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeTool {

    public static String getTime(String timeStampString,Context context) {
        String time_text = "";
        long timeStamp;
        // A ten-character string is read as seconds; a string of any other length is read as
        // milliseconds and divided by 1000.
        if (timeStampString.length() == 10) {
            timeStamp = Long.parseLong(timeStampString);
        } else {
            timeStamp = (Long.parseLong(timeStampString)) / 1000;
        }
        // Hours, minutes and seconds are zeroed, so date marks the start of today, and every
        // difference below is measured from it.
        Date date = new Date();
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        // A difference between 0 and 86400 seconds means the timestamp falls on yesterday.
        if (date.getTime() / 1000 - timeStamp < 24 * 60 * 60 && date.getTime() / 1000 - timeStamp > 0) {
            time_text = "昨天";
        } else if (date.getTime() / 1000 - timeStamp < 0) {
            // Reached when the difference is negative, meaning the timestamp lies after midnight
            // today, so a clock time is shown.
            ContentResolver cv = context.getContentResolver();
            String strTimeFormat = "";
            try {
                // The system 12/24 setting is read first, and is24HourFormat is used only if this
                // lookup throws. A null result takes the 12-hour branch.
                strTimeFormat = android.provider.Settings.System
                        .getString(cv, android.provider.Settings.System.TIME_12_24);
            } catch (Exception e) {
                if (android.text.format.DateFormat.is24HourFormat(context)) {
                    strTimeFormat = "24";
                } else {
                    strTimeFormat = "12";
                }
            }
            if (strTimeFormat != null && strTimeFormat.equals("24")) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                time_text = sdf.format(timeStamp * 1000);
            } else {
                boolean ISAM;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeStamp * 1000);
                // AM_PM is 0 for morning, which gives the 上午 prefix; any other value gives 下午.
                int i = calendar.get(Calendar.AM_PM);

                if (i == 0) {
                    ISAM = true;
                } else {
                    ISAM = false;
                }
                if (ISAM) {
                    time_text = "上午" + new SimpleDateFormat("hh:mm").format(timeStamp * 1000);
                } else {
                    time_text = "下午" + new SimpleDateFormat("hh:mm").format(timeStamp * 1000);
                }

            }
        } else {
            // More than 6 * 86400 = 518400 seconds before midnight gives a full date, and between
            // 86400 and 518400 gives the weekday. A difference of exactly 0, 86400 or 518400
            // matches no branch and returns the empty string.
            if (date.getTime() / 1000 - timeStamp > 6 * 24 * 60 * 60) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                time_text = sdf.format(timeStamp * 1000);
            } else if (date.getTime() / 1000 - timeStamp < 6 * 24 * 60 * 60 && date.getTime() / 1000 - timeStamp > 24 * 60 * 60) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
                time_text = sdf.format(timeStamp * 1000);
            }
        }
        return time_text;
    }

    //时分秒的转换
    public static String getDetailTime(String timeStampString,Context context) {
        String time_text = "";
        long timeStamp;
        // Unlike getTime, the string is always parsed as milliseconds, so the thresholds below are
        // the same day counts times 1000, such as 86400000 for one day.
        timeStamp = Long.parseLong(timeStampString);

        Date date = new Date();
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        if (date.getTime() - timeStamp < 24 * 60 * 60 * 1000 && date.getTime() - timeStamp > 0) {
            time_text = "昨天" + " " + new SimpleDateFormat("HH:mm:ss").format(timeStamp);
        } else if (date.getTime() - timeStamp < 0) {
            ContentResolver cv = context.getContentResolver();
            String strTimeFormat = "";
            try {
                strTimeFormat = android.provider.Settings.System.getString(cv,
                        android.provider.Settings.System.TIME_12_24);
            } catch (Exception e) {
                if (!android.text.format.DateFormat.is24HourFormat(context)) {
                    strTimeFormat = "24";
                } else {
                    strTimeFormat = "12";
                }
            }
            if (strTimeFormat != null && strTimeFormat.equals("24")) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                time_text = sdf.format(timeStamp);
            } else {
                boolean ISAM;
                Calendar calendar = Calendar.getInstance();
                // The same instant as timeStamp, parsed again from the string.
                calendar.setTimeInMillis(Long.valueOf(timeStampString));
                int i = calendar.get(Calendar.AM_PM);

                if (i == 0) {
                    ISAM = true;
                } else {
                    ISAM = false;
                }
                if (ISAM) {
                    time_text = "上午" + " " + new SimpleDateFormat("hh:mm").format(timeStamp);
                } else {
                    time_text = "下午" + " " + new SimpleDateFormat("hh:mm").format(timeStamp);
                }
            }
        } else {
            if (date.getTime() - timeStamp > 6 * 24 * 60 * 60 * 1000) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                time_text = sdf.format(timeStamp);
            } else if (date.getTime() - timeStamp < 6 * 24 * 60 * 60 * 1000 && date.getTime() - timeStamp > 24 * 60 * 60 * 1000) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE HH:mm:ss");
                time_text = sdf.format(timeStamp);
            }
        }
        return time_text;
    }

    //年月的转换
    public static String getYearTime(String timeStampString) {
        long timeStamp;
        // Uses the same ten-character seconds rule as getTime. The value is scaled back to
        // milliseconds for SimpleDateFormat, which uses the default locale and time zone.
        if (timeStampString.length() == 10) {
            timeStamp = Long.parseLong(timeStampString);
        } else {
            timeStamp = (Long.parseLong(timeStampString)) / 1000;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        return sdf.format(timeStamp * 1000);
    }
}
