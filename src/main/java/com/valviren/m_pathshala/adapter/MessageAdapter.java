/*
 * Binds a list of Message items to rows that show a title, text and a relative timestamp, plus a
 * reply card that stays hidden until the row's button is pressed. getView inflates a row once,
 * caches its child views in a ViewHolder kept in the view's tag, and on every call refills those
 * views from the item at the given position. The only per-row state outside the data is the card's
 * visibility, which getView resets to hidden and the button's click listener sets to visible.
 */
package com.valviren.m_pathshala.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valviren.m_pathshala.Message;
import com.valviren.m_pathshala.R;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter<Message> {
    private ArrayList<Message> dataSet;
    Context mContext;
    private static boolean HideCardView = true;

    // View lookup cache
    private static class ViewHolder {
        TextView title;
        TextView message;
        RelativeTimeTextView date;
        Button imgBtn;
        CardView replyCard;
        TextView replyTitle;
        TextView replymessage;
        RelativeTimeTextView replydate;
    }

    /**
     * The list goes to ArrayAdapter, which serves getItem and the row count from it; the layout id
     * passed here is the same one getView inflates.
     */
    public MessageAdapter(ArrayList<Message> data, Context context) {
        super(context, R.layout.message_list_row, data);
        this.dataSet = data;
        this.mContext=context;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Message message = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.message_list_row, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.msgtitle);
            viewHolder.message = (TextView) convertView.findViewById(R.id.msgDetail);
            viewHolder.date = (RelativeTimeTextView) convertView.findViewById(R.id.msgDate);
            viewHolder.replyCard=(CardView) convertView.findViewById(R.id.reply_card_view);
            viewHolder.replyTitle=(TextView) convertView.findViewById(R.id.reply_title);
            viewHolder.replymessage=(TextView) convertView.findViewById(R.id.reply_Detail);
            viewHolder.replydate = (RelativeTimeTextView) convertView.findViewById(R.id.reply_Date);
            viewHolder.imgBtn = (Button) convertView.findViewById(R.id.btnImage);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.title.setText(message.getTitle());
        viewHolder.message.setText(message.getMessage());
        // setReferenceTime takes epoch milliseconds, so the message date must be non-null or this
        // line throws.
        viewHolder.date.setReferenceTime(message.getDate().getTime());
        message.getReplytitle();
        // A recycled row may still show the reply card opened for an earlier item, so it is
        // hidden. Every row's card is filled with this message's reply, which needs a non-null
        // reply date.
        if(viewHolder.replyCard.getVisibility()==View.VISIBLE)
        {
            viewHolder.replyCard.setVisibility(View.GONE);
        }
        viewHolder.replyTitle.setText(message.getReplytitle());
        viewHolder.replymessage.setText(message.getReplymsg());
        viewHolder.replydate.setReferenceTime(message.getReplyDate().getTime());
        // The anonymous listener needs a final reference; it captures this row's holder rather
        // than the position, so a click opens the card of whatever item the row shows at that
        // moment. Each bind replaces the previous listener, so a recycled row does not keep an
        // older one.
        final ViewHolder holder=viewHolder;
        viewHolder.imgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                holder.replyCard.setVisibility(View.VISIBLE);
            }
        });

        return convertView;
    }
}
