/*
 * Holds the C2D_MESSAGE permission name as a string constant for this package.
 */
package com.solbelor.lightshadow.global;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.solbelor.lightshadow.global.permission.C2D_MESSAGE";
    }
}
