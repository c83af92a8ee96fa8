package com.ixdetix.screenmirroring.rs.model;

/**
 * A folder that holds images: its path, its bucket name, a cover picture and how many pictures it
 * has.
 */
public class FolderItem {
    private String path;
    private String name;
    private String coverPath;
    private int numberOfPics = 0;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getNumberOfPics() {
        return numberOfPics;
    }

    public void incrementCount() {
        numberOfPics++;
    }
}
