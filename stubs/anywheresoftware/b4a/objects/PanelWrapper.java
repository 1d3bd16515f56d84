// Stand-in for B4A's Panel object: a view wrapper for a ViewGroup (gplay only declares one).
package anywheresoftware.b4a.objects;

public class PanelWrapper extends ViewWrapper {
}
