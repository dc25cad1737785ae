/*
 * The constructor registers this listener for the accelerometer alone. Every event overwrites the
 * three values; the view calls setSize before draw, reads readValue, and calls release to
 * unregister.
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
 * Accelerometer renderer for AccelerometerView: keeps the last reading and draws a level bubble
 * that moves against the tilt.
 */
public class EventSelectionListener implements SensorEventListener {
    private final float[] values = new float[3];
    private int width, height;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SensorManager manager;

    public EventSelectionListener(Context context) {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4f);
        bubblePaint.setColor(Color.GREEN);
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) {
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the accelerometer is registered, so events are not checked by sensor type.
        System.arraycopy(event.values, 0, values, 0, 3);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Stops the accelerometer once the view is gone. */
    public void release() {
        if (manager != null) manager.unregisterListener(this);
    }

    public SensorValue readValue() {
        // Heading is always 0 here because no magnetic data is read.
        return new SensorValue(values[0], values[1], values[2], 0f);
    }

    public void setSize(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
    }

    public void draw(Canvas canvas) {
        float cx = width / 2f, cy = height / 2f, radius = Math.min(width, height) / 2f - 8f;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // One g maps to the ring's radius, so a bubble centre on the ring means gravity lies fully
        // along that axis. For example, x = 4.9 m/s² moves the bubble left by about half the
        // radius. It moves opposite x and along y.
        float scale = radius / SensorManager.GRAVITY_EARTH;
        canvas.drawCircle(cx - values[0] * scale, cy + values[1] * scale, radius / 8f, bubblePaint);
    }
}
