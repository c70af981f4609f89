/*
 * Static calendar helpers that read the current date from the default Calendar, plus two parsers
 * for month and day strings.
 */
package com.zaldevex.navigator.phone.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {
    /**
     * Expects "yyyyMM"; a February in a leap year gives 29. Unparseable input is only printed, so
     * the current month's length is returned.
     */
    public static int getDaysOfMonth(String monthFmt) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        try {
            calendar.setTime(sdf.parse(monthFmt));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getCurYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    public static int getCurMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so the result is 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getCurDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Takes the digits after the last dash, so "abc-07" gives 7; empty input, no dash or
     * non-numeric text gives -1.
     */
    public static int parseIdxOfDay(String dateFmt) {
        int day = -1;
        if (!TextUtils.isEmpty(dateFmt)) {
            int startIdx = dateFmt.lastIndexOf("-");
            if (startIdx != -1) {
                String s = dateFmt.substring(startIdx + 1);
                try {
                    day = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    day = -1;
                }
            }
        }
        return day;
    }

}
