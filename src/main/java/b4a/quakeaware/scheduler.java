/*
 * Runs a background service that periodically downloads an earthquake feed for the chosen source
 * and keeps the device's last known location. The Android lifecycle methods set up one
 * process-wide BA object and forward create, start and destroy to the underscore-named handlers,
 * which the runtime looks up by name in htSubs. On each start the service reloads settings from
 * state.txt and the stored location from service.txt, asks for a location fix, schedules its next
 * run and starts an HTTP download whose result arrives in _jobdone. All settings and status live
 * in static fields shared by these handlers, so the maps, job and location manager created in
 * _process_globals must exist before they run.
 */
package b4a.quakeaware;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.samples.httputils2.httpjob;
import anywheresoftware.b4a.samples.httputils2.httputils2service;

import com.rootsoft.locationmanager.LocationManager1;

import java.lang.reflect.Method;

public class scheduler extends Service {

    // ========== STATIC FIELDS ==========
    public static BA processBA;
    /**
     * Feed source key read from state.txt; buildFeedUrl matches it against a fixed list, and
     * _jobdone uses it as the file name, e.g. "EMSC" gives EMSC.xml.
     */
    public static String sourceCode = "";
    public static String minMagnitude = "";
    /**
     * Minutes between runs, kept as text and parsed with Double.parseDouble then truncated, so
     * "30" means 30 minutes and "7.5" means 7.
     */
    public static String refreshInterval = "";
    public static boolean alertEnabled = false;
    public static String latitude = "";
    public static String longitude = "";
    public static Map serviceMap = null;
    public static Map stateMap = null;
    public static httpjob feedJob = null;
    /**
     * Download state: 0 while pending, 1 after a successful download, -1 after a failed one;
     * _location_providerdisabled shows its toast only while it is 0.
     */
    public static int jobStatus = 0;
    public static LocationManager1 locationManager = null; // Location manager

    // ========== INSTANCE FIELDS ==========
    static scheduler mostCurrent;
    public Common common = null;
    public httputils2service httpUtilsService = null;
    public main mainModule = null;
    public widgetservice widgetModule = null;
    public gplay gplayModule = null;
    public history historyModule = null;
    public alarmservice alarmModule = null;
    private ServiceHelper serviceHelper;

    /**
     * Returns the class that is passed as the event target, so the HTTP job raises its JobDone
     * event in this module.
     */
    public static Class<?> getObject() {
        return scheduler.class;
    }

