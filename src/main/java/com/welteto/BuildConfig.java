package com.welteto;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
