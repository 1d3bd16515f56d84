/*
 * Shows the earthquake events held in the main module's event list as coloured markers on a Google
 * map inside an Android activity, with menu actions to change the map type, refit the view, switch
 * to a nearby filter, save a screenshot or share it. The lifecycle overrides create one
 * process-wide BA on the first launch, wait for the first layout pass, and then raise the globals,
 * activity_create and activity_resume events, which the matching static _-prefixed methods below
 * handle. Static fields such as mostCurrent, isFirst, previousOne and processBA are shared by
 * every instance, so event code always works through mostCurrent. Map work starts in
 * _mfragment_ready, which draws the markers and queues SetZoom to fit all events; menu handlers
 * clear and redraw the markers or go through _savescreenshot.
 */
package b4a.quakeaware;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.MapFragmentWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.samples.httputils2.httputils2service;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class gplay extends Activity implements B4AActivity{
	/**
	 * The instance that receives events; set in onCreate and onResume and cleared in onPause, so
	 * it is null while no instance is in front.
	 */
	public static gplay mostCurrent;
	/**
	 * Set once WaitForLayout has seen a nonzero width; each onCreate resets it, so every new
	 * instance waits for its own layout.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create has been raised in this process; it decides whether
	 * onCreate builds processBA or finishes an older instance.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Weak reference to an instance that was paused without finishing; the next onCreate finishes
     * it so only one instance stays alive.
     */
    public static WeakReference<Activity> previousOne;

	/**
	 * Name of the last PNG written by _savescreenshot, relative to the external root folder;
	 * _sharemap reads it right after saving.
	 */
	public static String _shotfilename = "";
	public static String _str_pics = "";
	public Common __c = null;
	public MapFragmentWrapper _mfragment = null;
	public MapFragmentWrapper.GoogleMapWrapper googleMap = null;
	public uk.co.martinpearman.b4a.googlemapsextras.GoogleMapsExtras mapsExtras = null;
	public PanelWrapper panel = null;
	public httputils2service _httputils2service = null;
	public main _main = null;
	public widgetservice _widgetservice = null;
	public scheduler _scheduler = null;
	public history _history = null;
	public alarmservice _alarmservice = null;
public static String  _process_globals() throws Exception{
return "";
}
	private Boolean onKeySubExist = null;
	private Boolean onKeyUpSubExist = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On the first launch the process-level BA is built and the handler subs are loaded; later
		// launches reuse it and only close a leftover instance.
		if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "b4a.quakeaware", "b4a.quakeaware.gplay");
            processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (gplay).");
				p.finish();
			}
		}
        // These steps run on every launch: mark this instance current and drop the stale activity
        // BA until afterFirstLayout builds a new one.
        processBA.runHook("oncreate", this, null);
		mostCurrent = this;
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The layout check is posted with a 5 ms delay, and only when the starter helper returns
        // true.
        if (ServiceHelper.StarterHelper.startFromActivity(processBA, wl, true))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the layout has a real width, then fixes the layout params to the
	 * measured size so later view code sees stable dimensions.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			// Stops polling if the layout was already handled or the instance was paused in the
			// meantime.
			if (afterFirstLayout || mostCurrent == null)
				return;
            if (mostCurrent.layout.getWidth() == 0 ) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Builds the activity-level BA and then raises globals, activity_create and activity_resume in
	 * that order; the globals event must come first because _activity_create uses the fields that
	 * _globals creates.
	 */
	private void afterFirstLayout() {
        // An instance that was replaced before its layout finished does nothing here.
        if (this != mostCurrent) {
            return;
        }
        activityBA = new BA(this, layout, processBA, "b4a.quakeaware", "b4a.quakeaware.gplay");
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // View ids restart at zero for each new activity BA.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
            processBA.raiseEvent2(null, true, "CREATE", true, "b4a.quakeaware.gplay", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (gplay) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// Cleared only after the create event, so _activity_create gets true exactly once per
		// process.
		isFirst = false;
		// The create handler may have paused or replaced this instance; in that case no resume
		// event is raised for it.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (gplay) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
             try {
                 // Called through reflection so it runs only on API 11 and later; it makes the
                 // system rebuild the options menu from the items that activity_create added.
                 Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
             } catch (Exception ex) {
                 ex.printStackTrace();
             }
        }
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
        try {
            // The action bar home button is turned on only when a home-click handler exists; any
            // reflection failure is printed and does not stop the menu.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
        // A hook that returns true takes over menu creation completely.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				try {
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM | android.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			// Event names are lowercased, so the item registered as "mnu_Near" raises
			// "mnu_near_click", which _mnu_near_click handles.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}	
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // The action bar home button has the fixed id android.R.id.home and is routed to
    // activity_actionbarhomeclick instead of a menu listener.
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    } else {
        return super.onOptionsItemSelected(item); 
    }
}
@Override
 public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
 
 }
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			// The item title is passed as the event sender and the event name gets the "_click"
			// suffix.
			processBA.raiseEvent(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    /**
     * Returns the class object that CallSubDelayed uses as its target, as in the SetZoom call in
     * _drawquakemarkers.
     */
    public static Class<?> getObject() {
        return gplay.class;
    }
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The lookup for an activity_keypress handler is done once per instance and cached.
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
		    // On API 18 and later the back key is handled in a posted runnable and always reported
		    // as consumed here; the handler result is applied later by runDirectly.
		    if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
		        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                HandleKeyDelayed hk = new HandleKeyDelayed();
			    hk.kc = keyCode;
			    BA.handler.post(hk);
			    return true;
		    }
            else {
			    if (new HandleKeyDelayed().runDirectly(keyCode))
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			// A null or true result from the handler consumes the key; false lets back finish the
			// activity and lets other keys fall through to the default handling.
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
				finish();
                return true;
            }
            return false;
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		// The keyup handler lookup is cached the same way; null or true from the handler consumes
		// the event.
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // _activity is null when the instance pauses before afterFirstLayout ran, so no pause
        // event is raised for it.
        if (_activity == null)
            return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        // isFinishing is passed as the UserClosed flag: true when the activity is closing, false
        // when it only goes to the background.
        BA.LogInfo("** Activity (gplay) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        processBA.setActivityPaused(true);
        // After pause no instance is current, so delayed work such as ResumeMessage and
        // WaitForLayout stops early.
        mostCurrent = null;
        // Only an instance that is still alive is kept, so the next onCreate can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// The resume event is posted so it runs after the system finishes onResume; the first
        	// resume comes from afterFirstLayout instead.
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
			// Skips the event if another instance took over or this one paused again before the
			// message ran.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
	        BA.LogInfo("** Activity (gplay) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
	      android.content.Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
        // Only the request and result codes reach the hook; the intent goes to processBA alone.
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        Object[] res;
        // Only the first permission is reported as a name and a granted flag; an empty request
        // gives an empty name and false.
        if (permissions.length > 0)
            res = new Object[] {permissions[0], grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED};
        else
            res = new Object[] {"", false};
	    processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, res); 		
            
    }

