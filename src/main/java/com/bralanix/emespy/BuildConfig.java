package com.bralanix.emespy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
