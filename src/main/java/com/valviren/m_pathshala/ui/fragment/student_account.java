/*
 * Lists the student's statement from andmystatement.php. student_list fetches and caches the reply
 * and calls showRows, which turns each row into a studentStatement and shows the rows through
 * StudentStatementAdapter.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.widget.ListView;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.adapter.StudentStatementAdapter;
import com.valviren.m_pathshala.studentStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The student's statement: bills and receipts with the running balance. Cached per student under
 * "StudentStatement".
 */
public class student_account extends student_list
{
    /**
     * Keys read from each row. A row missing any of them throws JSONException, which student_list
     * catches, and the list is left as it was.
     */
    private static final String TAG_DATE = "date";
    private static final String TAG_VOUCHERNO = "voucherno";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_BILLAMOUNT = "billamount";
    private static final String TAG_PAYMENT = "payment";
    private static final String TAG_BALANCE = "balance";

    /**
     * The argument is not used; every call returns a fresh fragment.
     */
    public static student_account newInstance(String text) {
        return new student_account();
    }

    public student_account()
    {
        // The page, the cache table and the layout that student_list uses for this screen.
        super("/stud/andmystatement.php", "StudentStatement", R.layout.student_account);
    }

    @Override
    void showRows(JSONArray rows) throws JSONException
    {
        // Built anew on each call, so a refresh replaces the rows instead of adding to them.
        ArrayList<studentStatement> oslist = new ArrayList<studentStatement>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject c = rows.getJSONObject(i);
            oslist.add(new studentStatement(c.getString(TAG_DATE), c.getString(TAG_VOUCHERNO),
                    c.getString(TAG_DESCRIPTION), c.getString(TAG_BILLAMOUNT),
                    c.getString(TAG_PAYMENT), c.getString(TAG_BALANCE)));
        }
        // v is the view that loadData was given, so the list is found in this screen's layout.
        ListView list = (ListView) v.findViewById(R.id.list);
        list.setAdapter(new StudentStatementAdapter(oslist, getActivity()));
    }
}
