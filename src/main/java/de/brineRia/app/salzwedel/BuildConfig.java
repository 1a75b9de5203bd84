package de.brineRia.app.salzwedel;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
