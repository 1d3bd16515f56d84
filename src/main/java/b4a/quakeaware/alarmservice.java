/*
 * Checks a locally stored earthquake feed and raises a phone notification when a recent quake is
 * strong and close enough. A broadcast receiver starts the service. On create it sets up the
 * notification and SAX parser and loads the saved settings and the last alarm code. On each start,
 * _requestparse parses "<source>.xml" from the default external folder. The parser raises
 * _parserw_endelement for every closed element, and that hands each one to the reader for the
 * chosen source. The readers share static fields, and the first item that passes the magnitude and
 * distance limits is kept; _service_start then compares its link with the saved alarm code before
 * notifying.
 */
package b4a.quakeaware;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.reflect.Method;

public class alarmservice extends  android.app.Service{
	/**
	 * Receiver that turns any broadcast into a start of this service, so the alarm can be driven
	 * by scheduled or system broadcasts.
	 */
	public static class alarmservice_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			android.content.Intent in = new android.content.Intent(context, alarmservice.class);
			// The received intent travels inside the service intent so handleStart can hand the
			// original one to service_start instead of the wrapper.
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			context.startService(in);
		}

	}
    /**
     * Live service instance; _parsexmlfeed, _panel1_click and _showalarmnotification read module
     * references through it, so they need the service to exist and not yet be destroyed.
     */
    static alarmservice mostCurrent;
	/**
	 * One BA per process: created on the first onCreate and reused by later service instances
	 * until the process dies.
	 */
	public static BA processBA;
    private ServiceHelper _service;

    public static Class<?> getObject() {
		return alarmservice.class;
	}

	@Override
	public void onCreate() {
        mostCurrent = this;
        // Process-wide setup runs once, because processBA survives service restarts within the
        // same process.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "b4a.quakeaware", "b4a.quakeaware.alarmservice");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
		    }
            try {
                // Initialises the app's process globals through reflection on the main class; a
                // failure here is rethrown unchecked and aborts creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Maps sub names to methods, which later lets handleStart look up "service_start" in
            // htSubs and raiseEvent find the handlers.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "b4a.quakeaware.alarmservice", processBA, _service, Common.Density);
		}
        // When the starter service has not finished yet, the create event is not raised here; the
        // runnable set in onStartCommand raises it later.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("** Service (alarmservice) Create **");
            processBA.raiseEvent(null, "service_create");
        }
        // Hooks run after the create event, or after deferring it, so a hook sees the service
        // fully registered on processBA.
        processBA.runHook("oncreate", this, null);
    }

	@Override
	public void onStart(Intent intent, int startId) {
		// Start path for older platform versions; flags and startId are passed as zero.
		onStartCommand(intent, 0, 0);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	// If the starter is ready the start is handled now; otherwise both the create event and
    	// this start are queued to run together.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA))
    		handleStart(intent);
    	else {
    		// the start is replayed once the starter service has finished
    		ServiceHelper.StarterHelper.waitForLayout = new Runnable() {
    			public void run() {
    				processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (alarmservice) Create **");
                    processBA.raiseEvent(null, "service_create");
    				handleStart(intent);
    			}
    		};
    	}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// The system does not recreate the service after killing it; only a new start command,
		// such as another broadcast, runs it again.
		return android.app.Service.START_NOT_STICKY;
    }

    /**
     * Raises service_start, with or without an intent argument depending on the declared parameter
     * count of the handler found in htSubs.
     */
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (alarmservice) Start **");
    	Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			IntentWrapper iw = new IntentWrapper();
    			// With a null intent the wrapper is passed uninitialised rather than skipped.
    			if (intent != null) {
    				// Prefers the broadcast intent nested by the receiver; a direct start passes
    				// its own intent.
    				if (intent.hasExtra("b4a_internal_intent"))
    					iw.setObject((Intent)intent.getParcelableExtra("b4a_internal_intent"));
    				else
    					iw.setObject(intent);
    			}
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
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
        BA.LogInfo("** Service (alarmservice) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        // Clears the references so static code that goes through mostCurrent can no longer reach a
        // destroyed instance.
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}
    
/**
 * Persisted map holding only AlCode, written to "alarm.txt".
 */
public static Map _alarmstate = null;
public static Map _settingsmap = null;
public static Map _locationmap = null;
public static String _latitude = "";
public static String _longitude = "";
public static String _source = "";
/**
 * Thresholds stay strings as read from settings; each feed item parses them again with
 * Double.parseDouble.
 */
public static String _minmagnitude = "";
public static boolean _localonly = false;
public static String _unit = "";
public static String _maxdistance = "";
/**
 * Link of the last event that raised a notification, used to avoid notifying twice for the same
 * event.
 */
public static String _alarmcode = "";
public static String _placename = "";
public static String _magnitude = "";
public static String _distancetext = "";
public static String _alerttime = "";
public static String _alarmlink = "";
public static anywheresoftware.b4a.objects.SaxParser _parser = null;
/**
 * Per-item scratch fields, filled by the child elements of the current item or entry and read when
 * that element closes.
 */
