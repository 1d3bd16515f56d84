/*
 * Keeps a local history of earthquake events: each time it starts, the service reloads the saved
 * widget settings, parses an already-downloaded feed file for the chosen source, stores every feed
 * item in the HISTORY table of a SQLite database, and schedules its own next run. The Android
 * lifecycle callbacks hand off to the shared BA runtime, which raises service_create,
 * service_start and service_destroy into the matching underscore methods. The SAX parser is given
 * the event prefix ParserW, and _parserw_endelement sends each closing tag to one handler per
 * source. Each handler fills shared static fields until the item or entry tag closes, then
 * _saveevent writes them. _service_create must run before _service_start, because it initializes
 * the parser and opens the database.
 */
package b4a.quakeaware;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;

public class history extends android.app.Service {
	/**
	 * Passes every broadcast on to this service by starting it. The received intent travels inside
	 * the b4a_internal_intent extra, and handleStart unwraps it from there.
	 */
	public static class history_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			android.content.Intent in = new android.content.Intent(context, history.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			context.startService(in);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy. _parsexmlfile reaches the scheduler module through
     * this field, so parsing only works while the service is alive.
     */
    static history mostCurrent;
	/**
	 * Shared by the whole process and created only on the first onCreate, so the process globals
	 * are initialized once even when the service is recreated.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return history.class;
	}

	@Override
	public void onCreate() {
        mostCurrent = this;
        if (processBA == null) {
            processBA = new BA(this, null, null, "b4a.quakeaware", "b4a.quakeaware.history");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            // Initializes the globals of every module through main, even when this service starts
            // before any activity. A failure is rethrown unchecked, which aborts creation.
            try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Indexes this class's methods by name, so handleStart can find service_start and see
            // whether it takes a parameter.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "b4a.quakeaware.history", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);		}
        // When the starter helper is not ready, service_create is not raised here; the runnable
        // set in onStartCommand raises it later.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("** Service (history) Create **");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}
		
	@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The legacy start callback takes the same path, with zero flags and start id.
		onStartCommand(intent, 0, 0);
	}
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA)) {
			handleStart(intent);
		}
		else {
			// Create and start are queued together in one runnable, so service_create still comes
			// before service_start when the starter finishes late.
			ServiceHelper.StarterHelper.waitForLayout = new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (history) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
				}
			};
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// The system will not restart a killed service by itself; further runs depend on the
		// StartServiceAt call in _service_start.
		return android.app.Service.START_NOT_STICKY;
    }
	
	/**
	 * Does nothing if no service_start handler exists. A handler that takes a parameter gets the
	 * original broadcast intent when the start came through history_BR, and the start intent
	 * otherwise. A null intent leaves the wrapper uninitialized.
	 */
	private void handleStart(android.content.Intent intent) {
		BA.LogInfo("** Service (history) Start **");
		java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
		if (startEvent != null) {
			if (startEvent.getParameterTypes().length > 0) {
				anywheresoftware.b4a.objects.IntentWrapper iw = new anywheresoftware.b4a.objects.IntentWrapper();
				if (intent != null) {
					if (intent.hasExtra("b4a_internal_intent"))
						iw.setObject((android.content.Intent) intent.getParcelableExtra("b4a_internal_intent"));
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
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Binding is not supported.
		return null;
	}
	@Override
	public void onDestroy() {
        BA.LogInfo("** Service (history) Destroy **");
		// service_destroy is raised before processBA.service and mostCurrent are cleared, so the
		// handler can still reach the live instance.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

/**
 * Opened in _service_create over qa.jet in the default external directory; _saveevent reads and
 * writes it.
 */
public static anywheresoftware.b4a.sql.SQL _db = null;
public static anywheresoftware.b4a.objects.collections.Map _extras = null;
/**
 * Holds the map read from state.txt; it is replaced only when that file exists.
 */
public static anywheresoftware.b4a.objects.collections.Map _state = null;
public static String _userlatitude = "";
public static String _userlongitude = "";
public static String _source = "";
public static String _minmagnitude = "";
public static String _refreshminutes = "";
public static boolean _localonly = false;
public static String _distanceunit = "";
public static anywheresoftware.b4a.objects.SaxParser _parser = null;
/**
 * These fields hold the feed item being parsed. Handlers overwrite them tag by tag, and only
 * _process_globals resets them, so a tag missing from an item keeps the previous item's value.
 */
public static String _title = "";
public static String _link = "";
public static String _time = "";
public static String _magnitude = "";
public static String _latitude = "";
public static String _longitude = "";
public static String _description = "";
public Common __c = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httpservice = null;
public b4a.quakeaware.main _main = null;
public b4a.quakeaware.widgetservice _widgetservice = null;
public b4a.quakeaware.scheduler _scheduler = null;
public b4a.quakeaware.gplay _gplay = null;
public b4a.quakeaware.alarmservice _alarmservice = null;
/**
 * Reads the user's coordinates from the scheduler module, then parses the named XML file. Any
 * exception is recorded and its message logged instead of thrown, and the returned string is
 * always empty.
 */
public static String  _parsexmlfile(String _fname) throws Exception{
String _result = "";
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = null;
_result = "";
_userlatitude = mostCurrent._scheduler.latitude /*String*/ ;
_userlongitude = mostCurrent._scheduler.longitude /*String*/ ;
// An empty latitude skips parsing entirely, so no events are stored until a location is known.
try { if (_userlatitude.equals("")==anywheresoftware.b4a.keywords.Common.False) { 
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),_fname+".xml")) { 
_in = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
_in = anywheresoftware.b4a.keywords.Common.File.OpenInput(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),_fname+".xml");
_parser.Parse(_in.getObject(),"ParserW");
_in.Close();
 };
 };
 } 
       catch (Exception e12) {
			processBA.setLastException(e12);
anywheresoftware.b4a.keywords.Common.Log(anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage());
 };
return _result;
}
/**
 * Each pass searches again from the start of the string and replaces the first match, until none
 * is left. For example, with "/" replaced by "-", "a/b/c" becomes "a-b/c" and then "a-b-c". This
 * assumes _s is not empty and _r does not contain _s; otherwise a match is always found and the
 * loop never ends.
 */
public static String  _replaceall(String _str,String _s,String _r) throws Exception{
int _i = 0;
String _left = "";
String _right = "";
_i = 0;
_i = (int) (0);
while (_i>-1) {
_i = _str.indexOf(_s);
if (_i>-1) { 
_left = "";
_right = "";
_left = _str.substring((int) (0),_i);
// only one character after the match is skipped
_right = _str.substring(_i+1);
_str = _left+_r+_right;
 };
 }
;
return _str;
}
/**
 * For "mi", 10 km gives 10 / 1.609344, about 6.21. The unit "km" and any unit not recognized
 * return the value unchanged. An empty unit is also saved as "km" in the shared _distanceunit.
 */
public static double  _convertdistance(double _km,String _unit) throws Exception{
double _m = 0;
if ((_unit).equals("")) { 
_unit = "km";
_distanceunit = "km";
 };
if ((_unit).equals("km")) { 
_m = 0;
_m = _km*1;
return _m;
 };
if ((_unit).equals("mi")) { 
_m = 0;
_m = _km/(double)1.609344;
return _m;
 };
return _km;
}
/**
 * Handles the EMSC-family feeds. Fields are taken only while inside an item; the title drops its
 * first 7 characters and the magnitude its first 3. The closing item tag saves the fields under
 * the current _source.
 */
public static String  _emsc_sourcew(String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _content) throws Exception{
int _k = 0;
int _i = 0;
String _left = "";
String _right = "";
if (_parser.Parents.IndexOf((Object)("item"))>-1) { 
if (_element.equals("title")) { 
_title = _content.ToString().substring((int) (7)).trim();
 }else if(_element.equals("link")) { 
_link = _content.ToString();
 }else if(_element.equals("time")) { 
_time = _content.ToString();
 }else if(_element.equals("magnitude")) { 
_magnitude = _content.ToString().substring((int) (3));
 }else if(_element.equals("lat")) { 
_latitude = _content.ToString();
 }else if(_element.equals("long")) { 
_longitude = _content.ToString();
 }else if(_element.equals("description")) { 
_k = 0;
_i = 0;
// enlarge the last 11px font in the description to 14px
_k = _content.ToString().lastIndexOf("font-size:11px;");
if (_k>-1) { 
_left = "";
_right = "";
_left = _content.ToString().substring((int) (0),_k);
// The offset 15 is the length of "font-size:11px;", so _right begins right after the matched text.
_i = _k+15;
_right = _content.ToString().substring(_i);
_description = _left+"font-size:14px;"+_right;
 }else {
_description = _content.ToString();
 };
 };
 };
if (_element.equals("item")) { 
_saveevent(_source,_link,_title,_time,_magnitude,_latitude,_longitude,_description);
 };
return "";
}
public static String  _geonet_sourcew(String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _content) throws Exception{
String _str = "";
int _i = 0;
int _tzoffset = 0;
int _j = 0;
String _date = "";
String _clock = "";
_str = "";
_i = 0;
// Default feed offset in hours, passed to _parseeventdate.
_tzoffset = (int) (12);
if (_parser.Parents.IndexOf((Object)("item"))>-1) { 
if ((_element).equals("title")) { 
_str = _content.ToString();
// This title is used only when the text has no comma; otherwise it is replaced by the trimmed text
// after the last comma.
_title = _str.substring((int) (49)).trim();
_i = _str.lastIndexOf(",");
if (_i>-1) { 
_title = _str.substring(_i+1).trim();
 };
// New Zealand daylight saving time is UTC+13, otherwise UTC+12
if (_str.indexOf("NZDT")>-1) { 
_tzoffset = (int) (13);
 };
// The date is the 11 characters before " at" and the clock is the 13 characters after it. Both go
// to _parseeventdate as a UTC value with the feed offset, and " UTC" is added to the result.
_j = _str.indexOf(" at");
_date = _str.substring(_j-11,_j).trim();
_clock = _str.substring(_j+3,_j+16).trim();
_time = _parseeventdate(_date+" "+_clock,anywheresoftware.b4a.keywords.Common.True,_tzoffset)+" UTC";
_i = _str.indexOf(", ");
// The magnitude is the three characters just before the first ", ".
_magnitude = _str.substring(_i-3,_i);
 }else if(_element.equals("link")) { 
_link = _content.ToString();
 }else if(_element.equals("lat")) { 
_latitude = _content.ToString();
 }else if(_element.equals("long")) { 
_longitude = _content.ToString();
 }else if(_element.equals("encoded")) { 
_description = _content.ToString();
 };
 };
if (_element.equals("item")) { 
_saveevent(_source,_link,_title,_time,_magnitude,_latitude,_longitude,_description);
 };
return "";
}
/**
 * Writes the current time as a local date string, then reads it back as if it were UTC. Example at
 * UTC+2: local 14:00 is read as 14:00 UTC, which is two hours after the real instant, so now minus
 * parsed is -2 hours and the negated, rounded result is 2. The previous global date format is
 * restored at the end.
 */
public static int  _gettimezoneoffsethours() throws Exception{
String _dformat = "";
long _now = 0L;
String _utcnow = "";
int _h = 0;
_dformat = "";
_dformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MM/dd/yyyy HH:mm:ss");
_now = 0L;
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
// the local time written as if it were UTC
_utcnow = anywheresoftware.b4a.keywords.Common.DateTime.Date(_now)+" UTC";
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MM/dd/yyyy HH:mm:ss z");
_h = 0;
_h = (int) (-anywheresoftware.b4a.keywords.Common.Round((_now-anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_utcnow))/(double)(60*60*1000)));
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_dformat);
return _h;
}
/**
 * Handles the IGN feed. Its events are always saved with the source "IGN", not _source.
 */
