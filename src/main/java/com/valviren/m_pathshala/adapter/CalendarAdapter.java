/*
 * Lays out one month of the Nepali calendar as a 35-cell grid of seven columns by five rows.
 * changeDate sets the month and counts the blank cells before day 1, and getCount records where
 * the days end. getView then renders each cell as a blank, a day, or an overflow day wrapped into
 * the first row. A day shows its Nepali number over its English day, with the Saturday column in
 * red, today circled and any event colour from the mCalendar table. Tapping a day scrolls the
 * event list in the root view to that day's event.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarAdapter extends BaseAdapter {

    private static final String TAG_Day = "mDay";
    private static final String TAG_MONTH = "MONTH";
    private static final String TAG_YEAR = "mYear";
    private static final String TAG_mMONTH = "mMonth";
    private static final String LONG_EVENTDAY = "LongEventDay";
    private static final String LONG_EVENTDATE = "LongEventDate";
    private static final String TAG_EVENTDATE = "EventDate";
    private static final String TAG_MITI = "Miti";
    private static final String TAG_TITLE = "Title";
    private static final String TAG_EVENTDESCRIPTION = "eventdescription";
    private static final String TAG_OS = "android";
    private final Context mContext;
    private Date mDate;
    private Date mToday;
    /**
     * Blank cells before day 1; column 0 is Sunday.
     */
    private int mExtraDays = 0;
    /**
     * One past the index of the last day's cell; set by getCount and read by getView.
     */
    private int noOfDays;

    JSONArray androidArray = null;
    private JSONObject jsonObject;
    private ListView lv;
    /**
     * Root view searched for the event list on each tap.
     */
    private View v;

    public CalendarAdapter(final Context context,Date date,JSONObject jsonobj,View view){
        mContext=context;
        jsonObject=jsonobj;
        v=view;
        changeDate(date);
    }

    public void changeDate(Date date) {
        mDate = date;

        final Date temp = new Date(mDate.year, mDate.month, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a month whose first day is a
        // Tuesday (3) gets 2 blank cells.
        mExtraDays = temp.convertToEnglish().getCalendar().get(Calendar.DAY_OF_WEEK) - 1;

        notifyDataSetInvalidated();

        mToday = new Date(Calendar.getInstance()).convertToNepali();
    }


    public int getCount(){
        // getView relies on this side effect, so getCount must run before cells are drawn. With 2
        // blank cells and 32 days, noOfDays is 34: cells 0 and 1 are blank, cells 2 to 33 show
        // days 1 to 32 and cell 34 is blank.
        noOfDays=mExtraDays + DateUtils.getNumDays(mDate.year,mDate.month);
        // Always five rows, even when blanks plus days need more; the extra days wrap into the
        // first row.
        return 7*5;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // Stays 0 for blank cells, so the today check and the event lookup below find nothing for
        // them.
        int dt=0;
        ViewHolder holder;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_date,parent,false);
            holder = new ViewHolder();
            holder.nepDate = (TextView) convertView.findViewById(R.id.nepaliDate);
            holder.engDate = (TextView) convertView.findViewById(R.id.englishDate);
            holder.curDate = (Button) convertView.findViewById(R.id.circle_back);
            holder.curEDate = (Button) convertView.findViewById(R.id.circle_backeng);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        final TextView nepDate = holder.nepDate;
        final TextView engDate =   holder.engDate;
        Button curDate = holder.curDate;
        Button curEDate = holder.curEDate;
        // A recycled cell keeps the white, red or event colour of the day it showed before, so
        // each cell starts from the layout's colours.
        nepDate.setTextColor(Color.parseColor("#000000"));
        engDate.setTextColor(Color.parseColor("#757575"));

        if(position>=mExtraDays){
            if(noOfDays-1<position){
                // This area belongs to upcoming days.
                nepDate.setText("");
                engDate.setVisibility(View.GONE);
                nepDate.setTextColor(Color.parseColor("#FFFFFF")); // Made invisible.
                engDate.setTextColor(Color.parseColor("#FFFFFF")); // Made invisible.
            }else {
                // With 2 blank cells, position 2 gives day 1.
                dt=position + 1 - mExtraDays;
                nepDate.setText(NepaliTranslator.getNumber(dt+""));
                // English day of the month for the same cell, found by converting this Nepali
                // date.
                String dt2 = new Date(mDate.year, mDate.month, dt).convertToEnglish().day + "";
                engDate.setText(dt2);
                engDate.setVisibility(View.VISIBLE);
            }
        }else {
            // This area belongs to previous days.
            if(position<noOfDays-(7*5)) {
                // Days that overflow the five rows wrap into the first row.
                dt=7*5+position +1 - mExtraDays;
                // With 5 blank cells and 32 days, noOfDays is 37, so positions 0 and 1 show days
                // 31 and 32 (35 + 0 + 1 - 5 = 31).
                nepDate.setText(NepaliTranslator.getNumber(dt+""));
                String dt2 = new Date(mDate.year, mDate.month, dt).convertToEnglish().day + "";
                engDate.setText(dt2);
                engDate.setVisibility(View.VISIBLE);
            }else {
                // Empty cell before the first day of the month.
                nepDate.setText("");
                engDate.setVisibility(View.GONE);
                nepDate.setTextColor(Color.parseColor("#FFFFFF")); // Made invisible.
                engDate.setTextColor(Color.parseColor("#FFFFFF")); // Made invisible.
            }
        }
        // If it is saturday, display in red color.
        if(position %7 == 6){
            // The event colour set further down still overrides this red.
            nepDate.setTextColor(Color.parseColor("#FF0000"));
            engDate.setTextColor(Color.parseColor("#FF0000"));
        }


        // Highlights today only when the shown year and month match; today's cell is the one
        // showing mToday.day, also when that day wrapped into the first row.
        if(mDate.year == mToday.year && mDate.month==mToday.month && dt==mToday.day){
            // Today's Nepali number is drawn on the circle button shown over the cell.
            curDate.setVisibility(View.VISIBLE);
            curEDate.setVisibility(View.GONE);
            curDate.setText(nepDate.getText());

        }else{
            curDate.setVisibility(View.GONE);
            curEDate.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i=0;
                // Looked up on every tap; taps on blank cells, or when the list is absent, do
                // nothing.
                lv = (ListView) CalendarAdapter.this.v.findViewById(R.id.n_eventList);
                String d=nepDate.getText().toString().trim();

                if (lv != null && !d.equals("")) {
                    NumberFormat formatter = new DecimalFormat("00");
                    int dt = Integer.parseInt(nepDate.getText().toString());
                    // Day and month are padded to two digits, so day 5 of month 3 gives "05/03/"
                    // and then the year, the text compared with the Miti column.
                    String miti = formatter.format(dt) + "/" + formatter.format(mDate.month) + "/" + mDate.year;
                    String mfilter=formatter.format(mDate.month)+"/"+mDate.year;

                    DBHelper mydb = new DBHelper(mContext);
                    if(mydb!=null && mydb.numberOfRows("mCalendar")>0) {
                        // Loads only the shown month's events, matched by their month/year text.
                        Cursor c = mydb.getEvent(mfilter);
                        if(c!=null) {
                            if (c.moveToFirst()) {
                                // i counts cursor rows and serves as the list position, so the
                                // jump lands right only when the list shows rows in this query's
                                // order. When no row matches, the selection stays as it was.
                                do {
                                    lv.setItemsCanFocus(true);
                                    String m = c.getString(c.getColumnIndex("Miti"));
                                    if (miti.equals(m)) {
                                        lv.setSelector(R.drawable.list_selector);
                                        lv.setSelection(i);
                                        break;
                                    }
                                    i++;
                                } while (c.moveToNext());
                            }
                            c.close();
                        }
                    }
                    mydb.close();
                }

            }
        });

