package com.ixdetix.screenmirroring.rs.model;

/**
 * One video of a bucket: its id, its file path and its file name.
 */
public class VideoItem {
    public String id;
    public String path;
    public String name;
}
