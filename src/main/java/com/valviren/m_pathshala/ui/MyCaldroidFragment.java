package com.valviren.m_pathshala.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.roomorama.caldroid.CaldroidFragment;
import com.valviren.m_pathshala.Utilities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Gregorian month calendar of studentcalender, with each event's date in the event's colour.
 */
public class MyCaldroidFragment extends CaldroidFragment {

    public static final String eventDate = "eventDate";

    // Utilities.AllEventList holds EventDate|colour pairs with nothing between them, e.g.
    // "2019-03-15|#ff00002019-03-20|red", so a colour runs up to the next yyyy-MM-dd.
    private static final Pattern EVENT = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})[^|]*\\|(.*?)(?=\\d{4}-\\d{2}-\\d{2}|$)");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Matcher event = EVENT.matcher(Utilities.AllEventList == null ? "" : Utilities.AllEventList);
        while (event.find()) {
            try {
                setBackgroundDrawableForDate(new ColorDrawable(Color.parseColor(event.group(2).trim())), format.parse(event.group(1)));
            } catch (Exception e) {
                // A date or colour that does not parse leaves the date unmarked.
            }
        }
    }
}
