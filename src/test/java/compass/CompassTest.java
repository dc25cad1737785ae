/*
 * Robolectric tests of the compass tool run inside ToolHost under the COMPASS key. Both tests
 * register shadow accelerometer and magnetic sensors before the fragment is built, so it can find
 * them. The first test pushes one reading from each sensor and checks the heading text. The second
 * removes the fragment and expects no sensor listeners to remain.
 */
package compass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.ToolHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Tools hub COMPASS: CompassView2 and AccelerometerView fed by the sensors; heading shown. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    @Test
    public void headingFollowsTheMagneticField() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);
        ToolHost host = new ToolHost(new CompassFragment(), "COMPASS");
        // Lying flat, field pointing along the device's -x axis: the top of the device faces east.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.81f}).build());
        // The horizontal field is -30 on x and 0 on y, so north lies to the device's left and the
        // top points 90° clockwise from it. While the device lies flat, the -40 vertical part does
        // not change the heading.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[]{-30f, 0f, -40f}).build());
        host.idle();
        // Advances the paused main looper by 300 ms of fake time, so any update posted with a
        // delay up to that long has run before the text is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals("90°", ((TextView) host.view(R.id.compass_heading)).getText().toString());
    }

    @Test
    public void closingTheCompassStopsItsSensors() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        CompassFragment compass = new CompassFragment();
        ToolHost host = new ToolHost(compass, "COMPASS");
        // commitNow runs the removal and the fragment's teardown before the assertion below.
        host.activity.getSupportFragmentManager().beginTransaction().remove(compass).commitNow();
        // Zero listeners means every listener the fragment registered on either sensor was
        // unregistered.
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }
}
