/*
 * Holds one calendar event as strings set by the constructor; CalendarEventAdapter shows title,
 * detail, day and date and parses the colour string to tint the row.
 */
package com.valviren.m_pathshala;

public class calendarevent {

    private String EventDate;
    private String EventTitle;
    private String EventDetail;
    private String EventDay;
    private String EventColor;
    private String EventMDate;

    /**
     * Arguments come in a different order from the fields: title, detail, day, colour, date, then
     * the second date that getmEventDate returns.
     */
    public calendarevent(String eventTitle, String eventDetail, String eventDay, String eventColor, String eventDate, String eventmDate) {
        this.EventDate = eventDate;
        this.EventTitle = eventTitle;
        this.EventDetail = eventDetail;
        this.EventDay=eventDay;
        this.EventColor=eventColor;
        this.EventMDate=eventmDate;
    }

    public String getEventDate() {
        return EventDate;
    }
    public String getEventTitle() {
        return EventTitle;
    }
    public String getEventDetail() {
        return EventDetail;
    }
    public String getEventDay() {
        return EventDay;
    }
    public String getEventColor() {return EventColor;}
    public String getmEventDate(){
        return EventMDate;
    }
}
