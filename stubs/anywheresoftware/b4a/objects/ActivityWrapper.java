// Stand-in for B4A's Activity object: loads a layout into the activity and binds its views, adds menu items.
package anywheresoftware.b4a.objects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;

public class ActivityWrapper {
    private BA ba;
    private String eventName;

    public ActivityWrapper(BA ba, String eventName) {
        reinitializeForShell(ba, eventName);
    }

    public void reinitializeForShell(BA ba, String eventName) {
        this.ba = ba;
        this.eventName = eventName;
    }

    // Inflates the layout resource of that name and binds each view with an id to the module's field _<id>.
    public void LoadLayout(String name, BA ba) throws Exception {
        // B4A loads a designer layout file from the assets; this stub inflates the Android layout
        // resource of the lowercased name instead, and each view with an id needs a public _<id>
        // field of a ViewWrapper type.
        int id = ba.context.getResources().getIdentifier(name.toLowerCase(BA.cul), "layout", ba.context.getPackageName());
        LayoutInflater.from(ba.context).inflate(id, ba.vg, true);
        bind(ba, ba.vg);
    }

    private void bind(BA ba, View view) throws Exception {
        if (view.getId() != View.NO_ID && view != ba.vg) {
            String id = ba.context.getResources().getResourceEntryName(view.getId());
            Field f = ba.activity.getClass().getField("_" + id);
            ViewWrapper w = (ViewWrapper) f.getType().getDeclaredConstructor().newInstance();
            w.innerInitialize(ba, id, view);
            f.set(ba.activity, w);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                bind(ba, ((ViewGroup) view).getChildAt(i));
        }
    }

    public void AddMenuItem(CharSequence title, String eventName) {
        AddMenuItem3(title, eventName, null, false);
    }

    public void AddMenuItem2(CharSequence title, String eventName, Bitmap bitmap) {
        AddMenuItem3(title, eventName, bitmap, false);
    }

    public void AddMenuItem3(CharSequence title, String eventName, Bitmap bitmap, boolean addToBar) {
        BitmapDrawable drawable = bitmap == null ? null : new BitmapDrawable(ba.context.getResources(), bitmap);
        ((B4AActivity) ba.activity).addMenuItem(new B4AMenuItem(String.valueOf(title), drawable, eventName, addToBar));
    }

    public void setTitle(CharSequence title) {
        ba.activity.setTitle(title);
    }

    public void Finish() {
        ba.activity.finish();
    }

    public int getWidth() {
        return ba.vg.getWidth();
    }

    public int getHeight() {
        return ba.vg.getHeight();
    }
}
