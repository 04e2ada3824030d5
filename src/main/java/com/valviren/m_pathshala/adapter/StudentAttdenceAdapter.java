/*
 * Binds StudentAttendance records to rows showing a formatted date, the miti text and a presence
 * icon. getView inflates a row once, caches its four child views in a ViewHolder stored in the
 * view's tag, and on each call fills them from the item at the position.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.StudentAttendance;
import com.valviren.m_pathshala.Utilities;

import java.util.ArrayList;

public class StudentAttdenceAdapter extends ArrayAdapter<StudentAttendance> {
    private ArrayList<StudentAttendance> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {

        TextView date;
        TextView miti;
        TextView status;
        ImageView imgStatus;
    }

    /**
     * The list goes to ArrayAdapter, which serves getItem and the count; the row layout given here
     * matches the one getView inflates.
     */
    public StudentAttdenceAdapter(ArrayList<StudentAttendance> data, Context context) {
        super(context, R.layout.student_attendancerow, data);

        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        StudentAttendance studentAttendace = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.student_attendancerow, parent, false);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.miti = (TextView) convertView.findViewById(R.id.miti);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The record's date is turned to text with toString and passed with a pattern to
        // Utilities.stringToDateinformat. The result must hold at least two parts, because both of
        // the first two are read and joined with one space; fewer parts throw an
        // ArrayIndexOutOfBoundsException, and a null date throws before the call.
        String[] AttDate = Utilities.stringToDateinformat(studentAttendace.getDate().toString(),"dd-mm-yyyy");
        viewHolder.date.setText(AttDate[0].toString() + " " + AttDate[1].toString());
        // The miti is shown as the record supplies it, with no formatting.
        viewHolder.miti.setText(studentAttendace.getMiti());
        // Only status "P" shows an icon; any other status clears what a reused row showed. A
        // null status throws.
        if(studentAttendace.getStatus().equals("P"))
            viewHolder.imgStatus.setImageResource(R.drawable.ic_shortcut_present_circle);
        else
            viewHolder.imgStatus.setImageDrawable(null);


        return convertView;
    }
}
