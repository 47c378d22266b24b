// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils.uuid;

import java.util.UUID;

/** Ids for local files. */
public class UUIDUtils {

    /** A random UUID as 32 lowercase hex characters (no dashes). */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