public static String _title = "";
public static String _link = "";
public static String _eventtime = "";
public static String _magnitudetext = "";
public static String _lat = "";
public static String _lon = "";
/**
 * True while no qualifying event has been found during the current parse; the first match clears
 * it, so later items cannot overwrite the captured event.
 */
public static boolean _gbln_parse = false;
public static anywheresoftware.b4a.objects.NotificationWrapper _notification = null;
public static String _nowtext = "";
public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httpservice = null;
public b4a.quakeaware.main _main = null;
public b4a.quakeaware.widgetservice _widgetservice = null;
public b4a.quakeaware.scheduler _scheduler = null;
public b4a.quakeaware.gplay _gplay = null;
public b4a.quakeaware.history _history = null;
/**
 * Opens the main activity.
 */
public static String  _panel1_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._main.getObject()));
return "";
}
/**
 * Reader for the EMSC-style feeds; fields are taken only inside an "item", and the closing "item"
 * runs the distance and threshold check.
 */
public static String  _emsc_sourcew(String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _d) throws Exception{
anywheresoftware.b4a.gps.LocationWrapper _l1 = null;
anywheresoftware.b4a.gps.LocationWrapper _l2 = null;
double _distm = 0;
String _disttext = "";
_l1 = new anywheresoftware.b4a.gps.LocationWrapper();
_l2 = new anywheresoftware.b4a.gps.LocationWrapper();
// Parents lists the elements still open, so a child is only recorded while inside an item; titles
// elsewhere in the channel are ignored.
if (_parser.Parents.IndexOf((Object)("item"))>-1) { 
if ((_element).equals("title")) { 
_title = _d.ToString();};
if ((_element).equals("link")) { 
_link = _d.ToString();};
if ((_element).equals("time")) { 
_eventtime = _d.ToString();
// For local display the feed time is parsed with its zone and rewritten in local time; otherwise
// the raw text is kept.
if (_localonly) { 
_eventtime = _formatisodate(_d.ToString());
 }else {
_eventtime = _d.ToString();
 };
 };
if ((_element).equals("magnitude")) { 
_magnitudetext = _d.ToString();};
if ((_element).equals("lat")) { 
_lat = _d.ToString();};
if ((_element).equals("long")) { 
_lon = _d.ToString();};
 };
if ((_element).equals("item")) { 
_distm = 0;
_disttext = "";
// Default when no home latitude is set: the distance stays 1000 and the distance text stays empty.
_distm = 1000;
if ((_latitude).equals("") == false) { 
_l1.Initialize2(_latitude,_longitude);
_l2.Initialize2(_lat,_lon);
// DistanceTo gives metres; dividing by 1000 gives km before unit conversion, e.g. 16093.44 m
// becomes 16.09344 km, which _convertdistance turns into 10 with unit "mi".
_distm = _l1.DistanceTo(_l2.getObject())/(double)1000;
_distm = _convertdistance(_distm,_unit);
// Whole-number distance with no grouping, e.g. 10.4 gives "dist. 10 mi".
_disttext = "dist. "+anywheresoftware.b4a.keywords.Common.NumberFormat2(_distm,(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)+" "+_unit;
 };
// The magnitude text carries a three-character prefix that is dropped before comparing; all three
// tests must pass, and the parse flag limits capture to the first match in feed order.
if (Double.parseDouble(_magnitudetext.substring((int) (3)))>=Double.parseDouble(_minmagnitude) && _distm<=Double.parseDouble(_maxdistance) && _gbln_parse) { 
_alerttime = _eventtime;
// The place name is the title minus its first seven characters.
_placename = _title.substring((int) (7)).trim();
_magnitude = _magnitudetext.substring((int) (3));
_distancetext = _disttext;
_alarmlink = _link;
_gbln_parse = anywheresoftware.b4a.keywords.Common.False;
 };
 };
return "";
}
/**
 * Reader for the GeoNet feed, whose title line carries place, time, zone and magnitude together.
 */
public static String  _geonet_sourcew(String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _d) throws Exception{
anywheresoftware.b4a.gps.LocationWrapper _l1 = null;
anywheresoftware.b4a.gps.LocationWrapper _l2 = null;
double _distm = 0;
String _disttext = "";
String _t = "";
int _dl = 0;
int _i = 0;
int _i2 = 0;
_l1 = new anywheresoftware.b4a.gps.LocationWrapper();
_l2 = new anywheresoftware.b4a.gps.LocationWrapper();
if (_parser.Parents.IndexOf((Object)("item"))>-1) { 
if ((_element).equals("title")) { 
_t = _d.ToString();
_dl = 0;
// Fallback title used only when the text has no comma.
_title = _t.substring((int) (49)).trim();
// the place name follows the last comma of the title
_dl = _t.lastIndexOf(",");
if (_dl>-1) { 
_title = _t.substring(_dl+1).trim();};
// hours the feed's local time is ahead of UTC
if (_t.indexOf("NZDT")>-1) { 
_dl = (int) (13);
 }else {
_dl = (int) (12);
 };
// The 11 characters before " at" and the 13 after it form the month-name date; the local path
// converts to device time, the other path to UTC with a " UTC" suffix.
if (_localonly) { 
_i = _t.indexOf(" at");
_eventtime = _parsemonthdate(_t.substring(_i-11,_i).trim()+" "+_t.substring(_i+3,_i+16).trim(),anywheresoftware.b4a.keywords.Common.False,_dl);
 }else {
_i = _t.indexOf(" at");
_eventtime = _parsemonthdate(_t.substring(_i-11,_i).trim()+" "+_t.substring(_i+3,_i+16).trim(),anywheresoftware.b4a.keywords.Common.True,_dl)+" UTC";
 };
// The magnitude is the three characters just before the first ", " in the title.
_i2 = _t.indexOf(", ");
_magnitudetext = _t.substring(_i2-3,_i2);
 }else if((_element).equals("link")) { 
_link = _d.ToString();
 }else if((_element).equals("lat")) { 
_lat = _d.ToString();
 }else if((_element).equals("long")) { 
_lon = _d.ToString();
 };
 };
if ((_element).equals("item")) { 
_distm = 0;
_disttext = "";
_distm = 1000;
if ((_latitude).equals("") == false) { 
_l1.Initialize2(_latitude,_longitude);
_l2.Initialize2(_lat,_lon);
_distm = _l1.DistanceTo(_l2.getObject())/(double)1000;
_distm = _convertdistance(_distm,_unit);
_disttext = "dist. "+anywheresoftware.b4a.keywords.Common.NumberFormat2(_distm,(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)+" "+_unit;
 };
// Each reader parses the magnitude here; text that is not a number throws, and the exception ends
// the whole parse in _parsexmlfeed.
double _m = Double.parseDouble(_magnitudetext);
// One decimal place with at least one integer digit and no grouping, e.g. 4 becomes "4.0".
_magnitudetext = anywheresoftware.b4a.keywords.Common.NumberFormat2(_m,(int) (1),(int) (1),(int) (1),anywheresoftware.b4a.keywords.Common.False);
if (_m>=Double.parseDouble(_minmagnitude) && _distm<=Double.parseDouble(_maxdistance) && _gbln_parse) { 
_alerttime = _eventtime;
_placename = _title;
_magnitude = _magnitudetext;
_distancetext = _disttext;
_alarmlink = _link;
_gbln_parse = anywheresoftware.b4a.keywords.Common.False;
 };
 };
return "";
}
// Whole hours from s1 to s2; 11 when either date cannot be parsed.
public static long  _hoursbetween(String _s1,String _s2) throws Exception{
String _oldformat = "";
double _d1 = 0;
double _d2 = 0;
long _res = 0L;
_oldformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
_d1 = 0;
_d2 = 0;
// Failure value of 11 is below the 12-hour limit in _service_start, so an unparsable time does not
// block a notification by age.
_res = (long) (11);
try { 
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
_d1 = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_s1);
_d2 = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_s2);
// Millisecond difference divided by one hour, truncated toward zero, e.g. 150 minutes gives 2.
_res = (long) ((_d2-_d1)/(double)(60*60*1000));
 } 
       catch (Exception e) {
			processBA.setLastException(e);
			_res = (long) (11); };
// The DateTime format is shared process-wide, so every helper here restores the previous one
// before returning.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_oldformat);
return _res;
}
/**
 * Current time as "yyyy-MM-dd HH:mm:ss", in UTC when islocal is false, for comparison with the
 * captured event time.
 */
