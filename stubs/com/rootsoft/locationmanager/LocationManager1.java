// Stand-in for the RSLocationManager library: location updates from android.location.LocationManager,
// raised as <event>_LocationChanged and <event>_ProviderDisabled.
package com.rootsoft.locationmanager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import anywheresoftware.b4a.BA;

public class LocationManager1 {
    private BA ba;
    private String eventName;
    private LocationManager manager;
    private final LocationListener mobileListener = new Listener();
    private final LocationListener gpsListener = new Listener();

    private class Listener implements LocationListener {
        public void onLocationChanged(Location l) {
            ba.raiseEvent(LocationManager1.this, eventName + "_locationchanged", l.getLongitude(), l.getLatitude(), l.getAltitude(),
                    l.getAccuracy(), l.getBearing(), l.getProvider(), l.getSpeed(), l.getTime());
        }

        public void onProviderDisabled(String provider) {
            ba.raiseEvent(LocationManager1.this, eventName + "_providerdisabled", provider);
        }
    }

    public void Initialize(BA ba, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase(BA.cul);
        manager = (LocationManager) ba.context.getSystemService(Context.LOCATION_SERVICE);
    }

    // Throws where the device has no network provider.
    public void requestMobileLocation() {
        if (manager.getProvider(LocationManager.NETWORK_PROVIDER) == null)
            throw new IllegalArgumentException("provider \"network\" does not exist");
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mobileListener, Looper.getMainLooper());
    }

    public void requestGPSLocation() {
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
    }

    public void stopMobileListening() {
        manager.removeUpdates(mobileListener);
    }
}
