package com.GarteTia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