public static String  _currenttimestamp(boolean _islocal) throws Exception{
String _s = "";
double _tzh = 0;
long _tnow = 0L;
String _oldformat = "";
_s = "";
_tzh = 0;
_tnow = 0L;
_oldformat = "";
_tzh = anywheresoftware.b4a.keywords.Common.DateTime.getTimeZoneOffset();
_oldformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
if (anywheresoftware.b4a.keywords.Common.Not(_islocal)) { 
// Switches the shared DateTime zone to UTC only for the formatting below; the saved offset is
// restored afterwards.
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone((int) (0));};
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
_tnow = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_s = anywheresoftware.b4a.keywords.Common.DateTime.Date(_tnow);
anywheresoftware.b4a.keywords.Common.DateTime.SetTimeZone(_tzh);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_oldformat);
return _s;
}
/**
 * Device offset from UTC in whole hours.
 */
public static int  _timezoneoffsethours() throws Exception{
String _oldformat = "";
long _tnow = 0L;
String _s1 = "";
int _tzh = 0;
_oldformat = "";
_tnow = 0L;
_s1 = "";
_tzh = 0;
_oldformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MM/dd/yyyy HH:mm:ss");
_tnow = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_s1 = anywheresoftware.b4a.keywords.Common.DateTime.Date(_tnow);
// the local wall-clock time read back as UTC gives the zone offset
_s1 = _s1+" UTC";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MM/dd/yyyy HH:mm:ss z");
// Example at UTC+2: the local text read as UTC is two hours after now, so the difference is -2 h,
// rounded and negated to 2.
_tzh = (int) (-anywheresoftware.b4a.keywords.Common.Round((_tnow-anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_s1))/(double)(1000*60*60)));
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_oldformat);
return _tzh;
}
/**
 * Reader for the IGN feed; the description, when present, replaces the magnitude read from the
 * title and supplies the place name.
 */
