// Stand-in for Martin Pearman's BitmapDescriptorFactory wrapper: makes a marker icon descriptor from a bitmap.
package uk.co.martinpearman.b4a.com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public BitmapDescriptor FromBitmap(Bitmap bitmap) {
        BitmapDescriptor wrapper = new BitmapDescriptor();
        wrapper.descriptor = new com.google.android.gms.maps.model.BitmapDescriptor(bitmap);
        return wrapper;
    }
}
