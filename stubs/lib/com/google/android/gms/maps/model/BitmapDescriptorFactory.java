// Stand-in for Google Maps' BitmapDescriptorFactory: marker icons from drawable resources (the stand-in keeps no icon).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
