package com.selmelia.wpchat.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