public static String  _ign_sourcew(String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _d) throws Exception{
anywheresoftware.b4a.gps.LocationWrapper _l1 = null;
anywheresoftware.b4a.gps.LocationWrapper _l2 = null;
double _distm = 0;
String _disttext = "";
String _t = "";
int _i = 0;
int _i2 = 0;
_l1 = new anywheresoftware.b4a.gps.LocationWrapper();
_l2 = new anywheresoftware.b4a.gps.LocationWrapper();
if (_parser.Parents.IndexOf((Object)("item"))>-1) { 
if ((_element).equals("title")) { 
_t = _d.ToString();
// The time is the title text after its first space, read as day/month/year.
_i = _t.indexOf(" ");
if (_localonly) { 
_eventtime = _formatdmyzonedate(_t.substring(_i+1).trim()+" GMT");
 }else {
_eventtime = _formatdmydate(_t.substring(_i+1).trim())+" UTC";
 };
// The magnitude is the three characters following the first "d " in the text.
_i2 = _t.indexOf("d ");
_magnitudetext = _t.substring(_i2+2,_i2+5);
 }else if((_element).equals("link")) { 
_link = _d.ToString();
 }else if((_element).equals("lat")) { 
_lat = _d.ToString();
 }else if((_element).equals("long")) { 
_lon = _d.ToString();
 }else if((_element).equals("description")) { 
_t = _d.ToString();
_i2 = _t.indexOf("d ");
_magnitudetext = _t.substring(_i2+2,_i2+5);
_i2 = _t.indexOf("en ");
// The place name runs from just after the first "en " to the next "en "; without a second one,
// substring throws.
_title = _t.substring(_i2+3,_t.indexOf("en ",_i2+3));
 };
 };
if ((_element).equals("item")) { 
_distm = 0;
_disttext = "";
_distm = 1000;
if ((_latitude).equals("") == false) { 
_l1.Initialize2(_latitude,_longitude);
_l2.Initialize2(_lat,_lon);
_distm = _l1.DistanceTo(_l2.getObject())/(double)1000;
_distm = _convertdistance(_distm,_unit);
_disttext = "dist. "+anywheresoftware.b4a.keywords.Common.NumberFormat2(_distm,(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)+" "+_unit;
 };
double _m = Double.parseDouble(_magnitudetext);
_magnitudetext = anywheresoftware.b4a.keywords.Common.NumberFormat2(_m,(int) (1),(int) (1),(int) (1),anywheresoftware.b4a.keywords.Common.False);
if (_m>=Double.parseDouble(_minmagnitude) && _distm<=Double.parseDouble(_maxdistance) && _gbln_parse) { 
_alerttime = _eventtime;
_placename = _title;
_magnitude = _magnitudetext;
_distancetext = _disttext;
_alarmlink = _link;
_gbln_parse = anywheresoftware.b4a.keywords.Common.False;
 };
 };
return "";
}
/**
 * Reader for the INGV Atom feed, keyed on "entry" elements instead of "item".
 */
public static String  _ingv_sourcew(String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _d) throws Exception{
anywheresoftware.b4a.gps.LocationWrapper _l1 = null;
anywheresoftware.b4a.gps.LocationWrapper _l2 = null;
double _distm = 0;
String _disttext = "";
String _t = "";
int _dl = 0;
int _i = 0;
_l1 = new anywheresoftware.b4a.gps.LocationWrapper();
_l2 = new anywheresoftware.b4a.gps.LocationWrapper();
// Only data inside an open entry is used, as with the item-based readers.
if (_parser.Parents.IndexOf((Object)("entry"))>-1) { 
if ((_element).equals("title")) { 
_t = _d.ToString();
_dl = 0;
_title = _t.substring((int) (49)).trim();
_dl = _t.lastIndexOf("-");
if (_dl>-1) { 
_title = _t.substring(_dl+1).trim();};
if (_localonly) { 
_eventtime = _formatisodate(_t.substring((int) (0),(int) (11))+_t.substring((int) (11),(int) (24)));
 }else {
// UTC path keeps the first 24 title characters and turns every "/" into "-" to match the
// "yyyy-MM-dd" style of the other feeds.
_eventtime = _replacealloccurrences(_t.substring((int) (0),(int) (11))+_t.substring((int) (11),(int) (24)),"/","-");
 };
_i = _t.indexOf(") ");
_magnitudetext = _t.substring(_i+2,_i+5);
// A two-digit magnitude followed by a dash would leave "-" in the three-character slice, so only
// two characters are taken then.
if (_magnitudetext.contains("-")) { 
_magnitudetext = _t.substring(_i+2,_i+4);
 };
 }else if((_element).equals("id")) { 
// The event link is built from a fixed base address plus the id text from character 53 onward.
_link = "http://cnt.rm.ingv.it/event/"+_d.ToString().substring((int) (53));
 }else if((_element).equals("lat")) { 
_lat = _d.ToString();
 }else if((_element).equals("long")) { 
_lon = _d.ToString();
 };
 };
if ((_element).equals("entry")) { 
_distm = 0;
_disttext = "";
_distm = 1000;
if ((_latitude).equals("") == false) { 
_l1.Initialize2(_latitude,_longitude);
_l2.Initialize2(_lat,_lon);
_distm = _l1.DistanceTo(_l2.getObject())/(double)1000;
_distm = _convertdistance(_distm,_unit);
_disttext = "dist. "+anywheresoftware.b4a.keywords.Common.NumberFormat2(_distm,(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)+" "+_unit;
 };
double _m = Double.parseDouble(_magnitudetext);
_magnitudetext = anywheresoftware.b4a.keywords.Common.NumberFormat2(_m,(int) (1),(int) (1),(int) (1),anywheresoftware.b4a.keywords.Common.False);
if (_m>=Double.parseDouble(_minmagnitude) && _distm<=Double.parseDouble(_maxdistance) && _gbln_parse) { 
_alerttime = _eventtime;
_placename = _title;
_magnitude = _magnitudetext;
_distancetext = _disttext;
_alarmlink = _link;
_gbln_parse = anywheresoftware.b4a.keywords.Common.False;
 };
 };
return "";
}
/**
 * Item-based INGV reader with slash dates and a direct link element; _parserw_endelement does not
 * call it.
 */
public static String  _ingv_sourcewold(String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _d) throws Exception{
anywheresoftware.b4a.gps.LocationWrapper _l1 = null;
anywheresoftware.b4a.gps.LocationWrapper _l2 = null;
double _distm = 0;
String _disttext = "";
String _t = "";
int _dl = 0;
int _i = 0;
_l1 = new anywheresoftware.b4a.gps.LocationWrapper();
_l2 = new anywheresoftware.b4a.gps.LocationWrapper();
if (_parser.Parents.IndexOf((Object)("item"))>-1) { 
if ((_element).equals("title")) { 
_t = _d.ToString();
_dl = 0;
_title = _t.substring((int) (49)).trim();
_dl = _t.lastIndexOf("-");
if (_dl>-1) { 
_title = _t.substring(_dl+1).trim();};
if (_localonly) { 
// Takes characters 0-9 and 11-23, dropping character 10, and reads the result with the slash
// pattern.
_eventtime = _formatslashdate(_t.substring((int) (0),(int) (10))+_t.substring((int) (11),(int) (24)));
 }else {
_eventtime = _replacealloccurrences(_t.substring((int) (0),(int) (10))+_t.substring((int) (11),(int) (24)),"/","-");
 };
_i = _t.indexOf(") ");
_magnitudetext = _t.substring(_i+2,_i+5);
if (_magnitudetext.contains("-")) { 
_magnitudetext = _t.substring(_i+2,_i+4);
 };
 }else if((_element).equals("link")) { 
_link = _d.ToString();
 }else if((_element).equals("lat")) { 
_lat = _d.ToString();
 }else if((_element).equals("long")) { 
_lon = _d.ToString();
 };
 };
if ((_element).equals("item")) { 
_distm = 0;
_disttext = "";
_distm = 1000;
if ((_latitude).equals("") == false) { 
_l1.Initialize2(_latitude,_longitude);
_l2.Initialize2(_lat,_lon);
_distm = _l1.DistanceTo(_l2.getObject())/(double)1000;
_distm = _convertdistance(_distm,_unit);
_disttext = "dist. "+anywheresoftware.b4a.keywords.Common.NumberFormat2(_distm,(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)+" "+_unit;
 };
double _m = Double.parseDouble(_magnitudetext);
_magnitudetext = anywheresoftware.b4a.keywords.Common.NumberFormat2(_m,(int) (1),(int) (1),(int) (1),anywheresoftware.b4a.keywords.Common.False);
if (_m>=Double.parseDouble(_minmagnitude) && _distm<=Double.parseDouble(_maxdistance) && _gbln_parse) { 
_alerttime = _eventtime;
_placename = _title;
_magnitude = _magnitudetext;
_distancetext = _disttext;
_alarmlink = _link;
_gbln_parse = anywheresoftware.b4a.keywords.Common.False;
 };
 };
return "";
}
/**
 * Reads source, thresholds, local-time flag and unit from "state.txt", falling back per key to the
 * same defaults used when the file is absent.
 */
public static String  _loadsettings() throws Exception{
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"state.txt")) { 
_settingsmap = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"state.txt");
_source = BA.ObjectToString(_settingsmap.GetDefault((Object)("WdSource"),(Object)("EMSC")));
_minmagnitude = BA.ObjectToString(_settingsmap.GetDefault((Object)("WdMagMin"),(Object)("2")));
_localonly = BA.ObjectToBoolean(_settingsmap.GetDefault((Object)("WdLocal"),(Object)(false)));
_unit = BA.ObjectToString(_settingsmap.GetDefault((Object)("WdUnit"),(Object)("km")));
_maxdistance = BA.ObjectToString(_settingsmap.GetDefault((Object)("WdMax"),(Object)("200")));
 }else {
// Defaults: EMSC feed, magnitude 2, UTC times, km and 200 as the distance limit.
_source = "EMSC";
_minmagnitude = "2";
_localonly = anywheresoftware.b4a.keywords.Common.False;
_unit = "km";
_maxdistance = "200";
 };
return "";
}
/**
 * Runs once per service creation; parser and notification must be set up here before any parse or
 * alarm.
 */
