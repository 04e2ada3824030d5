/*
 * Builds the attendance list for the selected student: student_list loads and stores the
 * /stud/andmyattendance.php reply, then calls showRows with its "android" array, which turns each
 * row into a StudentAttendance and binds the list to StudentAttdenceAdapter.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.widget.ListView;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.StudentAttendance;
import com.valviren.m_pathshala.adapter.StudentAttdenceAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The student's attendance: each day with its miti and a mark when present. Cached per student
 * under "StudentAttendance".
 */
public class student_attendance extends student_list
{
    private static final String TAG_ATTDATE = "attdate";
    private static final String TAG_MITI = "miti";
    private static final String TAG_STATUS = "status";

    public static student_attendance newInstance(String text) {
        return new student_attendance();
    }

    public student_attendance()
    {
        super("/stud/andmyattendance.php", "StudentAttendance", R.layout.student_attendance);
    }

    @Override
    void showRows(JSONArray rows) throws JSONException
    {
        ArrayList<StudentAttendance> oslist = new ArrayList<StudentAttendance>();
        for (int i = 0; i < rows.length(); i++) {
            // getJSONObject and getString throw JSONException on a missing key, so one incomplete
            // row drops the whole list; student_list only logs it, and by then the reply is
            // already cached.
            JSONObject c = rows.getJSONObject(i);
            // attdate comes as dd/MM/yyyy; StudentAttdenceAdapter reads the date as
            // dd-mm-yyyy.
            oslist.add(new StudentAttendance(c.getString(TAG_ATTDATE).replace("/", "-"),
                    c.getString(TAG_MITI), c.getString(TAG_STATUS)));
        }
        // v is the view that loadData set before starting the task.
        ListView list = (ListView) v.findViewById(R.id.list);
        list.setAdapter(new StudentAttdenceAdapter(oslist, getActivity()));
    }
}
