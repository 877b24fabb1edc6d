// Stand-in for Google Maps' Marker: a marker on a GoogleMap stand-in, whose info window is its title in the map's text.
package com.google.android.gms.maps.model;

public final class Marker {

    /** Told when the marker's info window is shown. */
    public interface Host {
        void onInfoWindowShown(Marker marker);
    }

    private final Host host;
    private final MarkerOptions options;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void showInfoWindow() {
        host.onInfoWindowShown(this);
    }
}
