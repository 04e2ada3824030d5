/*
 * Lists download entries in rows built from download_row. getView reuses a recycled row when it is
 * given one and inflates a new row otherwise. It then fills both text views from the item at that
 * position and attaches a tap handler that views the item's link.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.ui.download;

import java.util.ArrayList;

/**
 * Binds download items to download_row rows (title and description); tapping a row opens its
 * link.
 */
public class DownloadAdapter extends ArrayAdapter<download> {

    public DownloadAdapter(ArrayList<download> data, Context context) {
        super(context, R.layout.download_row, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final download item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.download_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.downloadtitle)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.downloaddescription)).setText(item.getDescription());
        // A new listener is set on every bind, so a recycled row opens the link of the item it now
        // shows rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
            }
        });
        return convertView;
    }
}