public static String  _service_create() throws Exception{
_notification.Initialize();
_notification.setIcon("icon");
_notification.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_notification.setVibrate(anywheresoftware.b4a.keywords.Common.True);
_parser.Initialize(processBA);
// Settings load before the alarm state; both are read only here, so settings changed later are
// seen on the next create.
_loadsettings();
_loadalarmstate();
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
/**
 * Parses the feed, then decides whether the captured event deserves a notification.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
long _tdiff = 0L;
_requestparse(_source);
// Timestamp in the same zone mode as the event times so the hour difference is meaningful.
_nowtext = _currenttimestamp(_localonly);
_tdiff = 0L;
_tdiff = _hoursbetween(_alerttime,_nowtext);
// notify only for a new event found by this parse and less than 12 hours old
if ((_alarmcode).equals(_alarmlink) == false && anywheresoftware.b4a.keywords.Common.Not(_gbln_parse) && _tdiff<12) { 
_showalarmnotification();
// Remembering the link before saving stops the same event from notifying on later starts.
_alarmcode = _alarmlink;
_savealarmstate();
 };
return "";
}
/**
 * Reads "yyyy-MM-dd HH:mm:ss z" text and rewrites it in the device zone without the zone part; an
 * unparsable input throws to the caller.
 */
public static String  _formatisodate(String _s) throws Exception{
String _oldformat = "";
long _t = 0L;
String _ts = "";
_oldformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
_t = 0L;
_ts = "";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss z");
_t = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_s);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
_ts = anywheresoftware.b4a.keywords.Common.DateTime.Date(_t);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_oldformat);
return _ts;
}
/**
 * Same conversion as _formatisodate for slash-separated dates.
 */