public static void initializeProcessGlobals() {
             try {
                // Runs the main module's process globals through reflection on the package name
                // plus ".main"; any failure is rethrown unchecked and ends activity creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    
       }
/**
 * Loads the "Map" layout, warns if Play services are missing but still goes on, builds the menu
 * and sets the title; the map itself is set up later in _mfragment_ready.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
anywheresoftware.b4a.objects.drawable.BitmapDrawable _id = null;
uk.co.martinpearman.b4a.androidresources.AndroidResources _r = null;
mostCurrent._activity.LoadLayout("Map",mostCurrent.activityBA);
if (!mostCurrent._mfragment.IsGooglePlayServicesAvailable(mostCurrent.activityBA)) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToString(mostCurrent._main._labels.Get((Object)("gplay_err_gplay"))),anywheresoftware.b4a.keywords.Common.True);};
_id = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
_r = new uk.co.martinpearman.b4a.androidresources.AndroidResources();
// Newer Android versions use the app's own menu icons, older ones the system icons
if (mostCurrent._main._phone.getSdkVersion()>android.os.Build.VERSION_CODES.KITKAT) { 
// On newer versions the first two items get app drawables and the True flag puts them in the
// action bar; "extends" stays a plain menu item.
_id.setObject((android.graphics.drawable.BitmapDrawable)(_r.GetApplicationDrawable("ic_map_white_24dp")));
mostCurrent._activity.AddMenuItem3(BA.ObjectToString(mostCurrent._main._labels.Get((Object)("gplay_menu_map"))),"mnu_type",_id.getBitmap(),anywheresoftware.b4a.keywords.Common.True);
_id.setObject((android.graphics.drawable.BitmapDrawable)(_r.GetApplicationDrawable("ic_visibility_white_24dp")));
mostCurrent._activity.AddMenuItem3(BA.ObjectToString(mostCurrent._main._labels.Get((Object)("gplay_menu_nearme"))),"mnu_Near",_id.getBitmap(),anywheresoftware.b4a.keywords.Common.True);
mostCurrent._activity.AddMenuItem(BA.ObjectToString(mostCurrent._main._labels.Get((Object)("gplay_menu_extends"))),"mnu_show");
 }else {
// Older versions take built-in system icons through the phone object, and "extends" also gets an
// icon.
_id.setObject((android.graphics.drawable.BitmapDrawable)(mostCurrent._main._phone.GetResourceDrawable(android.R.drawable.ic_menu_mapmode)));
mostCurrent._activity.AddMenuItem3(BA.ObjectToString(mostCurrent._main._labels.Get((Object)("gplay_menu_map"))),"mnu_type",_id.getBitmap(),anywheresoftware.b4a.keywords.Common.True);
_id.setObject((android.graphics.drawable.BitmapDrawable)(mostCurrent._main._phone.GetResourceDrawable(android.R.drawable.ic_menu_view)));
mostCurrent._activity.AddMenuItem3(BA.ObjectToString(mostCurrent._main._labels.Get((Object)("gplay_menu_nearme"))),"mnu_Near",_id.getBitmap(),anywheresoftware.b4a.keywords.Common.True);
_id.setObject((android.graphics.drawable.BitmapDrawable)(mostCurrent._main._phone.GetResourceDrawable(android.R.drawable.ic_menu_zoom)));
mostCurrent._activity.AddMenuItem2(BA.ObjectToString(mostCurrent._main._labels.Get((Object)("gplay_menu_extends"))),"mnu_show",_id.getBitmap());
 };
// Screenshot and share are plain items without icons on every version.
mostCurrent._activity.AddMenuItem(BA.ObjectToString(mostCurrent._main._labels.Get((Object)("gplay_menu_shot"))),"mnu_shot");
mostCurrent._activity.AddMenuItem(BA.ObjectToString(mostCurrent._main._labels.Get((Object)("gplay_menu_share"))),"mnu_share");
mostCurrent._activity.setTitle(_buildtitle());
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_resume() throws Exception{
return "";
}
/**
 * Title priority is search, then near, then source; " + " or " - " follows the history flag.
 * Example: history true, near false, source "EMSC", search "" gives "QuakeAware + EMSC"; a
 * non-empty search gives "QuakeAware + Search" whatever near is.
 */
public static String  _buildtitle() throws Exception{
String _src = "";
String _n = "";
String _s = "";
_src = ("QuakeAware"+(mostCurrent._main._gbln_history?" + ":" - ")+mostCurrent._main._gstr_source);
_n = (mostCurrent._main._gbln_near?"QuakeAware"+(mostCurrent._main._gbln_history?" + ":" - ")+"Near":_src);
_s = (mostCurrent._main._gstr_search.equals("")?_n:"QuakeAware"+(mostCurrent._main._gbln_history?" + ":" - ")+"Search");
return _s;
}
/**
 * Takes the text from index 1 up to the first space after it, so "#42 rest" gives "42"; an empty
 * result becomes "0". The line must hold a space after index 1, otherwise substring throws.
 */
public static String  _firsttoken(String _line) throws Exception{
String _s = "";
// Text between the first character and the next space
_s = _line.substring((int) (1),_line.indexOf(" ", 1));
return (_s.equals("")?"0":_s);
}
/**
 * Runs on each activity creation, so every instance starts with new map wrappers and empty
 * screenshot names.
 */
public static String  _globals() throws Exception{
mostCurrent._mfragment = new MapFragmentWrapper();
mostCurrent.googleMap = new MapFragmentWrapper.GoogleMapWrapper();
mostCurrent.mapsExtras = new uk.co.martinpearman.b4a.googlemapsextras.GoogleMapsExtras();
mostCurrent.panel = new PanelWrapper();
_shotfilename = "";
_str_pics = "";
return "";
}
public static String  _sharemap() throws Exception{
com.madelephantstudios.MESShareLibrary.MESShareLibrary _share = null;
_savescreenshot((int) (1));
_share = new com.madelephantstudios.MESShareLibrary.MESShareLibrary();
_share.sharebinary(mostCurrent.activityBA,"file://"+anywheresoftware.b4a.keywords.Common.File.getDirRootExternal()+"/"+_shotfilename,"image/png","Share Map","QuakeAware");
return "";
}
/**
 * The three marker bitmaps come from app drawables named red, green and yellow; a missing drawable
 * is logged and its bitmap is left null.
 */
public static String  _drawquakemarkers(int _z) throws Exception{
int _i = 0;
main._gpscol _gps = null;
uk.co.martinpearman.b4a.androidresources.AndroidResources _res = null;
anywheresoftware.b4a.objects.drawable.BitmapDrawable _bd = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _green = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _yellow = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _red = null;
Object _s = null;
uk.co.martinpearman.b4a.com.google.android.gms.maps.model.BitmapDescriptor _myiconbitmap = null;
uk.co.martinpearman.b4a.com.google.android.gms.maps.model.BitmapDescriptorFactory _bitmapdescriptorfactory = null;
uk.co.martinpearman.b4a.com.google.android.gms.maps.model.MarkerOptions _opt = null;
anywheresoftware.b4a.objects.MapFragmentWrapper.MarkerWrapper _marker = null;
_marker = new anywheresoftware.b4a.objects.MapFragmentWrapper.MarkerWrapper();
_gps = new main._gpscol();
_res = new uk.co.martinpearman.b4a.androidresources.AndroidResources();
_green = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_yellow = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_red = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_s = new Object();
_bd = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
_s = _res.GetApplicationDrawable("red");
if (_s== null) { 
anywheresoftware.b4a.keywords.Common.Log("Drawable NOT FOUND");
_red.setObject((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
 }else {
_bd.setObject((android.graphics.drawable.BitmapDrawable)(_s));
_red.setObject(_bd.getBitmap());
 };
_s = _res.GetApplicationDrawable("green");
if (_s== null) { 
anywheresoftware.b4a.keywords.Common.Log("Drawable NOT FOUND");
_green.setObject((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
 }else {
_bd.setObject((android.graphics.drawable.BitmapDrawable)(_s));
_green.setObject(_bd.getBitmap());
 };
_s = _res.GetApplicationDrawable("yellow");
if (_s== null) { 
anywheresoftware.b4a.keywords.Common.Log("Drawable NOT FOUND");
_yellow.setObject((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
 }else {
_bd.setObject((android.graphics.drawable.BitmapDrawable)(_s));
_yellow.setObject(_bd.getBitmap());
 };
_myiconbitmap = new uk.co.martinpearman.b4a.com.google.android.gms.maps.model.BitmapDescriptor();
_bitmapdescriptorfactory = new uk.co.martinpearman.b4a.com.google.android.gms.maps.model.BitmapDescriptorFactory();
_opt = new uk.co.martinpearman.b4a.com.google.android.gms.maps.model.MarkerOptions();
// A single options object is reused for every marker; the icon, anchor, position and title are
// overwritten before each AddMarker call.
_opt.Initialize();
// One marker per event, coloured by magnitude: green below 3, yellow below 5, red from 5
{
final int step16 = 1;
final int limit16 = mostCurrent._main._eventlist.getSize()-1;
_i = (int) (0) ;
for (;_i <= limit16 ;_i = _i + step16 ) {
// Each branch sets the icon, centers the anchor, and builds a title from the event's User,
// magnitude with one decimal and UTC fields. Example: Mag 4.2 fails the first test, passes the
// second and gets yellow; exactly 3.0 also goes to yellow, exactly 5.0 to red.
_gps = (main._gpscol)(mostCurrent._main._eventlist.Get(_i));
if (_gps.Mag<3) { 
_opt.Icon(_bitmapdescriptorfactory.FromBitmap(_green.getObject()).getObject()).Anchor((float) (0.5),(float) (0.5));
_opt.Position2(_gps.Loca.getLatitude(),_gps.Loca.getLongitude()).Title(_gps.User+" "+anywheresoftware.b4a.keywords.Common.NumberFormat(_gps.Mag,(int) (1),(int) (1))+" ML "+_gps.UTC);
mostCurrent.mapsExtras.AddMarker(mostCurrent.googleMap.getObject(),_opt.getObject());
 };
if (_gps.Mag>=3 && _gps.Mag<5) { 
_opt.Icon(_bitmapdescriptorfactory.FromBitmap(_yellow.getObject()).getObject()).Anchor((float) (0.5),(float) (0.5));
_opt.Position2(_gps.Loca.getLatitude(),_gps.Loca.getLongitude()).Title(_gps.User+" "+anywheresoftware.b4a.keywords.Common.NumberFormat(_gps.Mag,(int) (1),(int) (1))+" ML "+_gps.UTC);
mostCurrent.mapsExtras.AddMarker(mostCurrent.googleMap.getObject(),_opt.getObject());
 };
if (_gps.Mag>=5) { 
_opt.Icon(_bitmapdescriptorfactory.FromBitmap(_red.getObject()).getObject()).Anchor((float) (0.5),(float) (0.5));
_opt.Position2(_gps.Loca.getLatitude(),_gps.Loca.getLongitude()).Title(_gps.User+" "+anywheresoftware.b4a.keywords.Common.NumberFormat(_gps.Mag,(int) (1),(int) (1))+" ML "+_gps.UTC);
mostCurrent.mapsExtras.AddMarker(mostCurrent.googleMap.getObject(),_opt.getObject());
 };
 }
};
// Zoom mode 0 refits the camera to all events through a delayed SetZoom call; any other value
// keeps the current view, as after a map type change.
if (_z==0) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed(mostCurrent.activityBA,gplay.getObject(),"SetZoom");
 };
return "";
}
public static String  _mfragment_click(anywheresoftware.b4a.objects.MapFragmentWrapper.LatLngWrapper _location) throws Exception{
return "";
}
/**
 * Returning true consumes the click after opening the info window, so the map does not run its own
 * marker-click handling.
 */
public static boolean  _mfragment_markerclick(anywheresoftware.b4a.objects.MapFragmentWrapper.MarkerWrapper _marker) throws Exception{
_marker.setInfoWindowShown(anywheresoftware.b4a.keywords.Common.True);
return true;
}
/**
 * Runs when the map fragment is ready; if no map is available only an error toast is shown and no
 * markers are drawn.
 */
public static String  _mfragment_ready() throws Exception{
anywheresoftware.b4a.keywords.Common.Log("map ready");
mostCurrent.googleMap = mostCurrent._mfragment.GetMap();
if (mostCurrent.googleMap.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToString(mostCurrent._main._labels.Get((Object)("gplay_err_map"))),anywheresoftware.b4a.keywords.Common.True);
 }else {
// The map starts in hybrid mode, and drawing with zoom mode 0 fits the camera to all events.
mostCurrent.googleMap.setMapType(mostCurrent.googleMap.TYPE_HYBRID);
_drawquakemarkers((int) (0));
 };
return "";
}
/**
 * Turns on the main module's filter, queues its near-me and filter subs, and closes this map; the
 * queued subs run after this handler returns.
 */
public static String  _mnu_near_click() throws Exception{
mostCurrent._main._filterenabled = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.CallSubDelayed(mostCurrent.activityBA,mostCurrent._main.getObject(),"mnu_near_Click");
anywheresoftware.b4a.keywords.Common.CallSubDelayed(mostCurrent.activityBA,mostCurrent._main.getObject(),"filtermap");
mostCurrent._activity.Finish();
return "";
}
public static String  _mnu_share_click() throws Exception{
_sharemap();
return "";
}
public static String  _mnu_shot_click() throws Exception{
_savescreenshot((int) (0));
return "";
}
/**
 * Clears all markers and redraws them with zoom mode 0, so the camera fits all events again.
 */
public static String  _mnu_show_click() throws Exception{
mostCurrent.googleMap.Clear();
_drawquakemarkers((int) (0));
return "";
}
public static String  _mnu_type_click() throws Exception{
anywheresoftware.b4a.objects.collections.List _list = null;
int _ccode = 0;
_list = new anywheresoftware.b4a.objects.collections.List();
_list.Initialize();
_list.Add((Object)(mostCurrent._main._labels.Get((Object)("gplay_menu_sat"))));
_list.Add((Object)(mostCurrent._main._labels.Get((Object)("gplay_menu_str"))));
_list.Add((Object)(mostCurrent._main._labels.Get((Object)("gplay_menu_hyb"))));
_list.Add((Object)(mostCurrent._main._labels.Get((Object)("gplay_menu_ter"))));
// InputList returns the picked index or a negative value on cancel; the indexes follow the order
// the four labels were added.
_ccode = anywheresoftware.b4a.keywords.Common.InputList(_list,BA.ObjectToString(mostCurrent._main._labels.Get((Object)("gplay_menu_type"))),(int) (0),mostCurrent.activityBA);
if (_ccode>-1) { 
switch (_ccode) {
case 0: {
mostCurrent.googleMap.setMapType(mostCurrent.googleMap.TYPE_SATELLITE);
 break; }
case 1: {
mostCurrent.googleMap.setMapType(mostCurrent.googleMap.TYPE_NORMAL);
 break; }
case 2: {
mostCurrent.googleMap.setMapType(mostCurrent.googleMap.TYPE_HYBRID);
 break; }
case 3: {
mostCurrent.googleMap.setMapType(mostCurrent.googleMap.TYPE_TERRAIN);
 break; }
default: {
 break; }
}
;
// A map type change clears and redraws markers with zoom mode 1, which keeps the current camera.
mostCurrent.googleMap.Clear();
_drawquakemarkers((int) (1));
 };
return "";
}
/**
 * Moves the camera to the last event in the list; with exactly one event it uses zoom 20,
 * otherwise it keeps the current zoom, and with an empty list it does nothing.
 */
public static String  _movecameratolatest() throws Exception{
anywheresoftware.b4a.objects.MapFragmentWrapper.CameraPositionWrapper _cp = null;
main._gpscol _gps = null;
int _i = 0;
float _z = 0f;
_cp = new anywheresoftware.b4a.objects.MapFragmentWrapper.CameraPositionWrapper();
_gps = new main._gpscol();
_i = mostCurrent._main._eventlist.getSize();
_z = 0f;
if (_i==1) { 
_z = (float) (20);
 }else {
_z = mostCurrent.googleMap.getCameraPosition().getZoom();
 };
if (_i>0) { 
_gps = (main._gpscol)(mostCurrent._main._eventlist.Get(_i-1));
_cp.Initialize(_gps.Loca.getLatitude(),_gps.Loca.getLongitude(),_z);
mostCurrent.googleMap.MoveCamera(_cp.getObject());
 };
return "";
}
public static String  _savescreenshot(int _nomsg) throws Exception{
Reflection _r = null;
Reflection _c = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper _canvas = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
long _n = 0L;
String _filename = "";
_r = new Reflection();
_c = new Reflection();
_bmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_canvas = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// Sets the shared DateTime date format for the process, so other code that formats dates later
// also gets this twelve-digit year-to-second pattern.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyMMddHHmmss");
_n = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
// Mode 0 names the file by the current time and shows a toast; any other mode writes
// QuakeAware.png every time and stays silent.
_filename = ((_nomsg==0) ? anywheresoftware.b4a.keywords.Common.DateTime.Date(_n) : "QuakeAware");
// Draw the activity's root view into a bitmap of the activity's size
_r.Target = _r.GetActivityBA(processBA);
// The activity BA field "vg" holds the root view group, and the canvas wrapper field "canvas"
// holds the real Canvas; calling draw on the view paints the whole screen into the mutable bitmap.
_r.Target = _r.GetField("vg");
_bmp.InitializeMutable(mostCurrent._activity.getWidth(),mostCurrent._activity.getHeight());
_canvas.Initialize2(_bmp.getObject());
_c.Target = (Object)(_canvas);
_c.Target = _c.GetField("canvas");
_r.RunMethod4("draw",new Object[]{_c.Target},new String[]{"android.graphics.Canvas"});
// The file goes to the external root folder and replaces any file with that name, since the append
// flag is False.
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirRootExternal(),_filename+".png",anywheresoftware.b4a.keywords.Common.False);
_bmp.WriteToStream(_out.getObject(),(int) (100),BA.getEnumFromString(Bitmap.CompressFormat.class, "PNG"));
_out.Close();
if (_nomsg==0) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToString(mostCurrent._main._labels.Get((Object)("gplay_msg_shot")))+" "+anywheresoftware.b4a.keywords.Common.File.getDirRootExternal()+"/"+_filename+".png",anywheresoftware.b4a.keywords.Common.False);
 };
// Stored after writing so _sharemap can build the path to the same file.
_shotfilename = _filename+".png";
return "";
}
/**
 * Scans all events to find the lowest and highest latitude and longitude, then fits the camera to
 * that box.
 */
public static String  _setzoom() throws Exception{
double _min_lat = 0;
double _max_lat = 0;
double _min_lon = 0;
double _max_lon = 0;
int _i = 0;
int _msize = 0;
main._gpscol _gps = null;
anywheresoftware.b4a.objects.MapFragmentWrapper.LatLngWrapper _sw = null;
anywheresoftware.b4a.objects.MapFragmentWrapper.LatLngWrapper _ne = null;
_min_lat = 0;
_min_lon = 0;
_max_lat = 0;
_max_lon = 0;
_i = (int) (0);
_msize = (int) (0);
_gps = new main._gpscol();
// Bounding box of all events
{
final int step7 = 1;
final int limit7 = mostCurrent._main._eventlist.getSize()-1;
_i = (int) (0) ;
for (;_i <= limit7 ;_i = _i + step7 ) {
_msize = mostCurrent._main._eventlist.getSize();
_gps = (main._gpscol)(mostCurrent._main._eventlist.Get(_i));
// The first event sets all four bounds so the zero starting values never count as a coordinate.
if (_i==0) { 
_min_lat = _gps.Loca.getLatitude();
_max_lat = _gps.Loca.getLatitude();
_min_lon = _gps.Loca.getLongitude();
_max_lon = _gps.Loca.getLongitude();
 };
if (_min_lat>_gps.Loca.getLatitude()) { 
_min_lat = _gps.Loca.getLatitude();
 };
if (_min_lon>_gps.Loca.getLongitude()) { 
_min_lon = _gps.Loca.getLongitude();
 };
if (_max_lat<_gps.Loca.getLatitude()) { 
_max_lat = _gps.Loca.getLatitude();
 };
if (_max_lon<_gps.Loca.getLongitude()) { 
_max_lon = _gps.Loca.getLongitude();
 };
 }
};
// _msize is set only inside the loop, so an empty list gives 0; with zero or one event the camera
// is not moved, because a single point gives no box.
if (_msize>1) { 
_sw = new anywheresoftware.b4a.objects.MapFragmentWrapper.LatLngWrapper();
_ne = new anywheresoftware.b4a.objects.MapFragmentWrapper.LatLngWrapper();
_sw.Initialize(_min_lat,_min_lon);
_ne.Initialize(_max_lat,_max_lon);
// Padding is 10% of the shorter screen side
if (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)>anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)) { 
_zoomtobounds(mostCurrent.googleMap,_sw,_ne,(int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (10),mostCurrent.activityBA)));
 }else {
_zoomtobounds(mostCurrent.googleMap,_sw,_ne,(int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (10),mostCurrent.activityBA)));
 };
 };
