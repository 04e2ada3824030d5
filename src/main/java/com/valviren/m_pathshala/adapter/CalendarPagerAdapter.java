/*
 * Pages through months of the Nepali calendar, with each page a freshly created CalendarFragment
 * set to its year and month.
 */
package com.valviren.m_pathshala.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valviren.m_pathshala.ui.fragment.CalendarFragment;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

    int type;
    Fragment mFragments;

    public CalendarPagerAdapter(FragmentManager fm, int type) {
        super(fm);
        this.type = type;

        getItem(901);
    }

    @Override
    public Fragment getItem(int position) {
        // Each page is one month, starting from BS 2000/01.
        int year = 2000 + (position/12);
        // Position 25 gives year 2002 and month 2.
        int month = 1 + (position%12);

        CalendarFragment retVal = new CalendarFragment();
        retVal.set(year, month);

        return retVal;
    }

    @Override
    public int getCount() {
        // 91 years of 12 months; the last position, 1091, gives year 2090 and month 12.
        return 1092; // Max: BS 2090/12
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes notifyDataSetChanged recreate every page instead of keeping existing fragments.
        return POSITION_NONE;
    }
}
