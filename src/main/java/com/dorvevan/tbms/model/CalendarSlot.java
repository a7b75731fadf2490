package com.dorvevan.tbms.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Serializable state for one matching day: date, whether it is its month's first match, days
 * from today and its month's match count.
 */
public class CalendarSlot implements Serializable {
    private Calendar date;
    private boolean selected;
    /**
     * -1 means not assigned, as for a day before today; getDaysAway() returns it until
     * setDaysAway is called.
     */
    private int daysAway = -1;
    private int monthMatchCount;

    public Calendar getDate() {
        return date;
    }

    public void setDaysAway(int daysAway) {
        this.daysAway = daysAway;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getDaysAway() {
        return daysAway;
    }

    public void setMonthMatchCount(int monthMatchCount) {
        this.monthMatchCount = monthMatchCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getMonthMatchCount() {
        return monthMatchCount;
    }
}
