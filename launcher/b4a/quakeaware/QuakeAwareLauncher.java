/*
 * Runs QuakeAware on a Robolectric device as a command-line session and prints what a user would
 * see. It checks the system properties, starts a FeedServer on the feeds folder, launches the app,
 * and optionally sets a location. It then fires the next alarm scheduled for alarmservice, replays
 * the menu taps, and lists the app's files and the HISTORY table. After each step, show() prints
 * only what appeared since its last call, using the count fields as cursors into the device's
 * growing lists. The feed server is stopped in finally even when a step throws.
 */
package b4a.quakeaware;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

// The start command's launcher, not a test: it does the host's part (a phone's) for QuakeAware and prints what a
// user would see. mvn -B -q test -Dtest=QuakeAwareLauncher -Dfeeds=DIR [-Dsettings=FILE] [-Dlocation=LAT,LON]
// [-Dtaps="Map|Map type=Hybrid|Near me"]; see README, "Start".
@RunWith(RobolectricTestRunner.class)
public class QuakeAwareLauncher {
    /**
     * Indexed by the map type number, which Google Maps' MAP_TYPE constants give as 0 (none) to 4
     * (hybrid), so a type outside 0 to 4 would throw in map().
     */
    private static final String[] TYPES = {"none", "Street", "Satellite", "Terrain", "Hybrid"};
    private Device device;
    /**
     * How many entries of device.fronts, the shown toasts, the notifications and device.elsewhere
     * have already been printed; show() prints from each count on and then moves it to the list's
     * end.
     */
    private int fronts, toasts, notes, shared;
    /**
     * The last map text printed, so that a map that has not changed is not printed again.
     */
    private String shownMap;

    @Test
    public void run() throws Exception {
        String feeds = System.getProperty("feeds"), settings = System.getProperty("settings");
        String location = System.getProperty("location"), taps = System.getProperty("taps", "");
        // The arguments are checked before the feed server starts, so a bad argument ends the run
        // before anything is started.
        if (feeds == null || !new File(feeds).isDirectory())
            throw new IllegalArgumentException("-Dfeeds=DIR needs a folder of feed files named <host>.xml; no folder " + feeds);
        if (settings != null && !new File(settings).isFile())
            throw new IllegalArgumentException("-Dsettings=" + settings + ": no such file");
        FeedServer server = new FeedServer(new File(feeds));
        try {
            device = new Device();
            if (settings != null) device.setSettings(Files.readString(new File(settings).toPath()));
            // a phone that knows where it is has its network location on (Robolectric's is off)
            LocationManager lm = (LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE);
            if (location != null) shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            System.out.println("== launch");
            device.launch();
            show();
            if (location != null) {
                // The location is given as "LAT,LON", for example "35.6, 139.7", which gives 35.6
                // and 139.7 after trimming; without a comma ll[1] throws, and a non-number throws
                // NumberFormatException.
                String[] ll = location.split(",");
                System.out.println("== location " + location);
                device.setLocation(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
                show();
            }
            // fireAlarm returns false when no alarm is scheduled for alarmservice's receiver, and
            // then no "== alarm" step is printed.
            if (device.fireAlarm(alarmservice.class)) {
                System.out.println("== alarm");
                show();
            }
            // For example, "Map|Map type=Hybrid|Near me" gives three taps; the default "" and
            // empty parts such as "||" give blank strings, which are skipped.
            for (String tap : taps.split("\\|")) {
                if (tap.isBlank()) continue;
                System.out.println("== tap " + tap);
                tap(tap);
                show();
            }
            files();
            System.out.println("feeds asked: " + server.requests);
        } finally {
            server.stop();
        }
    }

    // X presses X; X=Y then picks Y in the list dialog that X opens, X= (or an unknown Y) cancels it.
    private void tap(String tap) throws Exception {
        // For example, "Map type=Hybrid" gives eq 8, picks "Hybrid" and presses "Map type"; "Map
        // type=" picks "", which no item matches, so the dialog is cancelled.
        int eq = tap.indexOf('=');
        String pick = eq < 0 ? "" : tap.substring(eq + 1).trim();
        // The pick is posted before the press, so it waits in the main queue. InputList shows the
        // dialog and then pumps that queue, and so runs this code while the dialog is up. A tap
        // that opens no dialog runs it during settle, where it finds no showing AlertDialog and
        // does nothing.
        new Handler(Looper.getMainLooper()).post(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (!(d instanceof AlertDialog) || !d.isShowing()) return;
            List<CharSequence> items = Arrays.asList(shadowOf((AlertDialog) d).getItems());
            // Items are compared as strings, and the first equal item is picked.
            int i = items.stream().map(String::valueOf).toList().indexOf(pick);
            say("list \"" + shadowOf((AlertDialog) d).getTitle() + "\" " + items + " -> " + (i < 0 ? "cancel" : pick));
            if (i < 0) d.cancel();
            else shadowOf((AlertDialog) d).clickOnItem(i);
        });
        device.press((eq < 0 ? tap : tap.substring(0, eq)).trim());
    }

