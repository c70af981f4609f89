/*
 * Holds the permission name string for binding the connection service.
 */
package com.zaldevex.navigator.phone;

public final class Manifest {
    public static final class permission {
		public static final String BIND_SERVICE = "com.ralsadex.navigator.connectionService.BIND_SERVICE";
    }
}