public static String  _ign_sourcew(String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _content) throws Exception{
String _str = "";
int _i = 0;
int _j = 0;
_str = "";
_i = 0;
if (_parser.Parents.IndexOf((Object)("item"))>-1) { 
if (_element.equals("title")) { 
_str = _content.ToString();
// The text after the first space is read as a day-first date without a zone, and " UTC" is added
// after reformatting.
_time = _normalizedayfirstdate(_str.substring(_str.indexOf(" ")+1).trim())+" UTC";
_i = _str.indexOf("d ");
_magnitude = _str.substring(_i+2,_i+5);
 }else if(_element.equals("link")) { 
_link = _content.ToString();
 }else if(_element.equals("lat")) { 
_latitude = _content.ToString();
 }else if(_element.equals("long")) { 
_longitude = _content.ToString();
 }else if(_element.equals("description")) { 
_str = _content.ToString();
// The description sets the magnitude again, from the three characters after the first "d ". If it
// comes after the title, this value wins.
_i = _str.indexOf("d ");
_magnitude = _str.substring(_i+2,_i+5);
_i = _str.indexOf("en ");
_j = 0;
// The title is the text between the first "en " and the next one. If there is no second
// occurrence, _j is -1 and substring throws.
_j = _str.indexOf("en ",_i+3);
_title = _str.substring(_i+3,_j);
_description = _title;
 };
 };
if (_element.equals("item")) { 
_saveevent("IGN",_link,_title,_time,_magnitude,_latitude,_longitude,_description);
 };
return "";
}
/**
 * Handles the INGV Atom feed; fields count only inside an entry.
 */
