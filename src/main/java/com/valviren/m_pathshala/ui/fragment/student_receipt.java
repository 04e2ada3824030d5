/*
 * Shows the student's receipts as a list of receipt number, date, description and amount. The
 * constructor hands student_list the request path, the cache key and the screen layout. The
 * fetched rows arrive in showRows, which turns each JSON object into a map of four strings and
 * binds the maps to the list through a SimpleAdapter.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valviren.m_pathshala.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The student's receipts. Cached per student under "StudentReceipt".
 */
public class student_receipt extends student_list
{
    private static final String TAG_RECEIPTNO = "receiptno";
    private static final String TAG_RECEIPTDATE = "receiptdate";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_AMOUNT = "amount";

    /**
     * The argument is not used; every call returns a fresh fragment.
     */
    public static student_receipt newInstance(String text) {
        return new student_receipt();
    }

    public student_receipt()
    {
        super("/stud/andmyreceipt.php", "StudentReceipt", R.layout.student_receipt);
    }

    @Override
    void showRows(JSONArray rows) throws JSONException
    {
        ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject c = rows.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            // getString throws JSONException when a row lacks any of the four keys; the exception
            // leaves showRows before an adapter is set.
            map.put(TAG_RECEIPTNO, c.getString(TAG_RECEIPTNO));
            map.put(TAG_RECEIPTDATE, c.getString(TAG_RECEIPTDATE));
            map.put(TAG_DESCRIPTION, c.getString(TAG_DESCRIPTION));
            map.put(TAG_AMOUNT, c.getString(TAG_AMOUNT));
            oslist.add(map);
        }
        ListView list = (ListView) v.findViewById(R.id.list);
        // Keys and view ids pair by position, so receiptno fills R.id.receiptno and so on through
        // amount fills R.id.amount.
        ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                R.layout.student_receipt_row, new String[] { TAG_RECEIPTNO,
                TAG_RECEIPTDATE, TAG_DESCRIPTION, TAG_AMOUNT }, new int[] { R.id.receiptno,
                R.id.receiptdate, R.id.description, R.id.amount });
        list.setAdapter(adapter);
    }
}
