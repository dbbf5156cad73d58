/*
 * Wraps a Vector3 as a pStorage value and writes x, y and z in that order: twelve bytes in the
 * buffer's byte order.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

/**
 * A vector3 record's value: x, y, z s32.
 */
public class Vector3Value extends PStorageValue {
    private final Vector3 value;

    public Vector3Value(Vector3 value) {
        this.value = value;
    }

    public Vector3 getValue() {
        return value;
    }

    @Override
    public void put(ByteBuffer buffer) {
        buffer.putInt(value.getX()).putInt(value.getY()).putInt(value.getZ());
    }
}
