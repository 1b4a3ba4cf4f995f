package com.altazo.reader.rituals;

/**
 * One step of a ritual: id, title, image file name, whether it is checked and its details list.
 */
public class Ritual {
    private int id;
    private String title, imageFile, detailsList;
    private boolean isCompleted;

    public Ritual(int id, String title, String imageFile, boolean isCompleted, String detailsList) {
        this.id = id;
        this.title = title;
        this.imageFile = imageFile;
        this.isCompleted = isCompleted;
        this.detailsList = detailsList;
    }

    public int getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * The image file name (not a full URL).
     */
    public String getUrl() {
        return imageFile;
    }
}
