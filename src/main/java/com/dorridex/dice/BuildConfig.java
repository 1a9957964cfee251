package com.dorridex.dice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
