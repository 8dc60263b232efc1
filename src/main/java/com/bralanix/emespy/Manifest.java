/*
 * Holds the application's maps-receive permission name as a constant.
 */
package com.bralanix.emespy;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.bralanix.emespy.permission.MAPS_RECEIVE";
    }
}
