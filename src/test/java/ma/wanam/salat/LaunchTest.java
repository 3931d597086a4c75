/*
 * Robolectric test of the launch path: the splash runs, its started intent is captured and
 * replayed into the main screen, and the timetable must end with six rows.
 */
package ma.wanam.salat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    /** The start: the splash opens the main screen, which builds its six rows. */
    @Test
    public void splashOpensMainScreen() throws Exception {
        assertTrue(app instanceof MainApplication);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(splash.get().getWindow().getDecorView().findViewById(android.R.id.content));

        Intent next = null;
        // The main looper is advanced in 250 ms steps, up to 100 times (25 seconds), until the
        // splash starts an activity; if none starts, next stays null and the next assertion fails.
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(SalatTimes.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The main screen is built from the splash's own intent, so any extras it carries reach
        // it.
        SalatTimes main = Robolectric.buildActivity(SalatTimes.class, next).setup().get();
        runServices();
        assertEquals(6, ((ListView) main.findViewById(R.id.timetable)).getAdapter().getCount());
    }
}