public static String  _ingv_sourcew(String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _content) throws Exception{
String _str = "";
int _i = 0;
_str = "";
_i = 0;
if (_parser.Parents.IndexOf((Object)("entry"))>-1) { 
if (_element.equals("title")) { 
_str = _content.ToString();
_title = _str.substring((int) (49)).trim();
_i = _str.lastIndexOf("-");
if (_i>-1) { 
_title = _str.substring(_i+1).trim();
 };
// Joining the two substrings gives the first 24 characters, with every slash turned into a dash.
_time = _replaceall(_str.substring((int) (0),(int) (11))+_str.substring((int) (11),(int) (24)),"/","-");
_i = _str.indexOf(") ");
// Takes three characters after ") " and drops the third when a dash appears among them, so a
// two-character magnitude loses the separator that follows it.
_magnitude = _str.substring(_i+2,_i+5);
if (_magnitude.contains("-")) { 
_magnitude = _str.substring(_i+2,_i+4);
 };
 }else if(_element.equals("id")) { 
// The link is a fixed event-page prefix followed by the id text after its first 53 characters.
_link = "http://cnt.rm.ingv.it/event/"+_content.ToString().substring((int) (53));
 }else if(_element.equals("lat")) { 
_latitude = _content.ToString();
 }else if(_element.equals("long")) { 
_longitude = _content.ToString();
 }else if(_element.equals("summary")) { 
_description = _content.ToString();
 };
 };
if (_element.equals("entry")) { 
_saveevent("INGV",_link,_title,_time,_magnitude,_latitude,_longitude,_description);
 };
return "";
}
/**
 * An item-based variant of the INGV handler. It uses the link element as it is, and its time skips
 * the character at index 10, joining the first 10 and the next 13 characters.
 */
