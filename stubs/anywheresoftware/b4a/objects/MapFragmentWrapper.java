// Stand-in for B4A's GoogleMaps library (MapFragment and its nested wrappers): binds a layout view to a
// stand-in GoogleMap, raises <event>_Ready once the map is there, and wraps the map, LatLng, CameraPosition and Marker.
package anywheresoftware.b4a.objects;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import anywheresoftware.b4a.BA;

public class MapFragmentWrapper extends ViewWrapper {
    private GoogleMap map;

    @Override
    public void innerInitialize(final BA ba, final String eventName, View view) {
        super.innerInitialize(ba, eventName, view);
        map = new GoogleMap();
        // The Ready event is posted right after binding, with none of the asynchronous map loading
        // of Google's MapFragment.
        BA.handler.post(() -> ba.raiseEvent(MapFragmentWrapper.this, eventName + "_ready"));
    }

    public boolean IsGooglePlayServicesAvailable(BA ba) {
        // True whenever the view was bound: no Google Play services check is made, unlike B4A's
        // library.
        return map != null;
    }

    public GoogleMapWrapper GetMap() {
        return new GoogleMapWrapper(map);
    }

    public static class GoogleMapWrapper {
        public static final int TYPE_NORMAL = GoogleMap.MAP_TYPE_NORMAL;
        public static final int TYPE_SATELLITE = GoogleMap.MAP_TYPE_SATELLITE;
        public static final int TYPE_TERRAIN = GoogleMap.MAP_TYPE_TERRAIN;
        public static final int TYPE_HYBRID = GoogleMap.MAP_TYPE_HYBRID;
        private final GoogleMap map;

        public GoogleMapWrapper() {
            this(null);
        }

        private GoogleMapWrapper(GoogleMap map) {
            this.map = map;
        }

        public boolean IsInitialized() {
            return map != null;
        }

        public GoogleMap getObject() {
            return map;
        }

        public void setMapType(int type) {
            map.setMapType(type);
        }

        public void Clear() {
            map.clear();
        }

        public void MoveCamera(CameraPosition position) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }

        public CameraPositionWrapper getCameraPosition() {
            CameraPositionWrapper cp = new CameraPositionWrapper();
            cp.position = map.getCameraPosition();
            return cp;
        }
    }

    public static class LatLngWrapper {
        private LatLng latLng;

        public void Initialize(double latitude, double longitude) {
            latLng = new LatLng(latitude, longitude);
        }

        public LatLng getObject() {
            return latLng;
        }
    }

    public static class CameraPositionWrapper {
        private CameraPosition position;

        public void Initialize(double latitude, double longitude, float zoom) {
            position = new CameraPosition(new LatLng(latitude, longitude), zoom);
        }

        public CameraPosition getObject() {
            return position;
        }

        public float getZoom() {
            return position.zoom;
        }
    }

    public static class MarkerWrapper {
        private Marker marker;

        public Marker getObject() {
            return marker;
        }

        public void setObject(Marker marker) {
            this.marker = marker;
        }

        public void setInfoWindowShown(boolean shown) {
            if (shown)
                marker.showInfoWindow();
            else
                marker.hideInfoWindow();
        }
    }
}