public static String  _formatslashdate(String _s) throws Exception{
String _oldformat = "";
long _t = 0L;
String _ts = "";
_oldformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
_t = 0L;
_ts = "";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy/MM/dd HH:mm:ss z");
_t = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_s);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
_ts = anywheresoftware.b4a.keywords.Common.DateTime.Date(_t);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_oldformat);
return _ts;
}
/**
 * Same conversion for day/month/year text carrying a zone.
 */
public static String  _formatdmyzonedate(String _s) throws Exception{
String _oldformat = "";
long _t = 0L;
String _ts = "";
_oldformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
_t = 0L;
_ts = "";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd/MM/yyyy HH:mm:ss z");
_t = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_s);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
_ts = anywheresoftware.b4a.keywords.Common.DateTime.Date(_t);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_oldformat);
return _ts;
}
/**
 * Reformats day/month/year text with no zone, using the device zone both ways.
 */
public static String  _formatdmydate(String _s) throws Exception{
String _oldformat = "";
long _t = 0L;
String _ts = "";
_oldformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
_t = 0L;
_ts = "";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd/MM/yyyy HH:mm:ss");
_t = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_s);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
_ts = anywheresoftware.b4a.keywords.Common.DateTime.Date(_t);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_oldformat);
return _ts;
}
// Parses a date starting with a month name and shifts it from the feed's zone (tzh hours) to UTC or to local time.
public static String  _parsemonthdate(String _s,boolean _isutc,int _tzh) throws Exception{
String _oldformat = "";
String _m3 = "";
long _t = 0L;
double _tzoffset = 0;
_oldformat = "";
_m3 = "";
_t = 0L;
_tzoffset = 0;
// UTC output needs no device offset; local output adds the device offset in hours.
if (_isutc) { 
_tzoffset = 0;}
else {
_tzoffset = anywheresoftware.b4a.keywords.Common.DateTime.getTimeZoneOffset();};
// The month name is replaced by its two-digit number so the "MM d yyyy" pattern can parse it; an
// unknown prefix is left as is and the parse then throws.
_m3 = _s.substring((int) (0),(int) (3)).toUpperCase();
switch (BA.switchObjectToInt(_m3,"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC")) {
case 0: {
_s = "01"+_s.substring((int) (3));
 break; }
case 1: {
_s = "02"+_s.substring((int) (3));
 break; }
case 2: {
_s = "03"+_s.substring((int) (3));
 break; }
case 3: {
_s = "04"+_s.substring((int) (3));
 break; }
case 4: {
_s = "05"+_s.substring((int) (3));
 break; }
case 5: {
_s = "06"+_s.substring((int) (3));
 break; }
case 6: {
_s = "07"+_s.substring((int) (3));
 break; }
case 7: {
_s = "08"+_s.substring((int) (3));
 break; }
case 8: {
_s = "09"+_s.substring((int) (3));
 break; }
case 9: {
_s = "10"+_s.substring((int) (3));
 break; }
case 10: {
_s = "11"+_s.substring((int) (3));
 break; }
case 11: {
_s = "12"+_s.substring((int) (3));
 break; }
}
;
_oldformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MM d yyyy h:mm:ss aa");
_t = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_s);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
// Example: feed zone 13, device offset 2 gives a shift of 2 - 13 = -11 hours; UTC output with zone
// 12 shifts by -12 hours.
_t = (long) (_t+1000*60*60*(_tzoffset-_tzh));
String _ts = anywheresoftware.b4a.keywords.Common.DateTime.Date(_t);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_oldformat);
return _ts;
}
/**
 * Loads the saved alarm code; when "alarm.txt" is missing the map is reset, the code is emptied
 * and the file is written at once.
 */
