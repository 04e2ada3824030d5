/*
 * Feeds an expandable list from a list of Message objects that is held by reference, not copied.
 * The group count is the list size, and each group has one child or none, depending on whether its
 * reply text is blank. getChild returns the group's own Message. Group rows and child rows both go
 * through bind: groups pass the message fields and children pass the reply fields. Ids are plain
 * positions, so hasStableIds reports false.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valviren.m_pathshala.Message;
import com.valviren.m_pathshala.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each message sent to the school is a group (title, message, date); its reply, when there is
 * one, is the group's only child.
 */
public class ExpandableMessageAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<Message> dataSet;

    public ExpandableMessageAdapter(Context context, ArrayList<Message> data) {
        this.mContext = context;
        this.dataSet = data;
    }

    @Override
    public int getGroupCount() {
        return dataSet.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String reply = dataSet.get(groupPosition).getReplymsg();
        // A null, empty or whitespace-only reply, e.g. "  ", gives 0, so that group has no child
        // row.
        return reply == null || reply.trim().isEmpty() ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataSet.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the same Message as its group; getChildView takes the reply fields from it.
        return dataSet.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Message message = dataSet.get(groupPosition);
        return bind(convertView, parent, message.getTitle(), message.getMessage(), message.getDate());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Message message = dataSet.get(groupPosition);
        return bind(convertView, parent, message.getReplytitle(), message.getReplymsg(), message.getReplyDate());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    // Groups and children use the same row, expandable_message_row.
    private View bind(View convertView, ViewGroup parent, String title, String text, Date date) {
        // A recycled view is reused whether it last showed a group or a child; this works only
        // because both use this one layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_message_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.msgtitle)).setText(title);
        ((TextView) convertView.findViewById(R.id.msgDetail)).setText(text);
        ((TextView) convertView.findViewById(R.id.msgDate)).setText(
                date == null ? "" : new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(date));
        return convertView;
    }
}
