package com.dorvevan.tbms.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Serializable state for one calendar day: date, selection, position and duration.
 */
public class CalendarSlot implements Serializable {
    private Calendar date;
    private boolean selected;
    /**
     * -1 means no index has been assigned yet; getIndex() returns it until setIndex is called.
     */
    private int index = -1;
    private int duration;

    public Calendar getDate() {
        return date;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getDuration() {
        return duration;
    }
}
