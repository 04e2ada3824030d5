/*
 * Holds one notice as set by the constructor and read through getters; getNoticecut shortens the
 * preview text for display.
 */
package com.valviren.m_pathshala;

import java.util.Date;

public class Notice {
    String title;
    String message;
    Date date;
    String noticeType;
    String noticecut;
    String imgUrl;

    public Notice(String title, String message, Date date, String noticecut, String noticeType,String ImgUrl) {
        this.title = title;
        this.message = message;
        this.date = date;
        this.noticecut = noticecut;
        this.noticeType = noticeType;
        this.imgUrl=ImgUrl;
    }

    public String getImaUrl(){
        return imgUrl;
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

    public String getNoticeType() {
        return noticeType;
    }

    public String getNoticecut() {
        // Text longer than 180 characters keeps its first 180 plus "....", so a 200-character text
        // gives 184 characters; a null noticecut throws here.
        return noticecut.length() > 180 ? noticecut.substring(0, 180).concat("....") : noticecut;
    }
}
