// Stand-in for the maker's wpcf base library (not published): written from its callers in this app. Plain Java, no android.*.
package com.selmelia.base.wpcf.util;

import java.util.UUID;

/**
 * Ids for messages, files and records.
 */
public abstract class UUIDUtils {

    /** A random UUID as exactly 32 lowercase ASCII hex chars (no dashes): fits the 32-byte protocol id fields. */
    public static String createId() {
        UUID uuid = UUID.randomUUID();
        return String.format("%016x%016x", uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }
}
