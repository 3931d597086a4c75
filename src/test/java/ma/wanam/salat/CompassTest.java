/*
 * Robolectric tests of the Qibla tab. Each test saves or fakes what the compass needs, launches
 * the main screen through AppTest, then checks the result. One switches to the second tab, draws
 * the compass view on an offscreen bitmap and reads the shadow canvas history for the cardinal
 * labels, two paths, a yellow sun circle and, at a longitude where the moon is high, four arcs.
 * The other registers fake accelerometer and magnetometer sensors, sends one reading from each,
 * reads the view's private bearing by reflection and checks that pausing the screen removes every
 * sensor listener.
 */
package ma.wanam.salat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import ma.wanam.salat.view.QiblaCompassView;

import org.joda.Astronomy;
import org.joda.SkyCalculator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassTest extends AppTest {

    /** Opens the Qibla tab for a saved place and draws the compass. */
    private ShadowCanvas drawCompassAt(float latitude, float longitude) throws Exception {
        // The place is committed before launchMain so that the new screen already finds it; commit
        // writes synchronously.
        MainApplication.preferences.edit().putFloat("latitude", latitude)
                .putFloat("longitude", longitude).commit();
        SalatTimes main = launchMain();
        ((TabHost) main.findViewById(R.id.tabs)).setCurrentTab(1);
        // The tab switch has to come first, or the view is not shown and isShown fails.
        QiblaCompassView compass = main.findViewById(R.id.compass_view);
        assertTrue(compass.isShown());
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888));
        compass.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void qiblaTabDrawsDialQiblaSunAndMoon() throws Exception {
        // Where it is noon now, the sun stands high.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The sun moves one degree of longitude every four minutes, so the minutes since UTC
        // midnight divided by 4, taken from 180, give the longitude where it is about noon. At
        // 06:00 UTC: 180 - 360 / 4 = 90, so 90° east.
        float noon = (float) (180 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)) / 4.0);
        ShadowCanvas canvas = drawCompassAt(20f, noon);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        assertTrue(texts.containsAll(java.util.Arrays.asList(app.getString(R.string.cardinal_north),
                app.getString(R.string.cardinal_east), app.getString(R.string.cardinal_south),
                app.getString(R.string.cardinal_west))));
        // Exactly two paths are expected; any further path drawn with a paint would break this
        // count.
        assertEquals(2, canvas.getPathPaintHistoryCount()); // the Qibla arrow and the needle
        boolean sun = false;
        // The sun counts as drawn if any circle uses pure yellow.
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
            sun |= canvas.getDrawnCircle(i).paint.getColor() == Color.YELLOW;
        }
        assertTrue(sun);

        // Where the moon is up, its lit part is drawn as arcs.
        double jd = Astronomy.toJulianDay(Calendar.getInstance());
        float moonUp = 0;
        // Longitudes are probed from -180 to 170 in steps of 10, and the last one where the moon
        // stands above 20° wins; if none qualifies, moonUp stays 0.
        for (int lng = -180; lng < 180; lng += 10) {
            // The same 20 is passed as the latitude to drawCompassAt below, so the probed sky
            // matches the drawn place.
            if (new SkyCalculator(jd, 20, lng, 0, 0).getMoonPosition().getAltitude() > 20) {
                moonUp = lng;
            }
        }
        assertEquals(4, drawCompassAt(20f, moonUp).getArcPaintHistoryCount());
    }

    @Test
    public void sensorReadingsTurnTheDial() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Sensors are added before the screen is launched so that it can find and register them.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        SalatTimes main = launchMain();

        // Lying flat with magnetic north to its left: the top of the phone points east.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 0f, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[] {-20f, 0f, -40f}).build());
        // bearing is private, so reflection with setAccessible is the only way to read it here.
        Field bearing = QiblaCompassView.class.getDeclaredField("bearing");
        bearing.setAccessible(true);
        // A tolerance of half a degree allows for rounding in the orientation maths.
        assertEquals(90f, bearing.getFloat(main.findViewById(R.id.compass_view)), 0.5f);
        // Pausing must unregister both listeners, which the empty listener list proves.
        main.onPause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
