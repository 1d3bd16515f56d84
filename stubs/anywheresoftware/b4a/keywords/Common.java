// Stand-in for B4A's Common keywords: the members this app calls, on Android's own API.
package anywheresoftware.b4a.keywords;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Arrays;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    /**
     * Fixed at 1 in this stub, whereas B4A's Density is the screen's scale taken from the display,
     * so dip sizes come out unscaled here.
     */
    public static float Density = 1f;
    public static final DateTime DateTime = null;
    public static final File File = null;

    public static void Log(String message) {
        Log.i("B4A", message);
    }

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static boolean Not(boolean value) {
        return !value;
    }

    public static long Round(double number) {
        return Math.round(number);
    }

    public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
        return NumberFormat2(number, minimumIntegers, maximumFractions, 0, true);
    }

    public static String NumberFormat2(double number, int minimumIntegers, int maximumFractions, int minimumFractions, boolean groupingUsed) {
        java.text.NumberFormat nf = java.text.NumberFormat.getInstance(BA.cul);
        nf.setMinimumIntegerDigits(minimumIntegers);
        nf.setMaximumFractionDigits(maximumFractions);
        nf.setMinimumFractionDigits(minimumFractions);
        nf.setGroupingUsed(groupingUsed);
        return nf.format(number);
    }

    public static List ArrayToList(Object[] array) {
        List list = new List();
        list.Initialize();
        list.getObject().addAll(Arrays.asList(array));
        return list;
    }

    public static Exception LastException(BA ba) {
        return ba.getLastException();
    }

    public static float PerXToCurrent(float percent, BA ba) {
        return ba.vg.getWidth() * percent / 100;
    }

    public static float PerYToCurrent(float percent, BA ba) {
        return ba.vg.getHeight() * percent / 100;
    }

    // A component is a module's class, or its name ("" for the caller's own module).
    private static Class<?> getComponentClass(BA ba, Object component) throws ClassNotFoundException {
        if (component instanceof Class)
            return (Class<?>) component;
        String name = ((String) component).toLowerCase(BA.cul);
        return Class.forName(name.length() == 0 ? ba.className : ba.packageName + "." + name);
    }

    public static void StartActivity(BA ba, Object component) throws ClassNotFoundException {
        Intent in = new Intent(ba.context, getComponentClass(ba, component));
        if (!(ba.context instanceof android.app.Activity))
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ba.context.startActivity(in);
    }

    public static void StartService(BA ba, Object component) throws ClassNotFoundException {
        ba.context.startService(new Intent(ba.context, getComponentClass(ba, component)));
    }

    // The alarm's broadcast reaches the module's receiver <module>_BR, which starts the service.
    public static void StartServiceAt(BA ba, Object component, long time, boolean duringSleep) throws ClassNotFoundException {
        Class<?> cls = getComponentClass(ba, component);
        Intent in = new Intent(ba.context, Class.forName(cls.getName() + "$" + cls.getSimpleName() + "_BR"));
        PendingIntent pi = PendingIntent.getBroadcast(ba.context, 1, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) ba.context.getSystemService(Context.ALARM_SERVICE);
        am.set(duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, pi);
    }

    public static void CallSubDelayed(BA ba, Object component, String sub) throws ClassNotFoundException {
        CallSubDelayed2(ba, component, sub, new Object[0]);
    }

    // Runs the module's sub after the current message; a paused activity runs it once it resumes.
    public static void CallSubDelayed2(BA ba, Object component, final String sub, final Object... args) throws ClassNotFoundException {
        final Class<?> cls = getComponentClass(ba, component);
        BA.handler.post(new Runnable() {
            public void run() {
                try {
                    // The target module is not started here: its processBA must already be set or
                    // a NullPointerException follows, whereas B4A starts a service or activity
                    // that is not running.
                    final BA target = (BA) cls.getField("processBA").get(null);
                    target.runWhenResumed(new Runnable() {
                        public void run() {
                            target.raiseEvent2(null, true, sub, false, args);
                        }
                    });
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    // A modal list: the main thread's messages keep flowing until an item is chosen or the dialog is cancelled.
    public static int InputList(List items, CharSequence title, int checkedItem, BA ba) throws Exception {
        final int[] result = {-3, 0};
        CharSequence[] texts = new CharSequence[items.getSize()];
        for (int i = 0; i < texts.length; i++)
            texts[i] = String.valueOf(items.Get(i));
        // checkedItem is ignored and the items are shown plainly, whereas B4A shows a
        // single-choice list with that item checked (none for -1).
        AlertDialog dialog = new AlertDialog.Builder(ba.context).setTitle(title)
                .setItems(texts, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        result[0] = which;
                    }
                }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                result[1] = 1;
            }
        });
        Msgbox.dialog = dialog;
        dialog.show();
        MessageQueue queue = android.os.Looper.myQueue();
        Method next = MessageQueue.class.getDeclaredMethod("next");
        next.setAccessible(true);
        while (result[1] == 0) {
            Message msg = (Message) next.invoke(queue);
            msg.getTarget().dispatchMessage(msg);
        }
        Msgbox.dialog = null;
        return result[0];
    }
}
