package com.valviren.m_pathshala.ui.fragment.dummy;

/**
 * Only DummyItem is used: the type in DownloadFragment's listener interface.
 */
public class DummyContent {
    public static class DummyItem {
    }
}
