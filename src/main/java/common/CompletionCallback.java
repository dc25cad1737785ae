/*
 * The constructor registers this listener for the accelerometer and the magnetic sensor. Each
 * event refreshes one of two arrays and recomputes heading. The view calls setSize before draw,
 * reads readValue, and calls release to unregister.
 */
package common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Compass renderer for CompassView2: reads the accelerometer and magnetic field, keeps the
 * heading and draws a dial turned so that N points north.
 */
public class CompletionCallback implements SensorEventListener {
    private final float[] gravity = new float[3], geomagnetic = new float[3];
    private float heading;
    private int width, height;
    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SensorManager manager;

    public CompletionCallback(Context context) {
        dialPaint.setStyle(Paint.Style.STROKE);
        dialPaint.setStrokeWidth(4f);
        textPaint.setColor(Color.RED);
        textPaint.setTextAlign(Paint.Align.CENTER);
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) {
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
        }
        // Both arrays are used on every event, whichever sensor fired. When getRotationMatrix
        // returns false, the rotation can't be found from them and the previous heading stays.
        float[] r = new float[9], orientation = new float[3];
        if (SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(r, orientation);
            // Azimuth comes out in radians, from -π to π. Adding 360 before the modulo maps it to
            // 0 to 360, so -90° becomes 270°.
            heading = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Stops both sensors once the view is gone. */
    public void release() {
        if (manager != null) manager.unregisterListener(this);
    }

    public SensorValue readValue() {
        // Gives the raw magnetic axes together with the heading.
        return new SensorValue(geomagnetic[0], geomagnetic[1], geomagnetic[2], heading);
    }

    public void setSize(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
    }

    public void draw(Canvas canvas) {
        // The 8-pixel margin keeps the stroked circle inside the view.
        float cx = width / 2f, cy = height / 2f, radius = Math.min(width, height) / 2f - 8f;
        textPaint.setTextSize(radius / 5f);
        canvas.drawCircle(cx, cy, radius, dialPaint);
        canvas.save();
        // Turning by -heading keeps the N mark on true north. For example, at a heading of 90°
        // (facing east), N is drawn to the left.
        canvas.rotate(-heading, cx, cy);
        canvas.drawText("N", cx, cy - radius * 0.7f, textPaint);
        canvas.drawLine(cx, cy, cx, cy - radius * 0.6f, textPaint);
        canvas.restore();
    }
}
