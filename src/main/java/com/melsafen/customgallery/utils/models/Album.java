package com.melsafen.customgallery.utils.models;

/**
 * One album row: a MediaStore folder (type 2) or the stored Facebook (0) or Instagram (1) paths.
 * cover is a file path or URL, empty when the album has nothing in it.
 */
public class Album {
    public String name;
    public String cover;
    public int count;
    public int type;
    public long mediaType;
    public String duration;

    public Album(String name, String cover, int count, int type, long mediaType, String duration) {
        this.name = name;
        this.cover = cover;
        this.count = count;
        this.type = type;
        this.mediaType = mediaType;
        this.duration = duration;
    }
}
