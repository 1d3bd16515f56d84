/*
 * Robolectric tests that build a Device, optionally give it settings, serve feed bodies from a
 * local FeedServer and launch it, then check what the launch left: scheduler.jobStatus, the URLs
 * the server received, the saved feed file, the HISTORY row, the alarms per receiver, service.txt
 * and toasts. Each test calls start first, which fills the shared fields d and server. The helpers
 * alarms, location and serviceTxt all read d.app, so they work only after start. stop runs after
 * every test and shuts the server down.
 */
package b4a.quakeaware;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;

import feedserver.FeedServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    static final String FEED = "<rss xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\" xmlns:emsc=\"https://www.emsc-csem.org\"><channel>"
            + "<item><title>ML 2.1  NORTHERN ITALY</title><link>https://emsc/1</link><geo:lat>44.50</geo:lat><geo:long>11.30</geo:long>"
            + "<emsc:magnitude>ML 2.1</emsc:magnitude><emsc:time>2026-12-10 18:41:30 UTC</emsc:time><description>d</description></item>"
            + "</channel></rss>";
    FeedServer server;
    Device d;

    @After
    public void stop() {
        // server stays null when start never reached Feeds.serve, for instance when building the
        // Device threw.
        if (server != null) server.stop();
    }

    Device start(String settings, String... feeds) throws Exception {
        d = new Device();
        // With null settings, setSettings is skipped, so the Device keeps its defaults; the
        // failed-download test relies on them (EMSC, min_mag 2, every 30 minutes).
        if (settings != null) d.setSettings(settings);
        // feeds goes to Feeds.serve as given; the download test passes a host and its body, and an
        // empty list leaves the server with no feed.
        server = Feeds.serve(feeds);
        return d;
    }

    // receiver class name -> trigger time
    HashMap<String, Long> alarms() {
        HashMap<String, Long> m = new HashMap<>();
        // Keyed by receiver class, so two alarms for the same receiver collapse into one entry
        // holding the later one's time; the size check in the failed-download test counts
        // receivers, not alarms.
        for (ScheduledAlarm a : shadowOf((AlarmManager) d.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            m.put(shadowOf(a.operation).getSavedIntent().getComponent().getClassName(), a.triggerAtTime);
        return m;
    }

    ShadowLocationManager location() {
        return shadowOf((LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE));
    }

    Properties serviceTxt() throws Exception {
        Properties p = new Properties();
        // service.txt lives in the internal files dir; Properties.load reads key=value lines, so
        // WdLat comes back as the string "44.4".
        try (java.io.Reader r = Files.newBufferedReader(new File(d.app.getFilesDir(), "service.txt").toPath())) {
            p.load(r);
        }
        return p;
    }

    @Test
    public void downloadSavesTheFeedStartsHistoryAndSchedulesTheNextRuns() throws Exception {
        // EMSC_EU adds the region bounds min_lat=10, min_long=-30, max_long=65 to the request, and
        // WdMagMin=3 gives min_mag=3.
        start("WdSource=EMSC_EU\nWdMagMin=3\nWdStream=15\nWdAlert=true\n", "www.emsc-csem.org", FEED);
        // t0 and t1 bracket launch, so each alarm set from the clock during launch must fall in a
        // window; for WdStream=15 that is t0+900000 to t1+900000 ms.
        long t0 = System.currentTimeMillis();
        d.launch();
        long t1 = System.currentTimeMillis();
        // 1 here after a successful download; the failure tests expect -1.
        assertEquals(1, scheduler.jobStatus);
        assertEquals("[http://www.emsc-csem.org/service/rss/rss.php?filter=yes&min_lat=10&min_long=-30&max_long=65&min_mag=3]",
                server.requests.toString());
        // The feed goes to the external files dir under the source name, EMSC_EU.xml.
        assertEquals(FEED, Files.readString(new File(d.app.getExternalFilesDir(null), "EMSC_EU.xml").toPath()));
        try (Cursor c = history._db.ExecQuery2("SELECT Source FROM HISTORY WHERE ID=?", new String[] {"https://emsc/1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("EMSC_EU", c.getString(0));
        }
        HashMap<String, Long> a = alarms();
        // The three receivers: the scheduler's next run after WdStream minutes, the alert one
        // minute on (WdAlert=true), and the history rerun.
        long next = a.get(scheduler.scheduler_BR.class.getName()), alarm = a.get(alarmservice.alarmservice_BR.class.getName());
        long reparse = a.get(history.history_BR.class.getName());
        assertTrue(next >= t0 + 15 * 60000L && next <= t1 + 15 * 60000L);
        assertTrue(alarm >= t0 + 60000L && alarm <= t1 + 60000L);
        assertTrue("history reruns after WdStream minutes too", reparse >= t0 + 15 * 60000L && reparse <= t1 + 15 * 60000L);
    }

    @Test
    public void failedDownloadStartsNothingAndNoAlarmWithoutWdAlert() throws Exception {
        start(null); // no state.txt: EMSC, min_mag 2, every 30 minutes, no alert; the server has no feed
        long t0 = System.currentTimeMillis();
        d.launch();
        // -1 marks the failed download, as the server has no feed to give.
        assertEquals(-1, scheduler.jobStatus);
        assertEquals("[http://www.emsc-csem.org/service/rss/rss.php?filter=yes&min_mag=2]", server.requests.toString());
        assertFalse(new File(d.app.getExternalFilesDir(null), "EMSC.xml").exists());
        // A null processBA shows the history module never started.
        assertNull(history.processBA);
        HashMap<String, Long> a = alarms();
        // The map is the message, so an unexpected alarm is listed on failure; with no alert and
        // no history, only the scheduler receiver remains.
        assertEquals(a.toString(), 1, a.size());
        long next = a.get(scheduler.scheduler_BR.class.getName());
        // 30 minutes is 1800000 ms; the upper bound reads the clock after launch.
        assertTrue(next >= t0 + 30 * 60000L && next <= System.currentTimeMillis() + 30 * 60000L);
    }

    @Test
    public void locationUpdateIsSavedAndStopsTheNetworkListening() throws Exception {
        // start returns d, so launch chains on it.
        start(null).launch();
        assertEquals(1, location().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // The first update is saved as WdLat and WdLon and removes the network listener. The
        // second, at (1, 2), finds no listener, so the file keeps 44.4.
        d.setLocation(44.4, 11.2);
        Properties p = serviceTxt();
        assertEquals("44.4", p.getProperty("WdLat"));
        assertEquals("11.2", p.getProperty("WdLon"));
        assertEquals(0, location().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        d.setLocation(1, 2);
        assertEquals("44.4", serviceTxt().getProperty("WdLat"));
    }

    @Test
    public void missingNetworkProviderAsksTheGps() throws Exception {
        start(null);
        // With the network provider gone, launch registers on the GPS provider instead.
        location().removeProvider(LocationManager.NETWORK_PROVIDER);
        d.launch();
        assertEquals(1, location().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void disabledProviderAsksToEnableGeoLocationOnlyBeforeAFeedCame() throws Exception {
        start(null);
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        d.launch();
        assertEquals("Enable GeoLocation!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(-1, scheduler.jobStatus);
        // Switching the provider on and off again, then settling, must not show a second toast, so
        // the count stays 1.
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        d.settle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
