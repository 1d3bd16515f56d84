// Stand-in for B4A's GPS Location, on android.location.Location.
package anywheresoftware.b4a.gps;

import android.location.Location;

public class LocationWrapper {
    private Location location;

    public void Initialize2(String latitude, String longitude) {
        location = new Location("");
        // Only decimal degrees parse here; B4A also accepts DDD:MM and DDD:MM:SS forms.
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
    }

    public Location getObject() {
        return location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    // In metres.
    public float DistanceTo(Location other) {
        return location.distanceTo(other);
    }
}
