/*
 * Holds one message and its reply, each with a title, text and date; the constructor sets all
 * seven fields and the getters return them. The fields are package-private, so code in this
 * package can change them directly.
 */
package com.valviren.m_pathshala;

import java.util.Date;

public class Message {
    String messageId;
    String title;
    String message;
    Date date;
    String mreplytitle;
    String mreplymsg;
    Date mreplyDate;


    /**
     * The last three arguments fill the reply fields; nothing is checked, so any of them may be
     * null.
     */
    public Message(String messageId, String title, String message, Date date,String replytitle,String replymessage,Date replydate) {
        this.messageId = messageId;
        this.title = title;
        this.message = message;
        this.date = date;
        this.mreplytitle=replytitle;
        this.mreplymsg=replymessage;
        this.mreplyDate=replydate;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Date getDate() {
        return date;
    }

    public String getReplytitle() {
        return mreplytitle;
    }

    public String getReplymsg() {
        return mreplymsg;
    }

    public Date getReplyDate() {
        return mreplyDate;
    }
}
