/*
 * Holds a pStorage int value and writes it as four bytes in the buffer's byte order, which
 * PStorageWrite sets to little-endian.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

/**
 * An int record's value: s32.
 */
public class IntegerValue extends PStorageValue {
    private final int value;

    public IntegerValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void put(ByteBuffer buffer) {
        buffer.putInt(value);
    }
}