    @Override
    public void onCreate() {
        mostCurrent = this;
        // The shared BA is built only once per process; later service instances reuse it and only
        // attach themselves through processBA.service.
        if (processBA == null) {
            processBA = new BA(this, null, null, "b4a.quakeaware", "b4a.quakeaware.scheduler");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Process globals are initialized through main by reflection; any failure is
                // rethrown unchecked, so the service cannot run with half-initialized statics.
                Class<?> cl = Class.forName(BA.applicationContext.getPackageName() + ".main");
                cl.getMethod("initializeProcessGlobals").invoke(null, new Object[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        serviceHelper = new ServiceHelper(this);
        processBA.service = this;

        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "b4a.quakeaware.scheduler", processBA, serviceHelper, Common.Density);
        }
        // When the starter helper reports it is not ready, service_create is not raised here but
        // from the runnable queued in onStartCommand.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("** Service (scheduler) Create **");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The legacy start callback forwards to onStartCommand with flags and startId both 0.
        onStartCommand(intent, 0, 0);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (ServiceHelper.StarterHelper.onStartCommand(processBA)) {
            handleStart(intent);
        } else {
            // Defers both service_create and the start handling until the starter helper runs this
            // runnable, keeping create before start.
            ServiceHelper.StarterHelper.waitForLayout = new Runnable() {
                @Override
                public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (scheduler) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                }
            };
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
        // START_NOT_STICKY tells Android not to recreate the service with a null intent after it
        // is killed; the next run comes from the scheduled StartServiceAt.
        return android.app.Service.START_NOT_STICKY;
    }

    private void handleStart(Intent intent) {
        BA.LogInfo("** Service (scheduler) Start **");
        Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            // The intent is wrapped only when the service_start handler declares a parameter; with
            // a null intent the wrapper is passed uninitialized.
            if (startEvent.getParameterTypes().length > 0) {
                IntentWrapper iw = new IntentWrapper();
                if (intent != null) {
                    // Intents delivered through scheduler_BR carry the original broadcast as this
                    // extra, so the handler sees that broadcast rather than the wrapper intent.
                    if (intent.hasExtra("b4a_internal_intent")) {
                        iw.setObject((android.content.Intent) intent.getParcelableExtra("b4a_internal_intent"));
                    } else {
                        iw.setObject(intent);
                    }
                }
                processBA.raiseEvent(null, "service_start", iw);
            } else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        BA.LogInfo("** Service (scheduler) Destroy **");
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
        mostCurrent = null;
        processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

    /**
     * Turns any broadcast into a service start, packing the received intent as the
     * b4a_internal_intent extra that handleStart unpacks.
     */
    public static class scheduler_BR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.content.Intent in = new android.content.Intent(context, scheduler.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            context.startService(in);
        }
    }

    // ========== SERVICE INITIALIZATION ==========
    public static String _service_create() throws Exception {
        loadSettings();
        jobStatus = 0;

        // Loads the stored coordinates before location tracking starts, so latitude and longitude
        // hold the saved values or "0" until a fix arrives.
        loadServiceState();
        // Initialize location manager
        try {
            // The "Location" event prefix routes callbacks to the _location_locationchanged and
            // _location_providerdisabled handlers below; if initialization throws, the user is
            // only asked to enable location.
            locationManager.Initialize(processBA, "Location");
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.ToastMessageShow("Enable GeoLocation!", false);
        }

        return "";
    }

    // ========== SERVICE START ==========
    public static String _service_start(IntentWrapper startingIntent) throws Exception {
        long intervalMinutes = (long) Double.parseDouble(refreshInterval);

        // Reload settings (in case they changed)
        loadSettings();

        // Reload stored location
        loadServiceState();

        // Reset job status
        jobStatus = 0;

        // Request location
        try {
            // If the mobile-network request throws, the exception is recorded and a GPS request is
            // made instead.
            locationManager.requestMobileLocation();
        } catch (Exception e) {
            processBA.setLastException(e);
            locationManager.requestGPSLocation();
        }
        // Schedule next streaming
        Common.StartServiceAt(processBA, "", intervalMinutes * 60000L + DateTime.getNow(), true);
        // Download feed immediately
        downloadQuakeFeed();
        // Start alarm if enabled
        if (alertEnabled){
            // The alarm service is started one minute (60000 ms) later, only when alerts are
            // enabled in settings.
            Common.StartServiceAt(processBA, "AlarmService", DateTime.getNow() + 60000L, true);
        }
        return "";
    }

    public static String _service_destroy() throws Exception {

        return "";
    }

    // ========== DOWNLOAD QUAKE FEED ==========
    public static String downloadQuakeFeed() throws Exception {
        // A new job is created on every run; the name "Job1" and this module as target mean
        // completion comes back through _jobdone.
        feedJob = new httpjob();
        feedJob._initialize(processBA, "Job1", scheduler.getObject());
        String feedUrl = buildFeedUrl();
        feedJob._download(feedUrl);

        return "";
    }

    // ========== HTTP JOB DONE HANDLER ==========
    public static String _jobdone(httpjob _feedjob) throws Exception {
        if (_feedjob._success) {
            String xmlData = _feedjob._getstring();

            // The raw feed text is stored in the default external folder under the source key,
            // overwriting the previous download for that source.
            File.WriteString(File.getDirDefaultExternal(), sourceCode + ".xml", xmlData);
            jobStatus = 1; // Success
            // The history service is started only after a successful write, so it reads a feed
            // file that matches this run.
            Common.StartService(processBA, history.getObject());
        } else {
            jobStatus = -1; // Error
        }
        // The job is released on both outcomes to free its resources.
        _feedjob._release();

        return "";
    }

    // Replaces all occurrences of a character in a string
    public static String replaceAllOccurrences(String input_string, String old_char, String new_char) throws Exception {
        String result;
        int idx = 0;
        result = input_string;
        // Each pass replaces the first remaining match and the loop ends when indexOf returns -1;
        // for example "a.b.c" with "." and "_" becomes "a_b", then "a_b_c".
        while (idx > -1) {
            idx = input_string.indexOf(old_char);
            if (idx > -1) {
                result = input_string.substring(0, idx) + new_char + input_string.substring(idx + 1);
                input_string = result;
            }
        }
        return result;
    }

    // ========== CHANGE LOCATION ==========
    public static String _location_locationchanged(double Longitude, double Latitude, double Altitude, float Accuracy, float Bearing, String Provider, float Speed, long Time) throws Exception {

        // Update location
        latitude  = BA.NumberToString(Latitude);
        longitude = BA.NumberToString(Longitude);

        // Mobile updates stop after the first fix, so each service start records one location.
        locationManager.stopMobileListening(); // Stop listening for mobile location updates
        // Persisting right away keeps service.txt in step with the fields, which loadServiceState
        // reloads on the next start.
        saveServiceState();

        return "";
    }
    
    // ========== LOCATION EVENTS ==========
    public static String _location_providerdisabled(String Provider) throws Exception {
        if (jobStatus == 0) {
            Common.ToastMessageShow("Enable GeoLocation!", false);
        }

        return "";
    }

    /**
     * Resets all shared statics and creates the maps, HTTP job and location manager that the other
     * handlers use.
     */
    public static String _process_globals() throws Exception {
        sourceCode = "";
        minMagnitude = "";
        refreshInterval = "";
        alertEnabled = false;
        latitude = "";
        longitude = "";
        serviceMap = new Map();
        stateMap = new Map();
        feedJob = new httpjob();
        jobStatus = 0;
        locationManager = new LocationManager1();
        return "";
    }

    public static String buildIngvQueryUrl() throws Exception {
        String url = "";

        // switchObjectToInt gives the index of the matching key, so "INGV" is 6; only that case
        // builds a query here.
        switch (BA.switchObjectToInt(sourceCode, "EMSC", "EMSC_EU", "EMSC_NA", "EMSC_SA", "EMSC_FE", "USGS", "INGV", "GEONET")) {
            case 6: // INGV (webservices.rm.ingv.it)
                // Calculate dates
                String endDateStr = DateTime.Date(DateTime.getNow());
                String startDateStr = DateTime.Date(DateTime.Add(DateTime.getNow(), 0, 0, -100));

                String endDate = formatDateIso(endDateStr);
                String startDate = formatDateIso(startDateStr);

                // Build query for Italy region
                url = "http://webservices.rm.ingv.it/fdsnws/event/1/query"
                        + "?starttime=" + startDate + "+00%3A00%3A00"
                        + "&endtime=" + endDate + "+23%3A59%3A59"
                        + "&minmag=" + minMagnitude
                        + "&maxmag=10"
                        + "&minlat=35&maxlat=48&minlon=6&maxlon=19"
                        + "&minversion=100"
                        + "&format=atom"
                        + "&limit=50";
                break;
        }

        return "";
    }

    // ========== HELPER ROUTINES ==========
    public static String formatDateIso(String originalDate) throws Exception {
        // The date format is global runtime state, so the current pattern is saved and restored
        // after formatting; without the restore, other date output would change to yyyy-MM-dd.
        String currentFormat = DateTime.getDateFormat();
        // The input must match the current date format, as produced by DateTime.Date in
        // buildFeedUrl, or DateParse throws.
        long dateValue = DateTime.DateParse(originalDate);
        DateTime.setDateFormat("yyyy-MM-dd");
        String isoDate = DateTime.Date(dateValue);
        DateTime.setDateFormat(currentFormat);
        return isoDate;
    }

    // ========== CONFIGURATION ==========
    public static String loadSettings() throws Exception {
        if (File.Exists(File.getDirInternal(), "state.txt")) {
            // Load existing state
            stateMap = File.ReadMap(File.getDirInternal(), "state.txt");
            // Missing keys fall back to the same defaults as the branch without a file: EMSC,
            // magnitude 2, 30 minutes, alerts off.
            sourceCode = BA.ObjectToString(stateMap.GetDefault("WdSource", "EMSC"));
            minMagnitude = BA.ObjectToString(stateMap.GetDefault("WdMagMin", "2"));
            refreshInterval = BA.ObjectToString(stateMap.GetDefault("WdStream", "30"));
            alertEnabled = BA.ObjectToBoolean(stateMap.GetDefault("WdAlert", false));
        } else {
            // Default settings
            sourceCode = "EMSC";
            minMagnitude = "2";
            refreshInterval = "30";
            alertEnabled = false;
        }

        return "";
    }

    public static String loadServiceState() throws Exception {
        if (File.Exists(File.getDirInternal(), "service.txt")) {
            // Coordinates are stored as strings; a missing key reads as "0".
            serviceMap = File.ReadMap(File.getDirInternal(), "service.txt");
            latitude = BA.ObjectToString(serviceMap.GetDefault("WdLat", "0"));
            longitude = BA.ObjectToString(serviceMap.GetDefault("WdLon", "0"));
        } else {
            // With no saved file, the map is reset, the coordinates default to "0" and the file is
            // created, so later starts take the first branch.
            serviceMap.Initialize();
            latitude = "0";
            longitude = "0";
            saveServiceState();
        }

        return "";
    }

    public static String saveServiceState() throws Exception {
        // Overwrites both keys and rewrites the whole file each time.
        serviceMap.Put("WdLat", latitude);
        serviceMap.Put("WdLon", longitude);
        File.WriteMap(File.getDirInternal(), "service.txt", serviceMap);
        return "";
    }

    public static String buildFeedUrl() throws Exception {
        String url = "";

        // Indexes follow this list order: EMSC variants are 0 to 4, USGS 5, INGV 6, GEONET 7, IGN
        // 8; an unknown key gives -1, matches no case and returns an empty string.
        switch (BA.switchObjectToInt(sourceCode, "EMSC", "EMSC_EU", "EMSC_NA", "EMSC_SA", "EMSC_FE", "USGS", "INGV", "GEONET", "IGN")) {
            case 5: // USGS
                url = "http://earthquake.usgs.gov/earthquakes/feed/v1.0/summary/1.0_day.atom";
                break;
            case 6: // INGV (webservices.rm.ingv.it)
                // Calculate dates
                String endDateStr = DateTime.Date(DateTime.getNow());
                // The window starts 100 days before now; the query below covers it from 00:00:00
                // on the start day to 23:59:59 today, with the colons URL-encoded as %3A.
                String startDateStr = DateTime.Date(DateTime.Add(DateTime.getNow(), 0, 0, -100));

                String endDate = formatDateIso(endDateStr);
                String startDate = formatDateIso(startDateStr);

                // Build query for Italy region
                url = "http://webservices.rm.ingv.it/fdsnws/event/1/query"
                        + "?starttime=" + startDate + "+00%3A00%3A00"
                        + "&endtime=" + endDate + "+23%3A59%3A59"
                        + "&minmag=" + minMagnitude
                        + "&maxmag=10"
                        + "&minlat=35&maxlat=48&minlon=6&maxlon=19"
                        + "&minversion=100"
                        + "&format=atom"
                        + "&limit=50";
                break;
            case 7: // GEONET
                url = "http://www.geonet.org.nz/quakes/services/all.rss";
                break;
            case 8: // IGN
                url = "http://www.ign.es/ign/RssTools/sismologia.xml";
                break;
            case 0: // EMSC
                // The EMSC variants differ only in their latitude and longitude bounds; each
                // appends minMagnitude, which the USGS, GEONET and IGN addresses do not use.
                url = "http://www.emsc-csem.org/service/rss/rss.php?filter=yes&min_mag=" + minMagnitude;
                break;
            case 1: // EMSC_EU
                url = "http://www.emsc-csem.org/service/rss/rss.php?filter=yes&min_lat=10&min_long=-30&max_long=65&min_mag=" + minMagnitude;
                break;
            case 2: // EMSC_NA
                url = "http://www.emsc-csem.org/service/rss/rss.php?filter=yes&min_lat=15&max_lat=80&min_long=-170&max_long=-40&min_mag=" + minMagnitude;
                break;
            case 3: // EMSC_SA
                url = "http://www.emsc-csem.org/service/rss/rss.php?filter=yes&min_lat=-60&max_lat=15&min_long=-100&max_long=-30&min_mag=" + minMagnitude;
                break;
            case 4: // EMSC_FE
                url = "http://www.emsc-csem.org/service/rss/rss.php?filter=yes&min_lat=-50&max_lat=80&min_long=90&max_long=180&min_mag=" + minMagnitude;
                break;
        }

        return url;
    }

}