//Square box View
            final View finalRootView = convertView;
            // Posting defers the resize until the cell is laid out, so getWidth returns its real
            // width rather than 0.
            finalRootView.post(new Runnable() {
                @Override
                public void run() {
                    // Hack to make each date square.
                    ViewGroup.LayoutParams params = finalRootView.getLayoutParams();
                    params.height = finalRootView.getWidth()+2;
                    finalRootView.setLayoutParams(params);
                    finalRootView.invalidate();
                }
            });
        // Colour the date with its event colour


        NumberFormat formatter = new DecimalFormat("00");
        DBHelper mydb=new DBHelper(mContext);
        if(mydb!=null && mydb.numberOfRows("mCalendar")>0) {
            // For blank cells dt is 0, giving "00/..." which matches no event date.
            String miti = formatter.format(dt) + "/" + formatter.format(mDate.month) + "/" + mDate.year;
            Cursor c = mydb.getEvent("mCalendar", miti);
            if (c != null) {
                if (c.moveToFirst()) {

                    do {
                        // When several events share a date, the last row's colour wins; it also
                        // replaces the Saturday red.
                        engDate.setTextColor(Color.parseColor(c.getString(c.getColumnIndex("color"))));
                        nepDate.setTextColor(Color.parseColor(c.getString(c.getColumnIndex("color"))));
                    } while (c.moveToNext());


                }
                c.close();
            }
        }
        mydb.close();
        return convertView;
    }

    /**
     * Holds a cell's views, stored as the cell's tag so a recycled cell skips the lookups.
     */
    private class ViewHolder {
        TextView nepDate;
        TextView engDate;
        Button curDate;
        Button curEDate;
    }
}
