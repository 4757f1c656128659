package com.melsafen.customgallery.utils.models;

/**
 * One picked item. MEDIA_TYPE is MediaStore's media type (1 image, 3 video); duration is the
 * video length in milliseconds as text, empty for an image.
 */
public class Image {
    public long id;
    public String name;
    public String path;
    public boolean isSelected;
    public long MEDIA_TYPE;
    public String duration;

    public Image(long id, String name, String path, boolean isSelected, long mediaType, String duration) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
        this.MEDIA_TYPE = mediaType;
        this.duration = duration;
    }
}
