package com.ixdetix.screenmirroring.rs.model;

/**
 * One audio file: its title, its duration in milliseconds and its file path.
 */
public class AudioItem {
    public String title;
    public int duration;
    public String path;
}