public static String  _ingv_sourcewold(String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _content) throws Exception{
String _str = "";
int _i = 0;
_str = "";
_i = 0;
if (_parser.Parents.IndexOf((Object)("item"))>-1) { 
if (_element.equals("title")) { 
_str = _content.ToString();
_title = _str.substring((int) (49)).trim();
_i = _str.lastIndexOf("-");
if (_i>-1) { 
_title = _str.substring(_i+1).trim();
 };
_time = _replaceall(_str.substring((int) (0),(int) (10))+_str.substring((int) (11),(int) (24)),"/","-");
_i = _str.indexOf(") ");
_magnitude = _str.substring(_i+2,_i+5);
if (_magnitude.contains("-")) { 
_magnitude = _str.substring(_i+2,_i+4);
 };
 }else if(_element.equals("link")) { 
_link = _content.ToString();
 }else if(_element.equals("lat")) { 
_latitude = _content.ToString();
 }else if(_element.equals("long")) { 
_longitude = _content.ToString();
 }else if(_element.equals("description")) { 
_description = _content.ToString();
 };
 };
if (_element.equals("item")) { 
_saveevent("INGV",_link,_title,_time,_magnitude,_latitude,_longitude,_description);
 };
return "";
}
/**
 * Missing keys in state.txt fall back to the same defaults used when the file is absent: EMSC,
 * magnitude 2, 30 minutes, not local-only, km.
 */
