// Stand-in for the maker's bigappleui UI kit (not published): written from its callers in this app.
package com.dazzle.bigappleui.album.entity;

/**
 * One image picked in the album.
 */
public class ImageItem {

    /** Local file path of the image. */
    public String imagePath;

    public ImageItem(String imagePath) {
        this.imagePath = imagePath;
    }
}
