// Stand-in for the maker's bigappleui UI kit (not published): written from its callers in this app.
package com.dazzle.bigappleui.viewpage.event;

/**
 * Sent when a ViewPage has settled on a page.
 */
public class ScrollEvent {

    /** Index of the page now shown (child order). */
    public int curScreen;

    public ScrollEvent(int curScreen) {
        this.curScreen = curScreen;
    }
}
