// Stand-in for B4A's Notification, posted with Android's NotificationManager.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

public class NotificationWrapper {
    private Notification.Builder builder;

    public void Initialize() {
        NotificationManager nm = (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("b4a", "QuakeAware", NotificationManager.IMPORTANCE_DEFAULT));
        builder = new Notification.Builder(BA.applicationContext, "b4a");
    }

    public void setIcon(String drawableName) {
        builder.setSmallIcon(BA.applicationContext.getResources().getIdentifier(drawableName, "drawable", BA.applicationContext.getPackageName()));
    }

    public void setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
    }

    public void setVibrate(boolean vibrate) {
        // setDefaults replaces every default, so sound and light stay off; B4A's Vibrate toggles
        // only its own flag.
        builder.setDefaults(vibrate ? Notification.DEFAULT_VIBRATE : 0);
    }

    // Touching the notification opens the activity given.
    public void SetInfo2(BA ba, CharSequence title, CharSequence body, String tag, Object activity) {
        Intent in = new Intent(ba.context, (Class<?>) activity).putExtra("Notification_Tag", tag);
        builder.setContentTitle(title).setContentText(body)
                .setContentIntent(PendingIntent.getActivity(ba.context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public void Notify(int id) {
        NotificationManager nm = (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());
    }
}
