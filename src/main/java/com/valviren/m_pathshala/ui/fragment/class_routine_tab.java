package com.valviren.m_pathshala.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.activity.dayclassroutine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One weekday tab of student_days_for_clssroutine: that day's periods with teacher and subject.
 * setRoutine may come before or after the view exists, so the rows are kept and bound whenever
 * both are there. A student tapping a row opens dayclassroutine for the day.
 */
public class class_routine_tab extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String[] SHORT_DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    // The day names the routine pages use for nday.
    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private ArrayList<HashMap<String, String>> routine = new ArrayList<HashMap<String, String>>();
    private ListView list;

    public static class_routine_tab newInstance(String title) {
        class_routine_tab fragment = new class_routine_tab();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRoutine(ArrayList<HashMap<String, String>> rows) {
        routine = rows;
        bind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.class_routine_tab, container, false);
        list = (ListView) rootView.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("-S".equals(Utilities.usertype)) {
                    // dayclassroutine asks for the day in strempty1, e.g. "Sunday".
                    Utilities.strempty1 = DAYS[Arrays.asList(SHORT_DAYS).indexOf(getArguments().getString(ARG_TITLE))];
                    startActivity(new Intent(getActivity(), dayclassroutine.class));
                }
            }
        });
        bind();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    private void bind() {
        if (list != null) {
            list.setAdapter(new SimpleAdapter(list.getContext(), routine, R.layout.single_dayroutinerow,
                    new String[]{"period", "teacher"}, new int[]{R.id.period, R.id.teacher}));
        }
    }
}
