// Stand-in for the B4A runtime's BA: a module's event hub. It finds a module's subs by name and calls them,
// and tells whether the module (an activity) is paused, keeping the delayed calls for its resume.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BA {
    public static Context applicationContext;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Locale cul = Locale.US;

    public final Context context;
    public final String packageName;
    public final String className;
    public final BA sharedProcessBA;
    public final BALayout vg;
    public Activity activity;
    public Service service;
    public WeakReference<BA> activityBA;
    public HashMap<String, Method> htSubs;
    private Exception lastException;
    private boolean activityPaused = true;
    private final ArrayList<Runnable> messagesDuringPause = new ArrayList<Runnable>();

    public BA(Context ctx, BALayout vg, BA processBA, String packageName, String className) {
        if (applicationContext == null)
            applicationContext = ctx.getApplicationContext();
        this.context = ctx;
        this.vg = vg;
        this.packageName = packageName;
        this.className = className;
        this.sharedProcessBA = processBA == null ? this : processBA;
        this.htSubs = processBA == null ? new HashMap<String, Method>() : processBA.htSubs;
        if (ctx instanceof Activity)
            activity = (Activity) ctx;
    }

    public void loadHtSubs(Class<?> cls) {
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().startsWith("_") && Modifier.isStatic(m.getModifiers()))
                htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
        }
    }

    public boolean subExists(String sub) {
        return htSubs.containsKey(sub.toLowerCase(cul));
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /**
     * Here sender and allowDuringPause are ignored, and the sub runs at once even while the
     * activity is paused; B4A's BA skips an event raised during pause unless allowDuringPause is
     * set.
     */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing, Object... params) {
        Method m = htSubs.get(event.toLowerCase(cul));
        if (m == null) {
            if (throwErrorIfMissing)
                throw new RuntimeException("Sub " + event + " was not found.");
            return null;
        }
        try {
            return m.invoke(null, params);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event, final boolean throwErrorIfMissing, final Object[] params) {
        handler.post(new Runnable() {
            public void run() {
                raiseEvent2(sender, false, event, throwErrorIfMissing, params);
            }
        });
    }

    // Runs the message now, or keeps it until the module resumes.
    public void runWhenResumed(Runnable message) {
        if (sharedProcessBA.activityPaused)
            sharedProcessBA.messagesDuringPause.add(message);
        else
            message.run();
    }

    public void setActivityPaused(boolean paused) {
        sharedProcessBA.activityPaused = paused;
        if (!paused) {
            for (Runnable r : sharedProcessBA.messagesDuringPause)
                handler.post(r);
            sharedProcessBA.messagesDuringPause.clear();
        }
    }

    public boolean runHook(String hookName, Object target, Object[] args) {
        return false; // this app registers no hooks
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false; // B4A's debugger shell is not part of this host
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public Exception getLastException() {
        return lastException;
    }

    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        LogInfo("Activity result " + requestCode + " (" + resultCode + "): this app waits for none.");
    }

    public static void LogInfo(String message) {
        Log.i("B4A", message);
    }

    public static int switchObjectToInt(Object value, Object... options) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value))
                return i;
        }
        return -1;
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public static boolean ObjectToBoolean(Object o) {
        return o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean(String.valueOf(o));
    }

    public static String NumberToString(double d) {
        return d == (long) d ? String.valueOf((long) d) : String.valueOf(d);
    }

    public static <T extends Enum<T>> T getEnumFromString(Class<T> cls, String name) {
        return Enum.valueOf(cls, name);
    }
}
