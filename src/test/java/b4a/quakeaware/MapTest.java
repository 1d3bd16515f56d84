/*
 * Checks gplay's map, opened from main's Map menu item after an EMSC download seen from 44.4,11.2.
 * open serves the given events as "mag|place|lat|lon|time", three by default, launches, places the
 * phone and presses Map, and returns gplay's map. markers reduces each marker to its title, a
 * colour letter read from its icon's first pixel, and its position. camera checks the padding of
 * the last camera update and gives its bounds. The tests cover marker colours and fitting, the map
 * type dialog, Near me, Show all, Screenshot and Share.
 */
package b4a.quakeaware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Each entry is a marker title of place, magnitude, "ML" and time, then its colour letter,
     * then its position, in time order.
     */
    static final List<String> ALL = Arrays.asList("NORTHERN ITALY 2.1 ML 2026-12-10 18:41:30 UTC G 44.5,11.3",
            "TUSCANY 4.2 ML 2026-12-10 19:00:00 UTC Y 44.0,11.0", "ADRIATIC SEA 5.6 ML 2026-12-10 20:00:00 UTC R 43.5,13.0");
    Device d;
    FeedServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    // main's "Map" after a download of these events ("mag|place|lat|lon|time") from (44.4, 11.2)
    GoogleMap open(String settings, String... events) throws Exception {
        if (events.length == 0)
            events = new String[] {"2.1|NORTHERN ITALY|44.5|11.3|18:41:30", "4.2|TUSCANY|44.0|11.0|19:00:00", "5.6|ADRIATIC SEA|43.5|13.0|20:00:00"};
        StringBuilder rss = new StringBuilder("<rss xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\" xmlns:emsc=\"https://www.emsc-csem.org\"><channel>");
        for (String e : events)
            rss.append(String.format("<item><title>ML %1$s  %2$s</title><link>https://www.emsc-csem.org/%5$s</link><geo:lat>%3$s</geo:lat>"
                    + "<geo:long>%4$s</geo:long><emsc:magnitude>ML %1$s</emsc:magnitude><emsc:time>2026-12-10 %5$s UTC</emsc:time>"
                    + "<description>d</description></item>", (Object[]) e.split("\\|")));
        d = new Device();
        // No WdSource is set, so main falls back to EMSC and the window title ends in "EMSC".
        d.setSettings(settings);
        server = Feeds.serve("www.emsc-csem.org", rss + "</channel></rss>");
        d.launch();
        d.setLocation(44.4, 11.2);
        // The click runs main's _filtermap, which starts gplay.
        d.press("Map");
        return gplay.mostCurrent.googleMap.getObject();
    }

    static List<String> markers(GoogleMap m) {
        List<String> l = new ArrayList<>();
        for (Marker k : m.getMarkers()) {
            // The icon's pixel at 0,0 is mapped to G, Y or R for the three colours, and to "?" for
            // any other.
            int c = k.getIcon().bitmap.getPixel(0, 0);
            l.add(k.getTitle() + " " + (c == 0xff00ff00 ? "G" : c == 0xffffff00 ? "Y" : c == 0xffff0000 ? "R" : "?")
                    + " " + k.getPosition().latitude + "," + k.getPosition().longitude);
        }
        return l;
    }

    // the camera's box and its padding of a tenth of the shorter screen side
    static String camera(GoogleMap m) {
        CameraUpdate c = m.getCamera();
        android.view.View v = gplay.mostCurrent.layout;
        // The padding is a tenth of the layout's shorter side, truncated; for example, a 320 by
        // 470 layout gives 32.
        assertEquals((int) (Math.min(v.getWidth(), v.getHeight()) * 10 / 100f), c.padding);
        LatLng sw = c.bounds.southwest, ne = c.bounds.northeast;
        // Returned as "swLat,swLon neLat,neLon".
        return sw.latitude + "," + sw.longitude + " " + ne.latitude + "," + ne.longitude;
    }

    static void assertPng(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        // Bytes 1 to 3 of a PNG file's signature spell "PNG".
        assertEquals("PNG", new String(b, 1, 3));
    }

    @Test
    public void mapShowsAColouredMarkerPerEventAndFitsThem() throws Exception {
        GoogleMap m = open("");
        assertEquals("QuakeAware - EMSC", d.front().getTitle());
        assertEquals(ALL, markers(m));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, m.getMapType());
        // The box runs from the smallest to the largest latitude and longitude of the three
        // events: 43.5 to 44.5 and 11.0 to 13.0.
        assertEquals("43.5,11.0 44.5,13.0", camera(m));
    }

    @Test
    public void mapTypeListSetsTheChosenTypeAndRedrawsButCancelChangesNothing() throws Exception {
        GoogleMap m = open("");
        // Posted before the press, these run while settle idles the main looper after the dialog
        // is shown.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(() -> ShadowDialog.getLatestDialog().cancel());
        d.press("Map type");
        ShadowAlertDialog list = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("Map type", list.getTitle());
        assertArrayEquals(new CharSequence[] {"Satellite", "Street", "Hybrid", "Terrain"}, list.getItems());
        // Cancelling leaves the hybrid type and the markers as they were.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, m.getMapType());
        assertEquals(ALL, markers(m));
        // Item 0 is "Satellite".
        h.post(() -> shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0));
        d.press("Map type");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, m.getMapType());
        assertEquals(ALL, markers(m));
    }

    @Test
    public void nearMeShowsTheMapAgainWithOnlyTheEventsWithinWdMax() throws Exception {
        // With WdMax=150, Near me drops ADRIATIC SEA at 43.5,13.0, and the camera fits the two
        // events left.
        open("WdMax=150\n");
        d.press("Near me");
        assertEquals("QuakeAware - Near", d.front().getTitle());
        GoogleMap m = gplay.mostCurrent.googleMap.getObject();
        assertEquals(ALL.subList(0, 2), markers(m));
        assertEquals("44.0,11.0 44.5,11.3", camera(m));
    }

    @Test
    public void showAllClearsAndRedrawsTheMarkersFitted() throws Exception {
        GoogleMap m = open("");
        // The camera is moved away so that Show all has to fit the markers again.
        m.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(0, 0), 3))); // the user moves away
        d.press("Show all");
        assertEquals(ALL, markers(m));
        assertEquals("43.5,11.0 44.5,13.0", camera(m));
    }

    @Test
    public void screenshotSavesADatedPngInTheRootExternalDirAndSaysSo() throws Exception {
        open("");
        d.press("Screenshot");
        File dir = Environment.getExternalStorageDirectory();
        // A twelve-digit name is taken as the dated file.
        String[] png = dir.list((f, n) -> n.matches("\\d{12}\\.png"));
        assertEquals(1, png.length);
        assertPng(new File(dir, png[0]));
        assertEquals("Screenshot saved: " + dir + "/" + png[0], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSavesQuakeAwarePngAndOffersItWithAChooser() throws Exception {
        open("");
        d.press("Share");
        File f = new File(Environment.getExternalStorageDirectory(), "QuakeAware.png");
        assertPng(f);
        // The chooser intent has no component, so Device collects it in elsewhere instead of
        // starting an activity.
        assertEquals(1, d.elsewhere.size());
        assertEquals(Intent.ACTION_CHOOSER, d.elsewhere.get(0).getAction());
        Intent send = d.elsewhere.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void markerColoursChangeAtMagnitudes3And5() throws Exception {
        // Expected thresholds: below 3 is G, from 3 up to below 5 is Y, and 5 and above is R.
        GoogleMap m = open("", "2.9|A|40|10|01:00:00", "3.0|B|40|10|02:00:00", "4.9|C|40|10|03:00:00", "5.0|D|40|10|04:00:00");
        StringBuilder colours = new StringBuilder();
        // The colour letter is the character just after " UTC " in each marker string.
        for (String k : markers(m)) colours.append(k.charAt(k.indexOf(" UTC ") + 5));
        assertEquals("GYYR", colours.toString());
    }
}
