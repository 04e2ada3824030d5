/*
 * Lists calendarevent items, one student_eventrow per item, filling title, description, day and
 * date and tinting title and description with the event's colour.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.calendarevent;

import java.util.ArrayList;

public class CalendarEventAdapter extends ArrayAdapter<calendarevent> {


    private ArrayList<calendarevent> calendatevnets;
    private Context mContext;

    private static class ViewHolder {
        /**
         * These fields are static, so all holders share them; getView therefore looks the views up
         * again before each use.
         */
        public static TextView EventTitle;
        public static TextView EventDescription;
        public static TextView EventDate;
        public static TextView EventDay;
        public static String EventColor;
    }
    public CalendarEventAdapter(ArrayList<calendarevent> calendarevnet, Context context) {
        // The layout given here is not the one rows use, since getView inflates student_eventrow
        // itself.
        super(context,R.layout.student_notice_row,calendarevnet);
        calendatevnets=calendarevnet;
        mContext=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView==null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.student_eventrow, parent, false);
            convertView.setTag(viewHolder);
        }else {

            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Reassigned on every call because the shared fields may still point at another row's
        // views.
        viewHolder.EventTitle = convertView.findViewById(R.id.eventtitle);
        viewHolder.EventDescription = convertView.findViewById(R.id.eventdescription);
        viewHolder.EventDate =convertView.findViewById(R.id.eventdate);
        viewHolder.EventDay =convertView.findViewById(R.id.eventday);

        calendarevent CalendarEvent = calendatevnets.get(position);
        viewHolder.EventTitle.setText(CalendarEvent.getEventTitle());
        viewHolder.EventDescription.setText(CalendarEvent.getEventDetail());
        viewHolder.EventDay.setText(CalendarEvent.getEventDay());
        viewHolder.EventDate.setText(CalendarEvent.getEventDate());
        // A null or unparsable colour string makes Color.parseColor throw, and the catch falls
        // back to black.
        try {
            viewHolder.EventTitle.setTextColor(Color.parseColor(CalendarEvent.getEventColor()));
            viewHolder.EventDescription.setTextColor(Color.parseColor(CalendarEvent.getEventColor()));
        }catch (Throwable e) {
            viewHolder.EventTitle.setTextColor(Color.parseColor("#000000"));
            viewHolder.EventDescription.setTextColor(Color.parseColor("#000000"));
        }
        return convertView;
    }
}
