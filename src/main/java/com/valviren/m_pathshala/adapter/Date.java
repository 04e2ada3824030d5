package com.valviren.m_pathshala.adapter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A year, a month (1 to 12) and a day, in BS or in AD: each method says which it takes. BS days
 * are counted from BS 2000/01/01, which was AD 1943-04-14.
 */
public class Date {
    public int year;
    public int month;
    public int day;

    public Date(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public Date(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Takes this date as BS and returns it in AD.
     */
    public Date convertToEnglish() {
        int days = day - 1;
        for (int y = 2000; y < year; y++) {
            for (int m = 1; m <= 12; m++) {
                days += DateUtils.getNumDays(y, m);
            }
        }
        for (int m = 1; m < month; m++) {
            days += DateUtils.getNumDays(year, m);
        }
        Calendar calendar = utc(1943, 4, 14);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new Date(calendar);
    }

    /**
     * Takes this date as AD and returns it in BS.
     */
    public Date convertToNepali() {
        int days = (int) ((utc(year, month, day).getTimeInMillis() - utc(1943, 4, 14).getTimeInMillis()) / 86400000L);
        int y = 2000;
        int m = 1;
        while (days >= DateUtils.getNumDays(y, m)) {
            days -= DateUtils.getNumDays(y, m);
            if (++m > 12) {
                m = 1;
                y++;
            }
        }
        return new Date(y, m, days + 1);
    }

    /**
     * Takes this date as AD, e.g. for its day of the week.
     */
    public Calendar getCalendar() {
        return new GregorianCalendar(year, month - 1, day);
    }

    private static Calendar utc(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }
}