public static String  _loadstate() throws Exception{
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"state.txt")) { 
_state = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"state.txt");
_source = BA.ObjectToString(_state.GetDefault((Object)("WdSource"),(Object)("EMSC")));
_minmagnitude = BA.ObjectToString(_state.GetDefault((Object)("WdMagMin"),(Object)("2")));
_refreshminutes = BA.ObjectToString(_state.GetDefault((Object)("WdStream"),(Object)("30")));
_localonly = BA.ObjectToBoolean(_state.GetDefault((Object)("WdLocal"),(Object)(anywheresoftware.b4a.keywords.Common.False)));
_distanceunit = BA.ObjectToString(_state.GetDefault((Object)("WdUnit"),(Object)("km")));
 }else {
_source = "EMSC";
_minmagnitude = "2";
_refreshminutes = "30";
_localonly = anywheresoftware.b4a.keywords.Common.False;
_distanceunit = "km";
 };
return "";
}
/**
 * Replaces each single quote with a space, so "it's" becomes "it s". The loop ends because a space
 * never adds a quote.
 */
public static String  _replacequotes(String _input) throws Exception{
int _k = 0;
String _left = "";
String _right = "";
_k = 0;
_k = (int) (0);
while (_k>-1) {
_k = _input.indexOf("'");
if (_k>-1) { 
_left = "";
_right = "";
_left = _input.substring((int) (0),_k);
_right = _input.substring(_k+1);
_input = _left+" "+_right;
 };
 }
;
return _input;
}
public static String  _panel1_click() throws Exception{
// Opens the main activity.
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._main.getObject()));
return "";
}
public static String  _parserw_endelement(String _element,String _nselement,anywheresoftware.b4a.keywords.StringBuilderWrapper _content) throws Exception{
// The five EMSC variants share one handler. A source matching no case ignores every tag, so
// nothing is saved.
switch (BA.switchObjectToInt(_source,"EMSC","EMSC_EU","EMSC_NA","EMSC_SA","EMSC_FE","USGS","INGV","GEONET","IGN")) {
case 0: 
case 1: 
case 2: 
case 3: 
case 4:
_emsc_sourcew(_nselement,_content);
 break;
case 5:
_usgs_sourcew(_nselement,_content);
 break;
case 6:
_ingv_sourcew(_nselement,_content);
 break;
case 7:
_geonet_sourcew(_nselement,_content);
 break;
case 8:
_ign_sourcew(_nselement,_content);
 break;
}
;
return "";
}
public static String  _process_globals() throws Exception{
// New objects only; _parser and _db stay uninitialized until _service_create runs.
_db = new anywheresoftware.b4a.sql.SQL();
_extras = new anywheresoftware.b4a.objects.collections.Map();
_state = new anywheresoftware.b4a.objects.collections.Map();
_userlatitude = "";
_userlongitude = "";
_source = "";
_minmagnitude = "";
_refreshminutes = "";
_localonly = anywheresoftware.b4a.keywords.Common.False;
_distanceunit = "";
_parser = new anywheresoftware.b4a.objects.SaxParser();
_title = "";
_link = "";
_time = "";
_magnitude = "";
_latitude = "";
_longitude = "";
_description = "";
return "";
}
/**
 * An upsert keyed on the link. If a row with that ID exists, every other column is updated;
 * otherwise a new row is inserted. The same link parsed on two refreshes gives one insert and then
 * one update.
 */
