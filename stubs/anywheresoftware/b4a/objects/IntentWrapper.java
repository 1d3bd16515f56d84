// Stand-in for B4A's Intent object.
package anywheresoftware.b4a.objects;

import android.content.Intent;

public class IntentWrapper {
    private Intent intent;

    public void setObject(Intent intent) {
        this.intent = intent;
    }

    public Intent getObject() {
        return intent;
    }
}
