// Stand-in for Martin Pearman's BitmapDescriptor wrapper: holds a Google Maps BitmapDescriptor.
package uk.co.martinpearman.b4a.com.google.android.gms.maps.model;

public class BitmapDescriptor {
    com.google.android.gms.maps.model.BitmapDescriptor descriptor;

    public com.google.android.gms.maps.model.BitmapDescriptor getObject() {
        return descriptor;
    }
}
