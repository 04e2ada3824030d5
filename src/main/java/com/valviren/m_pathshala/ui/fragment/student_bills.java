/*
 * Lists the student's bills from andmybill.php. student_list fetches and caches the reply and
 * calls showRows. showRows puts each row's fields into a HashMap, binds three of them to the row
 * layout and opens singlebilldetail when a bill is tapped.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.activity.singlebilldetail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The student's bills. Tapping a bill puts its code in Utilities.strempty1 and its month in
 * strempty2 and opens singlebilldetail with its lines. Cached per student under "StudentBill".
 */
public class student_bills extends student_list
{
    /**
     * Kept in each row's map but never shown; only the click handler reads it.
     */
    private static final String TAG_CODE = "code";
    private static final String TAG_BILLMONTH = "billmonth";
    private static final String TAG_BILLDATE = "billdate";
    private static final String TAG_AMOUNT = "amount";

    /**
     * The argument is not used; every call returns a fresh fragment.
     */
    public static student_bills newInstance(String text) {
        return new student_bills();
    }

    public student_bills()
    {
        super("/stud/andmybill.php", "StudentBill", R.layout.student_bills);
    }

    @Override
    void showRows(JSONArray rows) throws JSONException
    {
        // Final so that the click listener can read it; index i here is also the list position of
        // the same bill.
        final ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject c = rows.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(TAG_CODE, c.getString(TAG_CODE));
            map.put(TAG_BILLMONTH, c.getString(TAG_BILLMONTH));
            map.put(TAG_BILLDATE, c.getString(TAG_BILLDATE));
            map.put(TAG_AMOUNT, c.getString(TAG_AMOUNT));
            oslist.add(map);
        }
        ListView list = (ListView) v.findViewById(R.id.list);
        // Each key in the first array fills the view at the same index in the second, so billmonth
        // goes into R.id.billmonth; the code is not bound to any view.
        ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                R.layout.student_bills_row, new String[] { TAG_BILLMONTH,
                TAG_BILLDATE, TAG_AMOUNT }, new int[] { R.id.billmonth,
                R.id.billdate, R.id.amount });
        list.setAdapter(adapter);
        // Set again on each showRows call, replacing the previous load's listener along with its
        // list.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // singlebilldetail reads the code and the title suffix from here.
                Utilities.strempty1 = oslist.get(position).get(TAG_CODE);
                Utilities.strempty2 = oslist.get(position).get(TAG_BILLMONTH);
                // Each tap starts a new singlebilldetail activity on top of this screen.
                startActivity(new Intent(getActivity(), singlebilldetail.class));
            }
        });
    }
}