public static String  _saveevent(String _src,String _linkstr,String _ttl,String _ts,String _mg,String _lat,String _lon,String _desc) throws Exception{
anywheresoftware.b4a.sql.SQL.CursorWrapper _cur = null;
String _id = "";
anywheresoftware.b4a.objects.collections.List _params = null;
String _query = "";
_cur = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
// set to the link when the event is already stored
_id = "";
_cur.setObject(_db.ExecQuery2("SELECT * FROM HISTORY WHERE ID=?",new String[]{_linkstr}));
if (_cur.IsInitialized() && _cur.getRowCount()>0) { 
_cur.setPosition((int) (0));
_id = _linkstr;
 };
// The cursor is closed before writing, so the query does not stay open during the insert or
// update.
_cur.Close();
if (_id.equals("")) { 
_params = new anywheresoftware.b4a.objects.collections.List();
_query = "";
_query = "INSERT INTO HISTORY(Source,ID,Title,DateTime,Mag,Lat,Lon,Info) VALUES(?,?,?,?,?,?,?,?)";
_params = anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{_src,_linkstr,_ttl,_ts,_mg,_lat,_lon,_desc});
_db.ExecNonQuery2(_query,_params);
}else {
_query = "";
_query = "UPDATE HISTORY SET Source=?,Title=?,DateTime=?,Mag=?,Lat=?,Lon=?,Info=? WHERE ID=?";
_params = new anywheresoftware.b4a.objects.collections.List();
_params = anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{_src,_ttl,_ts,_mg,_lat,_lon,_desc,_id});
_db.ExecNonQuery2(_query,_params);
}
;
return "";
}
public static String  _parsesource(String _fname) throws Exception{
// The file name is the source code itself; for example, source USGS reads USGS.xml.
_parsexmlfile(_fname);
return "";
}
public static String  _service_create() throws Exception{
// The parser must be initialized before _service_start calls Parse.
_parser.Initialize(processBA);
_loadstate();
// Copy the database to an external directory
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"qa.jet")!=anywheresoftware.b4a.keywords.Common.True) { 
// The copy happens only when the file is absent, so later runs keep the history that has built up.
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"qa.jet",anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"qa.jet");
 };
// Opened without the create flag, so the file copied above has to exist.
_db.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"qa.jet",anywheresoftware.b4a.keywords.Common.False);
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
long _intervalminutes = 0L;
_loadstate();
_parsesource(_source);
_intervalminutes = 0L;
// The setting is read as a double and truncated. For example, "30" schedules the next start at now
// + 1,800,000 ms. A value that is not a number throws here, and no further run is scheduled.
_intervalminutes = (long) (Double.parseDouble(_refreshminutes));
// The empty module name refers to this service, and the final argument wakes the device for the
// start.
anywheresoftware.b4a.keywords.Common.StartServiceAt(processBA,"",_intervalminutes*60000L+anywheresoftware.b4a.keywords.Common.DateTime.getNow(),anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Every normalize method follows the same steps: save the process-wide date format, parse with the
 * input pattern, format as yyyy-MM-dd HH:mm:ss, then restore the saved format for other callers.
 * This one expects dashes and a zone.
 */
public static String  _normalizeisodate(String _utcdate) throws Exception{
String _dformat = "";
long _ms = 0L;
String _str = "";
_dformat = "";
_dformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss z");
_ms = 0L;
_ms = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_utcdate);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
_str = "";
_str = anywheresoftware.b4a.keywords.Common.DateTime.Date(_ms);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_dformat);
return _str;
}
/**
 * Same as above, for slash-separated year-first input with a zone.
 */
public static String  _normalizeslashdate(String _utcdate) throws Exception{
String _dformat = "";
long _ms = 0L;
String _str = "";
_dformat = "";
_dformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy/MM/dd HH:mm:ss z");
_ms = 0L;
_ms = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_utcdate);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
_str = "";
_str = anywheresoftware.b4a.keywords.Common.DateTime.Date(_ms);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_dformat);
return _str;
}
/**
 * Day-first input with a zone.
 */
public static String  _normalizedayfirstdatewithzone(String _utcdate) throws Exception{
String _dformat = "";
long _ms = 0L;
String _str = "";
_dformat = "";
_dformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd/MM/yyyy HH:mm:ss z");
_ms = 0L;
_ms = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_utcdate);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
_str = "";
_str = anywheresoftware.b4a.keywords.Common.DateTime.Date(_ms);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_dformat);
return _str;
}
/**
 * Day-first input without a zone, used by the IGN handler.
 */
public static String  _normalizedayfirstdate(String _utcdate) throws Exception{
String _dformat = "";
long _ms = 0L;
String _str = "";
_dformat = "";
_dformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("dd/MM/yyyy HH:mm:ss");
_ms = 0L;
_ms = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_utcdate);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
_str = "";
_str = anywheresoftware.b4a.keywords.Common.DateTime.Date(_ms);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_dformat);
return _str;
}
/**
 * Shifts the parsed instant by (_tzoffset - _tzoffsethours) hours. With _isutc set, the device
 * offset is 0, so a GEONET offset of 13 subtracts 13 hours. The device offset is truncated to
 * whole hours.
 */
