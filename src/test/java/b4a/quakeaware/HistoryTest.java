/*
 * Checks what history stores in HISTORY after a download, by reading the qa.jet copy in the app's
 * default external files dir. The first test stores one EMSC item from the first launch. The
 * second launches on EMSC and then, for each other source, rewrites WdSource and fires the
 * scheduler alarm, so that one row per format shows how titles, ids, times, magnitudes, places and
 * info texts are derived. The third serves a revised EMSC item under the same link and expects its
 * row to be replaced rather than added. Each test's server is stopped after it.
 */
package b4a.quakeaware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import feedserver.FeedServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * The channel is left open; each caller appends its items and the closing tags.
     */
    static final String RSS = "<rss version=\"2.0\" xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\""
            + " xmlns:emsc=\"https://www.emsc-csem.org\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
            + "<title>Feed</title><link>http://feed</link>";
    static final String ATOM = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:georss=\"http://www.georss.org/georss\""
            + " xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\"><title>Feed</title><id>feed</id>";
    /**
     * The item link, which the EMSC row stores as its ID.
     */
    static final String EMSC_LINK = "http://www.emsc-csem.org/Earthquake/earthquake.php?id=1";
    FeedServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Builds a whole EMSC document with one item; the longitude is always 11.30.
     */
    static String emsc(String title, String mag, String time, String lat, String info) {
        return RSS + "<item><title>" + title + "</title><link>" + EMSC_LINK + "</link><geo:lat>" + lat
                + "</geo:lat><geo:long>11.30</geo:long><emsc:magnitude>" + mag + "</emsc:magnitude><emsc:time>" + time
                + "</emsc:time><description>" + info + "</description></item></channel></rss>";
    }

    /**
     * A GeoNet item at a fixed place; its content text is "Quake " plus its link, which becomes
     * the row's Info.
     */
    static String geonet(String link, String title) {
        return "<item><title>" + title + "</title><link>" + link + "</link><geo:lat>-41.30</geo:lat>"
                + "<geo:long>174.80</geo:long><content:encoded>Quake " + link + "</content:encoded></item>";
    }

    // The rows of HISTORY in the qa.jet that history copied to the default external dir, as Source|ID|...|Info.
    List<String> rows(Device device) {
        File jet = new File(device.app.getExternalFilesDir(null), "qa.jet");
        // The copy must exist before it is opened read-only.
        assertTrue(jet.isFile());
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(jet.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT Source,ID,Title,DateTime,Mag,Lat,Lon,Info FROM HISTORY ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < 8; i++) row.append('|').append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void theDownloadedFeedIsStoredInQaJet() throws Exception {
        server = Feeds.serve("www.emsc-csem.org",
                emsc("ML 2.1  NORTHERN ITALY", "ML 2.1", "2026-12-10 18:41:30 UTC", "44.50", "Near Bologna"));
        Device device = new Device();
        device.setSettings("WdSource=EMSC\n");
        device.launch();
        // The "ML 2.1  " prefix is removed from the title, and the magnitude comes from "ML 2.1"
        // as 2.1.
        assertEquals(List.of("EMSC|" + EMSC_LINK + "|NORTHERN ITALY|2026-12-10 18:41:30 UTC|2.1|44.50|11.30|Near Bologna"),
                rows(device));
    }

    @Test
    public void eachFormatGivesItsFields() throws Exception {
        server = Feeds.serve(
                "www.emsc-csem.org", emsc("mb 4.7  CRETE, GREECE", "mb 4.7", "2026-12-10 01:02:03 UTC", "35.10",
                        "<![CDATA[<p style=\"font-size:11px;\">a</p><p style=\"font-size:11px;\">b</p>]]>"),
                "earthquake.usgs.gov", ATOM + "<entry><title>M 2.5 - 10 km SSW of Idyllwild, CA</title>"
                        + "<id>urn:earthquake-usgs-gov:ci:12345678</id><georss:point>33.65 -116.75</georss:point>"
                        + "<summary>Time 2026-12-10 18:41:30 UTC; depth 10 km</summary></entry></feed>",
                "webservices.rm.ingv.it", ATOM + "<entry><title>2026/12/10 18:41:30.120Z (ML) 2.1 - 5 km W Bologna (BO)</title>"
                        + "<id>smi:webservices.ingv.it/fdsnws/event/1/query?eventId=12345678</id><geo:lat>44.49</geo:lat>"
                        + "<geo:long>11.27</geo:long><summary>Depth 8 km</summary></entry></feed>",
                "www.geonet.org.nz", RSS
                        + geonet("http://geonet.org.nz/q/1", "Magnitude 3.2, Saturday, Sep 5 2026 at 3:04:05 pm (NZST), 20 km east of Wellington")
                        + geonet("http://geonet.org.nz/q/2", "Magnitude 4.5, Sunday, Dec 20 2026 at 11:30:00 am (NZDT), 10 km north of Gisborne")
                        + "</channel></rss>",
                "www.ign.es", RSS + "<item><title>-Info.terremoto: 10/12/2026 18:41:30</title><link>http://www.ign.es/e/1</link>"
                        + "<geo:lat>37.10</geo:lat><geo:long>-3.95</geo:long><description>Se ha producido un terremoto de magnitud 2.3"
                        + " en ALHAMA DE GRANADA.GR en la fecha 10/12/2026</description></item></channel></rss>");
        Device device = new Device();
        // The launch downloads EMSC; each loop pass then changes WdSource and fires the scheduler
        // alarm, which must read the setting again to fetch the new source.
        device.setSettings("WdSource=EMSC\n");
        device.launch();
        for (String source : new String[] {"USGS", "INGV", "GEONET", "IGN"}) {
            device.setSettings("WdSource=" + source + "\n");
            assertTrue(device.fireAlarm(scheduler.class));
        }
        // The EMSC info keeps its HTML, but its last paragraph is sized 14px. The USGS urn id
        // "ci:12345678" becomes an event page link "ci12345678", and the INGV eventId becomes a
        // cnt.rm.ingv.it link. GeoNet times are moved to UTC: 3:04:05 pm NZST (+12) gives
        // 03:04:05, and 11:30 am NZDT (+13) on Dec 20 gives 22:30 on Dec 19. For IGN, the date
        // 10/12/2026 is reordered to 2026-12-10, and the place is cut from the description with a
        // trailing space.
        assertEquals(List.of(
                "EMSC|" + EMSC_LINK + "|CRETE, GREECE|2026-12-10 01:02:03 UTC|4.7|35.10|11.30|"
                        + "<p style=\"font-size:11px;\">a</p><p style=\"font-size:14px;\">b</p>",
                "USGS|http://earthquake.usgs.gov/earthquakes/eventpage/ci12345678|10 km SSW of Idyllwild, CA|2026-12-10 18:41:30 UTC"
                        + "|2.5|33.65|-116.75|Time 2026-12-10 18:41:30 UTC; depth 10 km",
                "INGV|http://cnt.rm.ingv.it/event/12345678|5 km W Bologna (BO)|2026-12-10 18:41:30.120Z|2.1|44.49|11.27|Depth 8 km",
                "GEONET|http://geonet.org.nz/q/1|20 km east of Wellington|2026-09-05 03:04:05 UTC|3.2|-41.30|174.80|Quake http://geonet.org.nz/q/1",
                "GEONET|http://geonet.org.nz/q/2|10 km north of Gisborne|2026-12-19 22:30:00 UTC|4.5|-41.30|174.80|Quake http://geonet.org.nz/q/2",
                "IGN|http://www.ign.es/e/1|ALHAMA DE GRANADA.GR |2026-12-10 18:41:30 UTC|2.3|37.10|-3.95|ALHAMA DE GRANADA.GR "),
                rows(device));
    }

    @Test
    public void aStoredEventIsUpdated() throws Exception {
        server = Feeds.serve("www.emsc-csem.org",
                emsc("ML 2.1  NORTHERN ITALY", "ML 2.1", "2026-12-10 18:41:30 UTC", "44.50", "first"));
        Device device = new Device();
        device.setSettings("WdSource=EMSC\n");
        device.launch();
        // The same link is served again with new fields, and the next download must overwrite the
        // stored row.
        server.stop();
        server = Feeds.serve("www.emsc-csem.org",
                emsc("ML 2.6  EMILIA-ROMAGNA, ITALY", "ML 2.6", "2026-12-10 18:41:31 UTC", "44.52", "revised"));
        assertTrue(device.fireAlarm(scheduler.class));
        assertEquals(List.of("EMSC|" + EMSC_LINK + "|EMILIA-ROMAGNA, ITALY|2026-12-10 18:41:31 UTC|2.6|44.52|11.30|revised"),
                rows(device));
    }
}
