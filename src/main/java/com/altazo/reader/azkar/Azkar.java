package com.altazo.reader.azkar;

/**
 * One azkar (or ritual) list entry: id, name, image file name and type.
 */
public class Azkar {
    private int id;
    private String name, image;
    private int type;

    public Azkar(int id, String name, String image, int type) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.type = type;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }
}
