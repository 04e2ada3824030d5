/*
 * Supplies the weekday header cells of a calendar grid from the nepali_weekdays string array, one
 * TextView per entry. getCount, getItem and getView all index that one array, so the number and
 * order of the headers follow the resource.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valviren.m_pathshala.R;

/**
 * The seven weekday headers above the month grid, Sunday first; Saturday is red as in
 * CalendarAdapter.
 */
public class CalendarHeaderAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] mDays;

    public CalendarHeaderAdapter(Context context) {
        mContext = context;
        mDays = context.getResources().getStringArray(R.array.nepali_weekdays);
    }

    @Override
    public int getCount() {
        return mDays.length;
    }

    @Override
    public Object getItem(int i) {
        return mDays[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView day = convertView == null ? new TextView(mContext) : (TextView) convertView;
        day.setGravity(Gravity.CENTER);
        day.setText(mDays[position]);
        // The colour is set on every bind, black as well as red, because a recycled view that last
        // showed position 6 would otherwise keep its red text.
        day.setTextColor(position == 6 ? Color.parseColor("#FF0000") : Color.parseColor("#000000"));
        return day;
    }
}
