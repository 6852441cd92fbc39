// Stand-in for the map controller: keeps the camera (centre, zoom) and the markers, projects them with Web Mercator onto its view, and fires map-touch, marker-click and map-click listeners for taps; map type, traffic, location layer and UI settings are not drawn.
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int markerCount;
    private LatLng center = new LatLng(0, 0);
    private float zoom = 10;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapTouchListener mapTouchListener;

    AMap(View view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            double x0 = worldX(update.bounds.southwest.longitude), x1 = worldX(update.bounds.northeast.longitude);
            double y0 = worldY(update.bounds.northeast.latitude), y1 = worldY(update.bounds.southwest.latitude);
            center = new LatLng(latitude((y0 + y1) / 2), (x0 + x1) / 2 * 360 - 180);
            int w = view.getWidth() - 2 * update.padding, h = view.getHeight() - 2 * update.padding;
            if (w > 0 && h > 0) {
                zoom = (float) (Math.log(Math.min(w / (256 * (x1 - x0)), h / (256 * (y1 - y0)))) / Math.log(2));
            }
        }
        if (update.target != null) {
            center = update.target;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.relative ? zoom + update.zoom : update.zoom));
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(view, "Marker" + (++markerCount), options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    private double scale() {
        return 256 * Math.pow(2, zoom);
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    private float screenX(LatLng latLng) {
        return (float) ((worldX(latLng.longitude) - worldX(center.longitude)) * scale() + view.getWidth() / 2f);
    }

    private float screenY(LatLng latLng) {
        return (float) ((worldY(latLng.latitude) - worldY(center.latitude)) * scale() + view.getHeight() / 2f);
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE4, 0xEC, 0xDC));
        for (Marker marker : markers) {
            marker.draw(canvas, screenX(marker.getPosition()), screenY(marker.getPosition()));
        }
    }

    void touch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    /**
     * A false return from the marker-click listener passes the tap on to the map-click listener
     * here, whereas the real SDK runs its default marker behaviour, such as showing the info
     * window.
     */
    void tap(float x, float y) {
        float hit = 24 * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (Math.hypot(screenX(marker.getPosition()) - x, screenY(marker.getPosition()) - y) <= hit) {
                if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
                    return;
                }
                break;
            }
        }
        if (mapClickListener != null) {
            double wx = worldX(center.longitude) + (x - view.getWidth() / 2f) / scale();
            double wy = worldY(center.latitude) + (y - view.getHeight() / 2f) / scale();
            mapClickListener.onMapClick(new LatLng(latitude(wy), wx * 360 - 180));
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
