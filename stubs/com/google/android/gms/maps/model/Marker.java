// Stand-in for Google Play services' Marker: a copy of the options it was added with, and its info window state.
package com.google.android.gms.maps.model;

public final class Marker {
    private final BitmapDescriptor icon;
    private final LatLng position;
    private final String title;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        icon = options.getIcon();
        position = options.getPosition();
        title = options.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
