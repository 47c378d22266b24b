// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils.sharepreference.helper;

/** Value type of a stored preference. */
public enum Types {
    BOOLEAN, STRING, INTEGER
}
