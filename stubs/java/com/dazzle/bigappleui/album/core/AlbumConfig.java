// Stand-in for the maker's bigappleui UI kit (not published): written from its callers in this app.
package com.dazzle.bigappleui.album.core;

import java.util.ArrayList;
import java.util.List;

import com.dazzle.bigappleui.album.entity.ImageItem;

/**
 * Process-wide holder of the images picked in the album screen. The picker adds to getSelList();
 * the caller takes them with getSelListAndClear(), which empties the holder.
 */
public abstract class AlbumConfig {

    private static final List<ImageItem> selList = new ArrayList<ImageItem>();

    /** The live selection, for the album picker to fill. */
    public static synchronized List<ImageItem> getSelList() {
        return selList;
    }

    /** A copy of the selection (in pick order); the holder is emptied. */
    public static synchronized List<ImageItem> getSelListAndClear() {
        List<ImageItem> ret = new ArrayList<ImageItem>(selList);
        selList.clear();
        return ret;
    }
}
