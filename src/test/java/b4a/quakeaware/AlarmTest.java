/*
 * Checks alarmservice's notification of a new nearby quake through a simulated phone. run builds a
 * fresh Device, stores settings with EMSC and alerts on, serves the given items as the feed of two
 * agency hosts, launches, puts the phone at 44.4,11.2 and fires the alarmservice alarm. The tests
 * then read the notification's texts and intent, and the AlCode recorded in alarm.txt. They cover
 * a first notification, a repeat event in the same process and in a new process, the magnitude,
 * distance and age filters, and miles and local time.
 */
package b4a.quakeaware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.keywords.DateTime;
import feedserver.FeedServer;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    static final long HOUR = 3600000L;
    /**
     * Taken once per test, so that item times and expected strings come from the same instant.
     */
    final long now = System.currentTimeMillis();

    /**
     * Formats the moment ago milliseconds before now in the given zone and pattern.
     */
    String time(long ago, String zone, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(new java.util.Date(now - ago));
    }

    String item(String mag, String place, String link, double lat, double lon, long ago) {
        // The title puts two spaces between "ML <mag>" and the place; the place text the app shows
        // depends on that layout.
        return "<item><title>ML " + mag + "  " + place + "</title><link>" + link + "</link><geo:lat>" + lat
                + "</geo:lat><geo:long>" + lon + "</geo:long><emsc:magnitude>ML " + mag + "</emsc:magnitude><emsc:time>"
                + time(ago, "UTC", "yyyy-MM-dd HH:mm:ss 'UTC'") + "</emsc:time><description>x</description></item>";
    }

    // The phone at 44.4, 11.2 downloads an EMSC feed of these items; the alarm then fires.
    Device run(String settings, String... items) throws Exception {
        Device d = new Device();
        d.setSettings("WdSource=EMSC\nWdAlert=true\n" + settings);
        String feed = "<rss xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\""
                + " xmlns:emsc=\"https://www.emsc-csem.org\"><channel>" + String.join("", items) + "</channel></rss>";
        // The same feed is served for both hosts, so the GEONET run in the local time test
        // downloads a feed too.
        FeedServer server = Feeds.serve("www.emsc-csem.org", feed, "www.geonet.org.nz", feed);
        try {
            d.launch();
            d.setLocation(44.4, 11.2);
            // fireAlarm returns false when no alarm for alarmservice has been scheduled.
            assertTrue("alarm scheduled", d.fireAlarm(alarmservice.class));
        } finally {
            server.stop();
        }
        return d;
    }

    static NotificationManager nm(Device d) {
        return (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String alCode(Device d) throws Exception {
        Properties p = new Properties();
        // alarm.txt is read as a properties file; its AlCode holds the link of the last notified
        // event.
        p.load(new StringReader(Files.readString(new File(d.app.getFilesDir(), "alarm.txt").toPath())));
        return p.getProperty("AlCode");
    }

    @Test
    public void aNewNearbyQuakeIsNotifiedAndOpensMain() throws Exception {
        Device d = run("", item("2.1", "NORTHERN ITALY", "http://emsc/1", 44.5, 11.3, HOUR));
        Notification n = shadowOf(nm(d)).getNotification(1);
        assertEquals("Mag 2.1 NORTHERN ITALY", n.extras.getString(Notification.EXTRA_TITLE));
        // The text is the event's UTC time and its distance from 44.4,11.2 rounded to whole km: 14
        // km to 44.5,11.3.
        assertEquals(time(HOUR, "UTC", "yyyy-MM-dd HH:mm:ss 'UTC'") + " (dist. 14 km)", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(main.class.getName(), open.getComponent().getClassName());
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        assertEquals("http://emsc/1", alCode(d));
    }

    @Test
    public void theSameEventIsNotNotifiedTwice() throws Exception {
        String e = item("2.1", "NORTHERN ITALY", "http://emsc/1", 44.5, 11.3, HOUR);
        Device d = run("", e);
        // Cleared so the next alarm's notifications can be counted from zero.
        nm(d).cancelAll();
        assertTrue(d.fireAlarm(alarmservice.class));
        assertEquals("same process", 0, shadowOf(nm(d)).size());
        // A new Device resets the modules' statics as a new process would, while the files of the
        // first run stay in place, so only alarm.txt can stop the repeat.
        d = run("", e);
        assertEquals("new process, alarm.txt read", 0, shadowOf(nm(d)).size());
    }

    @Test
    public void weakFarAndOldEventsAreNotNotified() throws Exception {
        // WdMagMin=2 rules out WEAK (1.5), and WdMax=50 rules out FAR, whose expected distance
        // from 44.4,11.2 is about 100 km; OLD is 13 hours old.
        Device d = run("WdMagMin=2\nWdMax=50\n",
                item("1.5", "WEAK", "http://emsc/weak", 44.5, 11.3, HOUR),
                item("4.0", "FAR", "http://emsc/far", 45.3, 11.2, HOUR),
                item("3.0", "OLD", "http://emsc/old", 44.5, 11.3, 13 * HOUR));
        // OLD is picked as the alarm link even though it is not notified, and AlCode is then
        // stored empty.
        assertEquals("the first strong near event is chosen", "http://emsc/old", alarmservice._alarmlink);
        assertEquals(0, shadowOf(nm(d)).size());
        assertEquals("", alCode(d));
    }

    // The app never sets DateTime's zone from the phone's and the stub keeps the zone of its class loading: set it,
    // to a zone half an hour off whole hours.
    @Test
    public void distanceInMilesAndTimeInLocalTime() throws Exception {
        double saved = DateTime.getTimeZoneOffset();
        // An offset of 5.5 hours; the saved offset is put back in finally.
        DateTime.SetTimeZone(5.5);
        try {
            Device d = run("WdUnit=mi\nWdLocal=true\n", item("4.0", "VERONA", "http://emsc/2", 45.3, 11.2, HOUR));
            // 45.3,11.2 is 62 miles from 44.4,11.2, and the time is shown at GMT+05:30 with no
            // zone suffix.
            assertEquals(time(HOUR, "GMT+05:30", "yyyy-MM-dd HH:mm:ss") + " (dist. 62 mi)",
                    shadowOf(nm(d)).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
            assertEquals("the zone is put back whole", 5.5, DateTime.getTimeZoneOffset(), 0);
            // GeoNet gives its time in NZ daylight time (GMT+13:00), and the notification shows it
            // converted to the set +5:30.
            d = run("WdSource=GEONET\nWdLocal=true\n", "<item><title>Magnitude 4.5, Friday, "
                    + time(HOUR, "GMT+13:00", "MMM d yyyy 'at' h:mm:ss a") + " (NZDT), 10 km north of Gisborne</title>"
                    + "<link>http://geonet/1</link><geo:lat>44.5</geo:lat><geo:long>11.3</geo:long></item>");
            assertEquals("GeoNet's NZ time", time(HOUR, "GMT+05:30", "yyyy-MM-dd HH:mm:ss") + " (dist. 14 km)",
                    shadowOf(nm(d)).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        } finally {
            DateTime.SetTimeZone(saved);
        }
    }
}
