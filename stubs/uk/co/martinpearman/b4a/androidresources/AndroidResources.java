// Stand-in for Martin Pearman's AndroidResources library: looks up the app's own drawables by name.
package uk.co.martinpearman.b4a.androidresources;

import android.content.Context;
import android.graphics.drawable.Drawable;

import anywheresoftware.b4a.BA;

public class AndroidResources {
    public Drawable GetApplicationDrawable(String name) {
        Context ctx = BA.applicationContext;
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        return id == 0 ? null : ctx.getResources().getDrawable(id, null);
    }
}
