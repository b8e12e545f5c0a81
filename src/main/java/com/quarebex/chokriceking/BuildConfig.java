package com.quarebex.chokriceking;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
