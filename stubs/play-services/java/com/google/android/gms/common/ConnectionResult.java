/*
 * Stand-in for Google Play services maps, which needs the Play services app that is absent here.
 * Written for this app from its calls; it draws no map.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
