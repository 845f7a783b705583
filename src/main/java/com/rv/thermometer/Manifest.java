/*
 * Groups custom permission name strings as constants, nested so they read as
 * Manifest.permission.NAME.
 */
package com.rv.thermometer;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE = "com.rv.thermometer.permission.C2D_MESSAGE";
        public static final java.lang.String MAPS_RECEIVE="com.rv.permission.MAPS_RECEIVE";
    }
}