public static String  _loadalarmstate() throws Exception{
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"alarm.txt")) { 
_alarmstate = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"alarm.txt");
_alarmcode = BA.ObjectToString(_alarmstate.GetDefault((Object)("AlCode"),(Object)("")));
 }else {
_alarmstate.Initialize();
_alarmcode = "";
_savealarmstate();
 };
return "";
}
/**
 * Home position from "service.txt", defaulting to "0","0" so the distance check still runs.
 */
public static String  _loadlocation() throws Exception{
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"service.txt")) { 
_locationmap = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"service.txt");
_latitude = BA.ObjectToString(_locationmap.GetDefault((Object)("WdLat"),(Object)("0")));
_longitude = BA.ObjectToString(_locationmap.GetDefault((Object)("WdLon"),(Object)("0")));
 }else {
_latitude = "0";
_longitude = "0";
 };
return "";
}
// Start of the next whole minute, in ticks.
public static long  _nextminutemillis() throws Exception{
long _tm = 0L;
_tm = 0L;
// Example: now at 125000 ms gives 185000, minus the remainder 5000, so 180000.
_tm = anywheresoftware.b4a.keywords.Common.DateTime.getNow()+60000;
return _tm-(_tm%60000);
}
/**
 * Called by the SAX parser for every closed element; only the reader for the current source sees
 * it, and an unknown source is ignored.
 */
public static String  _parserw_endelement(String _uri,String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _d) throws Exception{
// All EMSC region variants share one reader.
switch (BA.switchObjectToInt(_source,"EMSC","EMSC_EU","EMSC_NA","EMSC_SA","EMSC_FE","USGS","INGV","GEONET","IGN")) {
case 0: 
case 1: 
case 2: 
case 3: 
case 4: {
_emsc_sourcew(_element,_d);
 break; }
case 5: {
_usgs_sourcew(_element,_d);
 break; }
case 6: {
_ingv_sourcew(_element,_d);
 break; }
case 7: {
_geonet_sourcew(_element,_d);
 break; }
case 8: {
_ign_sourcew(_element,_d);
 break; }
}
;
// The alarm state file is rewritten after every element, not once per parse.
_savealarmstate();
return "";
}
/**
 * Reader for the USGS Atom feed, with position from a "point" element and time from the summary.
 */
public static String  _usgs_sourcew(String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _d) throws Exception{
anywheresoftware.b4a.gps.LocationWrapper _l1 = null;
anywheresoftware.b4a.gps.LocationWrapper _l2 = null;
double _distm = 0;
String _disttext = "";
int _i2 = 0;
int _e = 0;
int _s = 0;
_l1 = new anywheresoftware.b4a.gps.LocationWrapper();
_l2 = new anywheresoftware.b4a.gps.LocationWrapper();
if (_parser.Parents.IndexOf((Object)("entry"))>-1) { 
if ((_element).equals("title")) { 
// A " - " within the first eight characters decides whether eight or five leading characters are
// cut from the title.
_i2 = _d.ToString().indexOf(" - ");
if (_i2>0 && _i2<8) { 
_title = _d.ToString().substring((int) (8)).trim();
 }else {
_title = _d.ToString().substring((int) (5)).trim();
 };
// The magnitude is characters 2-4 of the title.
_magnitudetext = _d.ToString().substring((int) (2),(int) (5));
 }else if((_element).equals("id")) { 
// Link built from a fixed base address plus two slices of the id text, skipping character 26.
_link = "http://earthquake.usgs.gov/earthquakes/eventpage/"+_d.ToString().substring((int) (24),(int) (26))+_d.ToString().substring((int) (27));
 }else if((_element).equals("point")) { 
_i2 = _d.ToString().indexOf(" ");
_lat = _d.ToString().substring((int) (0),_i2);
_lon = _d.ToString().substring(_i2+1);
 }else if((_element).equals("summary")) { 
// the event time is the 23 characters ending with "UTC"
_e = _d.ToString().indexOf("UTC")+3;
// Example: "UTC" at index 40 gives e = 43 and s = 20.
_s = _e-23;
if (_localonly) { 
_eventtime = _formatisodate(_d.ToString().substring(_s,_e));
 }else {
_eventtime = _d.ToString().substring(_s,_e);
 };
 };
 };
if ((_element).equals("entry")) { 
_distm = 0;
_disttext = "";
_distm = 1000;
if ((_latitude).equals("") == false) { 
_l1.Initialize2(_latitude,_longitude);
_l2.Initialize2(_lat,_lon);
_distm = _l1.DistanceTo(_l2.getObject())/(double)1000;
_distm = _convertdistance(_distm,_unit);
_disttext = "dist. "+anywheresoftware.b4a.keywords.Common.NumberFormat2(_distm,(int) (1),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.False)+" "+_unit;
 };
double _m = Double.parseDouble(_magnitudetext);
_magnitudetext = anywheresoftware.b4a.keywords.Common.NumberFormat2(_m,(int) (1),(int) (1),(int) (1),anywheresoftware.b4a.keywords.Common.False);
if (_m>=Double.parseDouble(_minmagnitude) && _distm<=Double.parseDouble(_maxdistance) && _gbln_parse) { 
_alerttime = _eventtime;
_placename = _title;
_magnitude = _magnitudetext;
_distancetext = _disttext;
_alarmlink = _link;
_gbln_parse = anywheresoftware.b4a.keywords.Common.False;
 };
 };
return "";
}
/**
 * Reads the home position, then parses "<base>.xml" if that file exists; with no file nothing is
 * parsed and the parse flag stays set, so no notification follows.
 */
