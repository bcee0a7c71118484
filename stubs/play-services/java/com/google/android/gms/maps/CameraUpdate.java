/*
 * Stand-in for Google Play services maps, which needs the Play services app that is absent here.
 * Written for this app from its calls; it draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
