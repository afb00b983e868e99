package com.bellaren.bsd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
