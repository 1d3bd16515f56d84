// Stand-in for B4A's Phone object (Phone library): the SDK version and system drawables by resource id.
package anywheresoftware.b4a.phone;

import android.graphics.drawable.Drawable;
import android.os.Build;

import anywheresoftware.b4a.BA;

public class Phone {
    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public Drawable GetResourceDrawable(int id) {
        return BA.applicationContext.getResources().getDrawable(id, null);
    }
}
