// Stand-in for B4A's View object: a view of a loaded layout, bound to a module field.
package anywheresoftware.b4a.objects;

import android.view.View;

import anywheresoftware.b4a.BA;

public class ViewWrapper {
    public static int lastId;
    protected Object obj;

    public Object getObject() {
        return obj;
    }

    public void setObject(Object obj) {
        this.obj = obj;
    }

    public void innerInitialize(BA ba, String eventName, View view) {
        // The event name is ignored here, while B4A wires the view's events to it.
        obj = view;
    }
}
