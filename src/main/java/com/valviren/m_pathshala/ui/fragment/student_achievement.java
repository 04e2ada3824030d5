/*
 * Lists the remarks made on the student, from andachievement.php. student_list fetches and caches
 * the reply and calls showRows, which turns each row into a StudentAchievement and shows the rows
 * in a RecyclerView.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.StudentAchievement;
import com.valviren.m_pathshala.adapter.AchievementAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remarks the school made on the student; tapping one opens its full remarks
 * (AchievementAdapter). Cached per student under "Achievement".
 */
public class student_achievement extends student_list
{
    /**
     * Keys read from each row. A row missing any of them throws JSONException, which student_list
     * catches, and the list is left as it was.
     */
    private static final String TAG_REMARKSDATE = "remarksdate";
    private static final String TAG_MITI = "miti";
    private static final String TAG_COMMENTEDBY = "commentedby";
    private static final String TAG_REMARKS = "remarks";

    /**
     * The argument is not used; every call returns a fresh fragment.
     */
    public static student_achievement newInstance(String text) {
        return new student_achievement();
    }

    public student_achievement()
    {
        super("/stud/andachievement.php", "Achievement", R.layout.student_achievement);
    }

    @Override
    void showRows(JSONArray rows) throws JSONException
    {
        // Built anew on each call, so a refresh replaces the rows instead of adding to them.
        ArrayList<StudentAchievement> oslist = new ArrayList<StudentAchievement>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject c = rows.getJSONObject(i);
            oslist.add(new StudentAchievement(c.getString(TAG_REMARKSDATE), c.getString(TAG_MITI),
                    c.getString(TAG_COMMENTEDBY), c.getString(TAG_REMARKS)));
        }
        RecyclerView list = (RecyclerView) v.findViewById(R.id.list);
        // A RecyclerView lays out no rows without a layout manager; this one stacks them
        // vertically.
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new AchievementAdapter(oslist));
    }
}
