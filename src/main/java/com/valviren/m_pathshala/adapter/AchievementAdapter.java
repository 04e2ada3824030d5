/*
 * Shows StudentAchievement records in a RecyclerView, one student_achievement_row per entry. Each
 * bind fills the five text views from the record's getters. It also attaches a tap handler that
 * toggles the remarks block between a fixed 145-pixel height showing five ellipsized lines and a
 * height that wraps its content, reached through Utilities.expand.
 */
package com.valviren.m_pathshala.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.StudentAchievement;
import com.valviren.m_pathshala.Utilities;

import java.util.List;

public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.MyViewHolder>  {
    /**
     * Kept by reference; changes to the list need the matching notify call before the view shows
     * them.
     */
    private List<StudentAchievement> studentachievementlist;

    /**
     * Finds the row's views once per inflated row so binding does not search the tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView TextViewDays;
        public TextView TextViewDate;
        public TextView TextViewMiti;
        public TextView TextViewCommentBy;
        public TextView TextViewRemarks;
        public LinearLayout linearLayout;

        public MyViewHolder(View view) {
            super(view);
            TextViewDays = view.findViewById(R.id.Textview_Days);
            TextViewDate = view.findViewById(R.id.Textview_Date);
            TextViewMiti = view.findViewById(R.id.Textview_Miti);
            TextViewCommentBy = view.findViewById(R.id.Textview_commentedby);
            TextViewRemarks = view.findViewById(R.id.Textview_remarks);
            linearLayout=view.findViewById(R.id.layout_comment);

        }
    }
    public AchievementAdapter(List<StudentAchievement> studentachievementlist) {
        this.studentachievementlist = studentachievementlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_achievement_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        StudentAchievement studentachievement = studentachievementlist.get(position);
        holder.TextViewDays.setText(studentachievement.getRemarks_Days());
        holder.TextViewDate.setText(studentachievement.getRemarks_Date());
        holder.TextViewMiti.setText(studentachievement.getRemarksMiti());
        holder.TextViewCommentBy.setText(studentachievement.getCommentedBy());
        holder.TextViewRemarks.setText(studentachievement.getRemarks());

        // Set again on each bind, replacing the handler left by the row's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lifts the line limit first so the text can grow if the block expands; the
                // collapse branch puts the limit back.
                holder.TextViewRemarks.setMaxLines(Integer.MAX_VALUE);
                holder.TextViewRemarks.setEllipsize(null);
                LinearLayout linearLayout =v.findViewById(R.id.layout_comment);
                int prevHeight = linearLayout.getHeight();
                // Exactly 145 means the block is collapsed, so it expands; any other height,
                // including that of a row never collapsed, makes it collapse.
                if (prevHeight== 145){
                    Utilities.expand(linearLayout,1,LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                else{
                    // Replaces the block's params outright: width wraps content and height is
                    // fixed at 145 pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.height = 145;
                    holder.linearLayout.setLayoutParams(params);
                    holder.TextViewRemarks.setMaxLines(5);
                    holder.TextViewRemarks.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return studentachievementlist.size();
    }







}