    private void show() throws Exception {
        for (Activity a : device.fronts.subList(fronts, device.fronts.size()))
            say("screen: " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
        fronts = device.fronts.size();
        // ShadowToast keeps the toast's text in a private field, which is read by reflection.
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        List<Toast> ts = shadowOf(device.app).getShownToasts();
        for (Toast t : ts.subList(toasts, ts.size())) say("toast: " + text.get(Shadow.extract(t)));
        toasts = ts.size();
        List<Notification> ns = shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Math.min keeps subList in range when the notification list has shrunk since the last
        // call.
        for (Notification n : ns.subList(Math.min(notes, ns.size()), ns.size()))
            say("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        notes = ns.size();
        for (Intent in : device.elsewhere.subList(shared, device.elsewhere.size())) {
            // A chooser carries the intent it shares in EXTRA_INTENT; when there is none, the
            // chooser intent itself is printed.
            Intent send = in.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            say("chooser \"" + in.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\": " + (send == null ? in
                    : send.getAction() + " " + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri.class)));
        }
        shared = device.elsewhere.size();
        // The map is described only while gplay is the activity in front.
        if (device.front() instanceof gplay) map(((gplay) device.front()).googleMap.getObject());
    }

    // The map's type, camera and markers, when they changed since last shown.
    private void map(GoogleMap m) {
        StringBuilder b = new StringBuilder("  map: ");
        CameraUpdate c = m == null ? null : m.getCamera();
        // A camera moved to fit bounds prints both corners and the padding; otherwise it prints
        // the target and zoom of its position.
        if (m != null) b.append(TYPES[m.getMapType()]).append(", camera ").append(c == null ? "not moved" : c.bounds != null
                ? "fits " + ll(c.bounds.southwest) + " to " + ll(c.bounds.northeast) + " padding " + c.padding
                : "at " + ll(c.position.target) + " zoom " + c.position.zoom);
        for (Marker k : m == null ? List.<Marker>of() : m.getMarkers()) {
            // A marker's colour is read from its icon's top-left pixel; a marker without an icon
            // counts as 0.
            int px = k.getIcon() == null ? 0 : k.getIcon().bitmap.getPixel(0, 0);
            // Pure red, yellow and green ARGB values get names; any other value, 0 included,
            // prints as hex, for example #00000000.
            String colour = px == 0xffff0000 ? "red" : px == 0xffffff00 ? "yellow" : px == 0xff00ff00 ? "green" : String.format("#%08x", px);
            b.append("\n    marker ").append(colour).append(" \"").append(k.getTitle()).append("\" at ").append(ll(k.getPosition()));
        }
        // shownMap is set in the same expression that prints it.
        if (!b.toString().equals(shownMap)) System.out.println(shownMap = b.toString());
    }

    private void files() {
        System.out.println("== files");
        File dir = device.app.getExternalFilesDir(null);
        for (File f : dir.listFiles()) say("app's external files dir: " + f.getName() + " (" + f.length() + " bytes)");
        // qa.jet is opened read-only as an SQLite database, so listing it cannot change it.
        File db = new File(dir, "qa.jet");
        if (db.isFile()) {
            try (SQLiteDatabase s = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = s.rawQuery("SELECT Source, DateTime, Mag, Title, Lat, Lon, ID FROM HISTORY", null)) {
                while (c.moveToNext()) {
                    StringBuilder row = new StringBuilder("  HISTORY:");
                    // Columns are joined with " | " after a leading space, for example "  HISTORY:
                    // a | b | c".
                    for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? " " : " | ").append(c.getString(i));
                    say(row.toString());
                }
            }
        }
        // Only .png files at the external storage root are listed.
        for (File f : Environment.getExternalStorageDirectory().listFiles())
            if (f.getName().endsWith(".png")) say("external storage root: " + f.getName() + " (" + f.length() + " bytes)");
    }

    private static String ll(LatLng p) {
        return "(" + p.latitude + ", " + p.longitude + ")";
    }

    private static void say(String s) {
        System.out.println("  " + s);
    }
}
