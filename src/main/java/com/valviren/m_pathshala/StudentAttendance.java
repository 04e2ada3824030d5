/*
 * Holds one attendance record as three strings, date, miti and status, set by the constructor and
 * read through getters.
 */
package com.valviren.m_pathshala;

public class StudentAttendance {
    String date;
    String miti;
    String status;

    public StudentAttendance(String date, String miti, String status) {
        this.date = date;
        this.miti = miti;
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public String getMiti() {
        return miti;
    }

    public String getStatus() {
        return status;
    }
}
