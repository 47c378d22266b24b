// Stand-in for the maker's bigappleui UI kit (not published): written from its callers in this app.
package com.dazzle.bigappleui.viewpage.event;

/**
 * Told each time a ViewPage settles on a page after a swipe.
 */
public interface OnScrollCompleteListener {

    void onScrollComplete(ScrollEvent event);
}
