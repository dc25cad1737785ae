package common;

/**
 * One reading handed from a sensor renderer to its view: three axis values and the heading in
 * degrees (0 = north, clockwise).
 */
public class SensorValue {
    public final float x, y, z;
    public final float heading;

    public SensorValue(float x, float y, float z, float heading) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.heading = heading;
    }
}
