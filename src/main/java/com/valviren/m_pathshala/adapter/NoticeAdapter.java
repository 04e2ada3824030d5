/*
 * Binds Notice items to rows showing a title, a shortened body, a relative time and an icon that
 * marks one notice type. getView reuses a recycled row's ViewHolder from its tag, but looks up the
 * child views again on every call before filling them from the item at the position.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valviren.m_pathshala.Notice;
import com.valviren.m_pathshala.R;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.util.ArrayList;

public class NoticeAdapter extends ArrayAdapter<Notice> {
    private ArrayList<Notice> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView title;
        TextView message;
        RelativeTimeTextView date;
        ImageView imgNoticeType;

    }

    public NoticeAdapter(ArrayList<Notice> data, Context context) {
        super(context, R.layout.student_notice_row, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Notice notice = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.student_notice_row, parent, false);
            // The tag is set before the holder is filled; because the tag holds the same object,
            // the lookups that follow still reach the recycled row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title = (TextView) convertView.findViewById(R.id.noticeTitle);
        viewHolder.message = (TextView) convertView.findViewById(R.id.noticeDetail);
        viewHolder.date = (RelativeTimeTextView) convertView.findViewById(R.id.noticeDate);
        viewHolder.imgNoticeType = (ImageView) convertView.findViewById(R.id.msgtype);


        viewHolder.title.setText(notice.getTitle());
        viewHolder.message.setText(notice.getNoticecut());
        viewHolder.date.setReferenceTime(notice.getDate().getTime());
        // Type "0" shows the personal-notice icon; any other type, e.g. "1", hides it with
        // INVISIBLE, which keeps its space in the layout. A null type throws here.
        if (notice.getNoticeType().equals("0")) {
            viewHolder.imgNoticeType.setVisibility(View.VISIBLE);
            viewHolder.imgNoticeType.setImageResource(R.drawable.ic_shortcut_personal_notice_circle);
        } else {
            viewHolder.imgNoticeType.setVisibility(View.INVISIBLE);
        }
        // Logs each bound notice's date under the tag TEST; a null date would already have thrown
        // at setReferenceTime.
        Log.i("TEST", notice.getDate().toString());
        return convertView;
    }
}