return "";
}
/**
 * Builds a LatLngBounds from the south-west and north-east corners through reflection, turns it
 * into a camera update with the given pixel padding, and applies it at once with moveCamera.
 */
public static String  _zoomtobounds(MapFragmentWrapper.GoogleMapWrapper _map,MapFragmentWrapper.LatLngWrapper _sw,MapFragmentWrapper.LatLngWrapper _ne,int _padding) throws Exception{
Reflection _r = null;
Reflection _c = null;
Reflection _bounds = null;
_r = new Reflection();
_c = new Reflection();
_bounds = new Reflection();
_bounds.Target = _bounds.CreateObject2("com.google.android.gms.maps.model.LatLngBounds",new Object[]{(Object)(_sw.getObject()),(Object)(_ne.getObject())},new String[]{"com.google.android.gms.maps.model.LatLng","com.google.android.gms.maps.model.LatLng"});
_c.Target = _r.RunStaticMethod("com.google.android.gms.maps.CameraUpdateFactory","newLatLngBounds",new Object[]{_bounds.Target,(Object)(_padding)},new String[]{"com.google.android.gms.maps.model.LatLngBounds","java.lang.int"});
_r.Target = (Object)(_map.getObject());
_r.RunMethod4("moveCamera",new Object[]{_c.Target},new String[]{"com.google.android.gms.maps.CameraUpdate"});
return "";
}
}
