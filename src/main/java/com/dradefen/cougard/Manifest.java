package com.dradefen.cougard;

/**
 * Holds the name of the app's C2D messaging permission.
 */
public final class Manifest {
    public static final class permission {
        /**
         * The desired C2D messaging permission name.
         */
        public static final String C2D_MESSAGE = "com.dradefen.cougard.permission.C2D_MESSAGE";
    }
}
