package com.ixdetix.screenmirroring.rs.model;

/**
 * A video bucket: its display name, the path of one of its videos, its bucket id and its count.
 */
public class AlbumItem {
    public String albumName;
    public String videoPath;
    public String bucketId;
    public int videoCount;
}
