/*
 * Shows one piece of text on a plain screen: newInstance stores the text in the fragment's
 * arguments under TEXT_FRAGMENT, and onCreateView puts it into txtTitle of fragment_main.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valviren.m_pathshala.R;

/**
 * Opened for a drawer item that has no screen of its own; it shows the item's name.
 */
public class MainFragment extends Fragment {
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

    public static MainFragment newInstance(String text) {
        MainFragment mFragment = new MainFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT, text);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        TextView mTxtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        // Reading the text from the arguments rather than from a field keeps it when the system
        // recreates the fragment; a fragment made without newInstance has no arguments here.
        mTxtTitle.setText(getArguments().getString(TEXT_FRAGMENT));
        return rootView;
    }
}
