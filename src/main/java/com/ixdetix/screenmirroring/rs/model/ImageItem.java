package com.ixdetix.screenmirroring.rs.model;

/**
 * One picture of a folder; selected marks the one that the picture browser shows.
 */
public class ImageItem {
    private String name;
    private String picturePath;
    private String size;
    private boolean selected = false;

    public void setName(String name) {
        this.name = name;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
