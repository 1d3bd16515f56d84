// Stand-in for Martin Pearman's GoogleMapsExtras library: adds a marker built from MarkerOptions to a map.
package uk.co.martinpearman.b4a.googlemapsextras;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMapsExtras {
    public Marker AddMarker(GoogleMap map, MarkerOptions options) {
        return map.addMarker(options);
    }
}
