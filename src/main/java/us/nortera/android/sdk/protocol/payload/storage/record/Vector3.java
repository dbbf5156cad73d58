/*
 * Immutable triple of ints, used for pStorage vector3 values and for accelerometer, magnetometer
 * and orientation readouts.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

/**
 * Three ints: x, y, z.
 */
public class Vector3 {
    private final int x;
    private final int y;
    private final int z;

    public Vector3(int x, int y, int z) {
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
