// Stand-in for Martin Pearman's MarkerOptions wrapper: chained setters over Google Maps' MarkerOptions.
package uk.co.martinpearman.b4a.com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {
    private com.google.android.gms.maps.model.MarkerOptions options;

    public void Initialize() {
        options = new com.google.android.gms.maps.model.MarkerOptions();
    }

    public MarkerOptions Icon(com.google.android.gms.maps.model.BitmapDescriptor icon) {
        options.icon(icon);
        return this;
    }

    public MarkerOptions Anchor(float u, float v) {
        options.anchor(u, v);
        return this;
    }

    public MarkerOptions Position2(double latitude, double longitude) {
        options.position(new LatLng(latitude, longitude));
        return this;
    }

    public MarkerOptions Title(String title) {
        options.title(title);
        return this;
    }

    public com.google.android.gms.maps.model.MarkerOptions getObject() {
        return options;
    }
}
