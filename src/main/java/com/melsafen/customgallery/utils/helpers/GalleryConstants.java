package com.melsafen.customgallery.utils.helpers;

/**
 * Values shared by the album and image screens of the gallery.
 */
public class GalleryConstants {
    /**
     * Most items that can be selected at once; AlbumSelectActivity sets it from its "limit" extra.
     */
    public static int limit = 10;
}
