package com.valviren.m_pathshala.ui.activity;

import com.roomorama.caldroid.CaldroidFragment;

/**
 * The month calendar of student_homework; its listener marks the picked cells itself.
 */
public class CaldroidSampleCustomFragment extends CaldroidFragment {
}
