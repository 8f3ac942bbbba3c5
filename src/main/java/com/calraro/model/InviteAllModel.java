/*
 * A two-string holder with plain accessors; imagePath is stored as given and never checked to
 * exist.
 */
package com.calraro.model;

/**
 * A contact shown in the invite list: its name and the path of its photo file.
 */
public class InviteAllModel {

    private String name;
    private String imagePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
