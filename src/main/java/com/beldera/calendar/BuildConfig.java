package com.beldera.calendar;

public final class BuildConfig {

    public static final boolean DEBUG = false;

}
