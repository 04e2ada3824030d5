package com.valviren.m_pathshala.adapter;

import com.github.binodnme.dateconverter.utils.CalendarBS;

public class DateUtils {

    /**
     * The number of days of a BS month (1 to 12).
     */
    public static int getNumDays(int year, int month) {
        return CalendarBS.getDaysInMonth(year, month - 1);
    }
}
