package com.garmevio.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
