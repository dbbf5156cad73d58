/*
 * Exposes the app's C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package com.norvator.wings;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.norvator.wings.permission.C2D_MESSAGE";
    }
}
