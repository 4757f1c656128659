// Stand-in for Google Maps' Marker: keeps position, icon and title; there is no info window to
// draw; only the members the app calls.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private String mTitle;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mPosition = options.position;
        mIcon = options.icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }
}
