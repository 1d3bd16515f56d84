/*
 * A single Robolectric test that starts the main activity, runs the main looper's tasks due within
 * the next 10 ms, then checks that the labels are loaded, that the source default is "EMSC", and
 * that the scheduler service was started.
 */
package b4a.quakeaware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainLoadsItsLabelsAndStartsTheScheduler() throws Exception {
        // device.app is the application whose shadow records the started service checked at the
        // end.
        Device device = new Device();
        Robolectric.buildActivity(main.class).setup();
        // Advances the main looper 10 ms and runs what falls due, so work posted during activity
        // setup has run before the checks.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("Near me", main._labels.Get("gplay_menu_nearme"));
        assertEquals("EMSC", main._gstr_source);
        // getNextStartedService hands back the earliest startService intent recorded on the
        // application.
        assertEquals(scheduler.class.getName(), shadowOf(device.app).getNextStartedService().getComponent().getClassName());
    }
}