public static String  _parsexmlfeed(String _base) throws Exception{
// The scheduler's position wins; the stored location is used only when its latitude is empty.
_latitude = mostCurrent._scheduler.latitude;
_longitude = mostCurrent._scheduler.longitude;
if ((_latitude).equals("")) { 
_loadlocation();};
try { 
// Still no latitude means nothing is parsed.
if ((_latitude).equals("")) { 
return "";};
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),_base+".xml")) { 
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _stream = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
_stream = anywheresoftware.b4a.keywords.Common.File.OpenInput(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),_base+".xml");
// raises ParserW_EndElement for every closed element
_parser.Parse(_stream.getObject(),"ParserW");
_stream.Close();
 };
 } 
       catch (Exception e) {
			// Any error, including one thrown by a reader, stops the parse and is only logged;
			// fields already captured keep their values.
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.Log(anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage());
 };
return "";
}
/**
 * Initial values of all statics; the maps, parser and notification are created here and configured
 * later in _service_create.
 */
public static String  _process_globals() throws Exception{
_alarmstate = new anywheresoftware.b4a.objects.collections.Map();
_settingsmap = new anywheresoftware.b4a.objects.collections.Map();
_locationmap = new anywheresoftware.b4a.objects.collections.Map();
_latitude = "";
_longitude = "";
_source = "";
_minmagnitude = "";
_localonly = false;
_unit = "";
_maxdistance = "";
_alarmcode = "";
_placename = "";
_magnitude = "";
_distancetext = "";
_alerttime = "";
_alarmlink = "";
_parser = new anywheresoftware.b4a.objects.SaxParser();
_title = "";
_link = "";
_eventtime = "";
_magnitudetext = "";
_lat = "";
_lon = "";
_gbln_parse = false;
_notification = new anywheresoftware.b4a.objects.NotificationWrapper();
_nowtext = "";
return "";
}
/**
 * Arms the capture flag before parsing so only an event found in this run can trigger
 * _service_start.
 */
public static String  _requestparse(String _source) throws Exception{
_gbln_parse = anywheresoftware.b4a.keywords.Common.True;
_parsexmlfeed(_source);
return "";
}
// Replaces each occurrence of a single-character find with replace.
public static String  _replacealloccurrences(String _input,String _find,String _replace) throws Exception{
String _result = "";
int _pos = 0;
_result = _input;
_pos = (int) (0);
// Loops until no match remains; each pass rescans from the start, e.g. "a/b/c" with "/" to "-"
// gives "a-b-c".
while (_pos>-1) {
_pos = _result.indexOf(_find);
if (_pos>-1) { 
_result = _result.substring((int) (0),_pos)+_replace+_result.substring(_pos+1);};
 }
;
return _result;
}
/**
 * Stores the current alarm code under AlCode and writes the whole map to "alarm.txt".
 */
public static String  _savealarmstate() throws Exception{
_alarmstate.Put((Object)("AlCode"),(Object)(_alarmcode));
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"alarm.txt",_alarmstate);
return "";
}
public static String  _showalarmnotification() throws Exception{
String _txt2 = "";
String _txt1 = "";
_txt1 = "";
_txt2 = "";
// Second line: event time and distance text, e.g. "… (dist. 10 mi)"; the first line holds
// magnitude and place.
_txt2 = _alerttime+" ("+_distancetext+")";
_txt1 = "Mag "+_magnitude+" "+_placename;
_notification.SetInfo2(processBA,_txt1,_txt2,"SHOW",(Object)(mostCurrent._main.getObject()));
// A fixed id means a new alarm replaces the previous notification instead of adding another.
_notification.Notify((int) (1));
return "";
}
// Converts a distance in km to the given unit; an empty unit also resets the global unit to km.
public static double  _convertdistance(double _dist,String _unit) throws Exception{
double _d2 = 0;
_d2 = _dist;
if ((_unit).equals("")) { 
alarmservice._unit = "km";
_unit = alarmservice._unit;};
if ((_unit).equals("km")) { 
_d2 = _dist;};
if ((_unit).equals("mi")) { 
// Any unit other than "km" or "mi" returns the km value unchanged.
_d2 = _dist/(double)1.609344;};
return _d2;
}
}
