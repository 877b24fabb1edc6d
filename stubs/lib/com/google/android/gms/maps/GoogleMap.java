// Stand-in for Google Maps' GoogleMap (no Play services here): keeps markers, circles and camera, and lists them as text in its view.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap implements Marker.Host {

    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_HYBRID = 4;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final TextView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private Marker infoWindow;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(TextView view) {
        this.view = view;
        refresh();
    }

    public Marker addMarker(MarkerOptions options) {
        // A marker without a position is accepted and listed as null, whereas the real map rejects
        // it.
        Marker marker = new Marker(this, options);
        markers.add(marker);
        refresh();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        refresh();
        return circle;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        infoWindow = null;
        refresh();
    }

    /**
     * Any type other than hybrid is shown as normal, and nothing else about the map changes.
     */
    public void setMapType(int type) {
        mapType = type;
        refresh();
    }

    /** Moves the camera at once, then reports the camera idle on the main thread as the real map does. */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        refresh();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** The markers on the map, oldest first (stand-in only). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    @Override
    public void onInfoWindowShown(Marker marker) {
        infoWindow = marker;
        refresh();
    }

    private void refresh() {
        StringBuilder text = new StringBuilder("Map (" + (mapType == MAP_TYPE_HYBRID ? "hybrid" : "normal") + ") at "
                + camera.target + ", zoom " + camera.zoom);
        for (Marker m : markers) {
            text.append('\n').append(m == infoWindow ? "\u25B6 " : "\u2022 ")
                    .append(m.getTitle() == null ? "Marker" : m.getTitle()).append("  ").append(m.getPosition());
        }
        for (Circle c : circles) {
            text.append("\n\u25CB ").append(c.getCenter()).append(", radius ").append(Math.round(c.getRadius())).append(" m");
        }
        view.setText(text);
    }
}
