/*
 * Stand-in for Google Play services maps, which needs the Play services app that is absent here.
 * Written for this app from its calls; it draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, lines, camera and map type that a real map would show. dragMarker stands
 * for a person's drag on the map.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerDragListener markerDragListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /**
     * These getters exist only in this stub, not in the public GoogleMap. Each returns a new list.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        camera = new CameraPosition(update.target, zoom);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Only stores the flag. The public GoogleMap throws SecurityException when location permission
     * is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Drags the draggable marker nearest to from over to to, as a finger would. */
    public void dragMarker(LatLng from, LatLng to) {
        Marker picked = null;
        double best = Double.MAX_VALUE;
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            double d = Math.hypot(p.latitude - from.latitude, p.longitude - from.longitude);
            if (marker.isDraggable() && d < best) {
                best = d;
                picked = marker;
            }
        }
        if (picked == null) {
            return;
        }
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragStart(picked);
        }
        picked.setPosition(to);
        if (markerDragListener != null) {
            markerDragListener.onMarkerDrag(picked);
            markerDragListener.onMarkerDragEnd(picked);
        }
    }
}
