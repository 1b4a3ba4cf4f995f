package com.altazo.reader.prayers;

/**
 * One row of the prayer times list: its title, shown time, raw time (notes), id and whether it
 * is the next prayer.
 */
public class Prayer {
    private String title, time, notes;
    private int id;
    private boolean isNext;

    public Prayer(String title, String time, String notes, int id, boolean isNext) {
        this.title = title;
        this.time = time;
        this.notes = notes;
        this.id = id;
        this.isNext = isNext;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getNotes() {
        return notes;
    }

    public int getID() {
        return id;
    }

    public boolean getIsNext() {
        return isNext;
    }

    public void setIsNext(boolean isNext) {
        this.isNext = isNext;
    }
}
