/*
 * Runs the launcher activity and the module code it carries. onCreate builds the process-wide BA
 * on the first create of a process, or else finishes a still-alive earlier instance. It then posts
 * WaitForLayout, which polls every 5 ms until the layout has a width; afterFirstLayout then builds
 * the activity's BA, runs every module's process globals once, and raises activity_create with
 * isFirst, then activity_resume. The statics mostCurrent, isFirst, processBA and previousOne, and
 * the module globals, are shared by all instances and by the event handlers below. The Map menu
 * item leads through _mnu_map_click and _filtermap, which fills _eventlist from the history
 * database and starts gplay.
 */
package b4a.quakeaware;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class main extends Activity implements B4AActivity{
	/**
	 * Set by onCreate and onResume and cleared by onPause; WaitForLayout, afterFirstLayout and
	 * ResumeMessage all do nothing unless their instance is still this one.
	 */
	public static main mostCurrent;
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create of the process has been raised; onCreate only builds
	 * processBA while it is true.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
    /**
     * Kept only for an instance paused without finishing, so that the next onCreate of a later
     * instance can finish it.
     */
    public static WeakReference<Activity> previousOne;

public static anywheresoftware.b4a.objects.collections.Map _labels = null;
public static anywheresoftware.b4a.phone.Phone _phone = null;
public static anywheresoftware.b4a.objects.collections.List _eventlist = null;
public static boolean _gbln_history = false;
/**
 * Flipped by _mnu_near_click; when true, _filtermap keeps only events within WdMax of the
 * scheduler's position.
 */
public static boolean _gbln_near = false;
/**
 * Set by the Map menu click and cleared by _filtermap once it has started gplay.
 */
public static boolean _filterenabled = false;
public static String _gstr_source = "";
public static String _gstr_search = "";
	public Common __c = null;
	public scheduler _scheduler = null;
	public history _history = null;
	public gplay _gplay = null;
	public alarmservice _alarmservice = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "b4a.quakeaware", "b4a.quakeaware.main");
            processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
				p.finish();
			}
		}
        processBA.runHook("oncreate", this, null);
		mostCurrent = this;
        // Until afterFirstLayout stores a new weak reference, the shared process BA points at no
        // activity BA.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		// Reset so that the WaitForLayout posted below runs its layout step again for this new
		// instance.
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The same runnable is handed to the starter helper, and it is posted here only when that
        // call returns true.
        if (ServiceHelper.StarterHelper.startFromActivity(processBA, wl, true))
		    BA.handler.postDelayed(wl, 5);
	}
	static class WaitForLayout implements Runnable {
		public void run() {
			// Stops polling once layout has run, or while no instance is current, for example
			// after onPause.
			if (afterFirstLayout || mostCurrent == null)
				return;
            // A width of 0 means the layout has not been measured yet, so the check is posted
            // again in 5 ms.
            if (mostCurrent.layout.getWidth() == 0 ) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            // The measured size is pinned into the layout params.
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        if (this != mostCurrent) {
            return;
        }
        // The activity BA refers to processBA as its parent; the shared process BA holds it only
        // through a weak reference.
        activityBA = new BA(this, layout, processBA, "b4a.quakeaware", "b4a.quakeaware.main");
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        initializeProcessGlobals();
        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        // isFirst is passed to activity_create and is cleared only afterwards, so only the first
        // create of a process sees true.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// If the create handler left this instance no longer current, resume is not raised.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Menu items added during activity_create are only shown once the options menu is built
        // again.
        invalidateOptionsMenu();
	}
	@Override
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        // A hook that returns true takes over the menu, and the stored items are not added.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
			// Each item's click raises "<event name>_click" in lower case; for example, the event
			// "mnu_map" added in _activity_create raises "mnu_map_click".
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		return true;
	}
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			processBA.raiseEvent(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
        return main.class;
    }
    @Override 
	public void onPause() {
		super.onPause();
        // The instance was paused before afterFirstLayout ran, so no pause event is raised.
        if (_activity == null)
            return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        // isFinishing is passed as the pause event's UserClosed argument.
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        mostCurrent = null;
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// Resume is raised on a later message, and only if this instance is still current when
        	// that message runs.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
	        BA.LogInfo("** Activity (main) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }

public static void initializeProcessGlobals() {
    // Runs each module's _process_globals at most once per process; a checked exception from any
    // of them is rethrown unchecked.
    if (main.processGlobalsRun == false) {
	    main.processGlobalsRun = true;
		try {
		        main._process_globals();
scheduler._process_globals();
gplay._process_globals();
history._process_globals();
alarmservice._process_globals();
        } catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
}
/**
 * One event as _filtermap puts it in _eventlist: its magnitude, location, title and time string.
 */
public static class _gpscol{
public boolean IsInitialized;
public double Mag;
public anywheresoftware.b4a.gps.LocationWrapper Loca;
public String User;
public String UTC;
public void Initialize() {
IsInitialized = true;
Mag = 0;
Loca = new anywheresoftware.b4a.gps.LocationWrapper();
User = "";
UTC = "";
}
}
public static String  _process_globals() throws Exception{
_labels = new anywheresoftware.b4a.objects.collections.Map();
_phone = new anywheresoftware.b4a.phone.Phone();
_eventlist = new anywheresoftware.b4a.objects.collections.List();
_gbln_history = anywheresoftware.b4a.keywords.Common.False;
_gbln_near = anywheresoftware.b4a.keywords.Common.False;
_filterenabled = anywheresoftware.b4a.keywords.Common.False;
_gstr_source = "";
_gstr_search = "";
return "";
}
/**
 * _firsttime comes from isFirst, so the labels, the source and the scheduler start are done once
 * per process, while the menu item is added for every new instance.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
anywheresoftware.b4a.objects.collections.Map _state = null;
if (_firsttime) { 
// The label texts are read from labels.txt in the assets as a map; the menu title below is looked
// up by its key.
_labels = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"labels.txt");
_state = new anywheresoftware.b4a.objects.collections.Map();
_state.Initialize();
// state.txt is optional; if it is absent, an empty map is used and every GetDefault falls back to
// its default.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"state.txt")) { 
_state = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"state.txt");};
_gstr_source = BA.ObjectToString(_state.GetDefault((Object)("WdSource"),(Object)("EMSC")));
// The scheduler service is started only on a process's first create.
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(mostCurrent._scheduler.getObject()));
 };
// Added on every create, because each instance keeps its own list of menu items.
mostCurrent._activity.AddMenuItem(BA.ObjectToString(_labels.Get((Object)("main_menu_map"))),"mnu_map");
return "";
}
public static String  _mnu_map_click() throws Exception{
// Tells _filtermap to open gplay once the list is built.
_filterenabled = anywheresoftware.b4a.keywords.Common.True;
_filtermap();
return "";
}
public static String  _mnu_near_click() throws Exception{
_gbln_near = anywheresoftware.b4a.keywords.Common.Not(_gbln_near);
return "";
}
// Fills the event list from the stored events of the chosen source, oldest first; Near keeps those within WdMax.
public static String  _filtermap() throws Exception{
anywheresoftware.b4a.sql.SQL.CursorWrapper _cur = null;
anywheresoftware.b4a.objects.collections.Map _state = null;
anywheresoftware.b4a.gps.LocationWrapper _here = null;
main._gpscol _gps = null;
String _unit = "";
double _max = 0;
int _i = 0;
// Re-initialised on each call, so the list is built anew.
_eventlist.Initialize();
_state = new anywheresoftware.b4a.objects.collections.Map();
_state.Initialize();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"state.txt")) { 
_state = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"state.txt");};
_unit = BA.ObjectToString(_state.GetDefault((Object)("WdUnit"),(Object)("km")));
// WdMax is read as text and parsed, and the default is 200; a value that is not a number throws
// here.
_max = Double.parseDouble(BA.ObjectToString(_state.GetDefault((Object)("WdMax"),(Object)("200"))));
_here = new anywheresoftware.b4a.gps.LocationWrapper();
// _here is only given a position in Near mode; otherwise the short-circuit test below never
// measures a distance from it.
if (_gbln_near) { 
_here.Initialize2(mostCurrent._scheduler.latitude,mostCurrent._scheduler.longitude);};
// With the database not initialised the list stays empty, but gplay is still started if the flag
// is set.
if (mostCurrent._history._db.IsInitialized()) { 
_cur = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
// Only rows of the chosen source are read, in DateTime order as stored text.
_cur.setObject(mostCurrent._history._db.ExecQuery2("SELECT * FROM HISTORY WHERE Source=? ORDER BY DateTime",new String[]{_gstr_source}));
{
// With no rows the limit is -1 and the loop does not run.
final int limit1 = _cur.getRowCount()-1;
for (_i = 0;_i <= limit1 ;_i = _i + 1 ) {
_cur.setPosition(_i);
_gps = new main._gpscol();
_gps.Initialize();
_gps.Mag = _cur.GetDouble("Mag");
_gps.Loca.Initialize2(_cur.GetString("Lat"),_cur.GetString("Lon"));
_gps.User = _cur.GetString("Title");
_gps.UTC = _cur.GetString("DateTime");
// DistanceTo gives metres, so dividing by 1000 gives km before conversion to WdUnit; for example,
// from 44.4,11.2 an event at 44.5,11.3 comes out at about 14 km, which is within the default 200.
if (_gbln_near==anywheresoftware.b4a.keywords.Common.False || mostCurrent._alarmservice._convertdistance(_here.DistanceTo(_gps.Loca.getObject())/(double)1000,_unit)<=_max) { 
_eventlist.Add((Object)(_gps));};
 }
};
_cur.Close();
 };
// The flag is cleared before gplay starts, so only a call that follows a Map click opens gplay.
if (_filterenabled) { 
_filterenabled = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._gplay.getObject()));
 };
return "";
}
}
