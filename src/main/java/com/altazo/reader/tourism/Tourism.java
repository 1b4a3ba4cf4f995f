/*
 * Holds one tourism place as read from storage, and in the constructor turns the raw dept text
 * into a display name.
 */
package com.altazo.reader.tourism;

import android.content.Context;

import com.altazo.reader.R;

/**
 * One tourism place. dept is the department number as stored; its name comes from
 * R.array.tourism_dept.
 */
public class Tourism {
    private int id;
    private String title, desc, icon, location, sound, dept, deptName;
    private int isLiked;

    public Tourism(Context context, int id, String title, String desc, String icon, String location, String sound, String dept, int isLiked) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.icon = icon;
        this.location = location;
        this.sound = sound;
        this.dept = dept;
        this.isLiked = isLiked;
        // For example, dept " 2 " is trimmed to 2 and gives names[2]. A number outside 0 to
        // names.length - 1 leaves the empty name. A null or non-numeric dept throws inside the try
        // and also leaves the name empty.
        String[] names = context.getResources().getStringArray(R.array.tourism_dept);
        deptName = "";
        try {
            int index = Integer.parseInt(dept.trim());
            if (index >= 0 && index < names.length)
                deptName = names[index];
        } catch (Exception e) {
            // no department name for a missing or non-numeric value
        }
    }

    public int getID() {
        return id;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The like flag is an int; setLike changes it only in this object.
     */
    public int getLike() {
        return isLiked;
    }

    public void setLike(int isLiked) {
        this.isLiked = isLiked;
    }

    public String getSound() {
        return sound;
    }

    public String getDept() {
        return dept;
    }
}
