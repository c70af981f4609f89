package com.ralsadex.navigator.androidlib;

/**
 * a class used for refer the attribute in manifest easy
 * 
 * 
 */
public final class Manifest {
    /**
     * Holds permission name strings, reachable as Manifest.permission.BIND_SERVICE.
     */
    public static final class permission {
        /**
         * safe permission
         */
        public static final String BIND_SERVICE = "com.ralsadex.navigator.connectionService.BIND_SERVICE";
    }
}
