package b4a.quakeaware;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

// The phone that QuakeAware runs on, under Robolectric: it does what Android does for the app (runs the services
// that are started, keeps them alive, brings started activities to the front and back, delivers main-looper work,
// fires alarms) and no more. The start command and the tests drive the app through it.
public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ArrayList<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final ArrayList<Intent> elsewhere = new ArrayList<>();
    public final ArrayList<Activity> fronts = new ArrayList<>(); // each activity as it came to the front
    private final HashMap<Class<?>, ServiceController<?>> services = new HashMap<>();
    private int startId;

    // A new process: the modules' statics are as Android would load them.
    public Device() throws Exception {
        for (Class<?> c : new Class<?>[] {main.class, gplay.class, scheduler.class, history.class, alarmservice.class}) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                if (f.getName().equals("isFirst")) f.set(null, true);
                else if (f.getName().equals("processGlobalsRun")) f.set(null, false);
                else if (f.getName().matches("processBA|mostCurrent|previousOne")) f.set(null, null);
            }
        }
        anywheresoftware.b4a.BA.applicationContext = null;
    }

    // The app's settings as a phone keeps them: the properties file state.txt of its internal dir.
    public void setSettings(String properties) throws Exception {
        java.nio.file.Files.writeString(new java.io.File(app.getFilesDir(), "state.txt").toPath(), properties);
    }

    // Where the phone is: its network and GPS providers report that place.
    public void setLocation(double latitude, double longitude) throws Exception {
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        }
        settle();
    }

    // Taps the app's icon: the launcher activity main comes up.
    public void launch() throws Exception {
        app.startActivity(new Intent(Intent.ACTION_MAIN).setClass(app, main.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
    }

    public Activity front() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    // Delivers main-looper work, runs started services, starts and finishes activities, until nothing is left.
    public void settle() throws Exception {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            busy = false;
            Intent in;
            while ((in = shadowOf(app).getNextStartedService()) != null) {
                runService(in);
                busy = true;
            }
            while ((in = shadowOf(app).getNextStartedActivity()) != null) {
                if (in.getComponent() == null) { // another app's screen, such as a share chooser
                    elsewhere.add(in);
                    continue;
                }
                if (front() != null) activities.get(activities.size() - 1).pause().stop();
                activities.add(Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup());
                fronts.add(front());
                busy = true;
            }
            if (front() != null && front().isFinishing()) {
                activities.remove(activities.size() - 1).pause().stop().destroy();
                if (front() != null) fronts.add(activities.get(activities.size() - 1).restart().resume().get());
                busy = true;
            }
            // a download on its way ends in scheduler's JobDone
            for (int i = 0; i < 500 && scheduler.processBA != null && scheduler.jobStatus == 0; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                busy = scheduler.jobStatus != 0;
            }
        }
    }

    private void runService(Intent in) throws Exception {
        Class<?> cls = Class.forName(in.getComponent().getClassName());
        ServiceController<?> sc = services.get(cls);
        if (sc == null) {
            sc = Robolectric.buildService(cls.asSubclass(android.app.Service.class), in).create();
            services.put(cls, sc);
        }
        sc.withIntent(in).startCommand(0, ++startId);
    }

    // Fires the next alarm scheduled for that module's receiver, as AlarmManager would when its time comes.
    public boolean fireAlarm(Class<?> module) throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().startsWith(module.getName() + "$")) {
                a.operation.send();
                settle();
                return true;
            }
        }
        return false;
    }

    // Presses the menu item with that title on the activity in front.
    public void press(String title) throws Exception {
        RoboMenu menu = new RoboMenu(front());
        front().onCreateOptionsMenu(menu);
        RoboMenuItem item = (RoboMenuItem) menu.findMenuItem(title);
        if (item == null) throw new IllegalArgumentException("No menu item " + title + " on " + front().getTitle());
        item.click();
        settle();
    }
}
