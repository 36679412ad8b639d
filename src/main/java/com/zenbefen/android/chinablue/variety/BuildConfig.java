package com.zenbefen.android.chinablue.variety;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
