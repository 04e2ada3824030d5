/*
 * Holds one remark record; the constructor cuts the date to its first ten characters, and the day
 * and date getters each reparse it through Utilities.stringToDateinformat, reading elements 0 and
 * 1 of the returned array.
 */
package com.valviren.m_pathshala;

public class StudentAchievement {
    private String Remarks_Date;
    private String RemarksMiti;
    private String CommentedBy;
    String[] LongEventDate;
    private String Remarks;

    public StudentAchievement(String remarks_Date, String remarksMiti, String commentedBy, String remarks) {
        // A 19-character timestamp keeps only its first 10 characters; input shorter than 10
        // characters throws StringIndexOutOfBoundsException.
        this.Remarks_Date = remarks_Date.substring(0, 10);
        this.RemarksMiti = remarksMiti;
        this.CommentedBy = commentedBy;
        this.Remarks = remarks;
    }
    public String getRemarks_Days() {
        LongEventDate=Utilities.stringToDateinformat(Remarks_Date,"yyyy-mm-dd");
        return LongEventDate[0].toString();
    }

    public String getRemarks_Date() {
        LongEventDate=Utilities.stringToDateinformat(Remarks_Date,"yyyy-mm-dd");
        return LongEventDate[1].toString();
    }

    /**
     * Unlike the constructor, stores the value as given without cutting it to ten characters.
     */
    public void setRemarks_Date(String remarks_Date) {
        Remarks_Date = remarks_Date;
    }

    public String getRemarksMiti() {
        return RemarksMiti;
    }

    public void setRemarksMiti(String remarksMiti) {
        RemarksMiti = remarksMiti;
    }

    public String getCommentedBy() {
        return CommentedBy;
    }

    public void setCommentedBy(String commentedBy) {
        CommentedBy = commentedBy;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }
}