public static String  _parseeventdate(String _eventdate,boolean _isutc,int _tzoffsethours) throws Exception{
int _tzoffset = 0;
String _dformat = "";
long _ms = 0L;
String _str = "";
_tzoffset = 0;
if (_isutc) { 
_tzoffset = (int) (0);
 }else {
_tzoffset = (int) (anywheresoftware.b4a.keywords.Common.DateTime.getTimeZoneOffset());
 };
// replace the month abbreviation with its number
switch (BA.switchObjectToInt(_eventdate.substring((int) (0),(int) (3)).toUpperCase(),"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC")) {
case 0:
_eventdate = "01"+_eventdate.substring((int) (3));
 break;
case 1:
_eventdate = "02"+_eventdate.substring((int) (3));
 break;
case 2:
_eventdate = "03"+_eventdate.substring((int) (3));
 break;
case 3:
_eventdate = "04"+_eventdate.substring((int) (3));
 break;
case 4:
_eventdate = "05"+_eventdate.substring((int) (3));
 break;
case 5:
_eventdate = "06"+_eventdate.substring((int) (3));
 break;
case 6:
_eventdate = "07"+_eventdate.substring((int) (3));
 break;
case 7:
_eventdate = "08"+_eventdate.substring((int) (3));
 break;
case 8:
_eventdate = "09"+_eventdate.substring((int) (3));
 break;
case 9:
_eventdate = "10"+_eventdate.substring((int) (3));
 break;
case 10:
_eventdate = "11"+_eventdate.substring((int) (3));
 break;
case 11:
_eventdate = "12"+_eventdate.substring((int) (3));
 break;
}
;
_dformat = "";
_dformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
// The month is then numeric, followed by the day, year and a 12-hour clock with AM/PM.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("MM d yyyy h:mm:ss aa");
_ms = 0L;
_ms = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(_eventdate);
_ms = _ms+(3600L*1000*(_tzoffset-_tzoffsethours));
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd HH:mm:ss");
_str = "";
_str = anywheresoftware.b4a.keywords.Common.DateTime.Date(_ms);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_dformat);
return _str;
}
public static long  _nextminute() throws Exception{
// start of the next full minute
long _ms = anywheresoftware.b4a.keywords.Common.DateTime.getNow()+60000L;
// For example, now = 125,000 ms gives 185,000, and subtracting 185,000 mod 60,000 = 5,000 gives
// 180,000.
return _ms-_ms%60000L;
}
/**
 * Handles the USGS Atom feed; fields count only inside an entry.
 */
public static String  _usgs_sourcew(String _element,anywheresoftware.b4a.keywords.StringBuilderWrapper _content) throws Exception{
String _str = "";
int _i = 0;
_str = "";
_i = 0;
if (_parser.Parents.IndexOf((Object)("entry"))>-1) { 
if (_element.equals("title")) { 
_str = _content.ToString();
_i = _str.indexOf(" - ");
// If " - " appears at index 1 to 7, the title is the text from index 8; otherwise it is the text
// from index 5. The magnitude is always characters 2 to 4.
if (_i>0 && _i<8) { 
_title = _str.substring((int) (8)).trim();
 }else {
_title = _str.substring((int) (5)).trim();
 };
_magnitude = _str.substring((int) (2),(int) (5));
 }else if(_element.equals("id")) { 
// The event link is a fixed prefix, plus the id characters at 24 and 25, plus the id text from
// index 27.
_link = "http://earthquake.usgs.gov/earthquakes/eventpage/"+_content.ToString().substring((int) (24),(int) (26))+_content.ToString().substring((int) (27));
 }else if(_element.equals("point")) { 
// The point text is split at its first space into latitude and longitude.
_i = _content.ToString().indexOf(" ");
_latitude = _content.ToString().substring((int) (0),_i);
_longitude = _content.ToString().substring(_i+1);
 }else if(_element.equals("summary")) { 
_description = _content.ToString();
// The time is the 23 characters ending with the first "UTC". If "UTC" is absent, _i becomes 2 and
// substring throws.
_i = _content.ToString().indexOf("UTC")+3;
_time = _content.ToString().substring(_i-23,_i);
 };
 };
if (_element.equals("entry")) { 
_saveevent(_source,_link,_title,_time,_magnitude,_latitude,_longitude,_description);
 };
return "";
}
}
