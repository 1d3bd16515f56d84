// Stand-in for B4A's ServiceHelper. This app has no starter service, so every module starts at once.
package anywheresoftware.b4a.objects;

import android.app.Service;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
    private final Service service;

    public ServiceHelper(Service service) {
        this.service = service;
    }

    public static void init() {
        BA.LogInfo("Services start without a starter service.");
    }

    public static class StarterHelper {
        public static Runnable waitForLayout;

        public static boolean startFromServiceCreate(BA ba, boolean wait) {
            return true;
        }

        public static boolean onStartCommand(BA ba) {
            return true;
        }

        public static boolean startFromActivity(BA ba, Runnable waitForLayout, boolean wait) {
            return true;
        }
    }
}
