// Stand-in for the B4A runtime's Msgbox: the modal dialog that is open, closed when its activity pauses.
package anywheresoftware.b4a;

import android.app.Dialog;

public class Msgbox {
    public static boolean isDismissing;
    public static Dialog dialog;

    public static void dismiss(boolean closeAll) {
        if (dialog != null) {
            isDismissing = true;
            dialog.cancel();
            dialog = null;
        }
    }
}
