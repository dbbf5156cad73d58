package us.nortera.android.sdk.responsedata;

/**
 * One value per axis: an accelerometer or magnetometer readout, or an orientation (roll, pitch
 * and yaw in degrees as x, y and z).
 */
public class AxisData {
    private final int x;
    private final int y;
    private final int z;

    public AxisData(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
