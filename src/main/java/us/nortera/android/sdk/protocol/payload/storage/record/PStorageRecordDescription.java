package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

/**
 * What the die says of one pStorage record: its type (1 int, 2 vector3, 3 string32), its flags
 * (1 readable, 2 writable, 4 has min, 8 has max) and its limits.
 */
public class PStorageRecordDescription {
    private final int type;
    private final int flags;
    private final int minValue;
    private final int maxValue;

    public PStorageRecordDescription(int type, int flags, int minValue, int maxValue) {
        this.type = type;
        this.flags = flags;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public boolean isReadable() {
        return (flags & 1) != 0;
    }

    public boolean isWritable() {
        return (flags & 2) != 0;
    }

    public boolean hasMinValue() {
        return (flags & 4) != 0;
    }

    public int getMinValue() {
        return minValue;
    }

    public boolean hasMaxValue() {
        return (flags & 8) != 0;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /** Reads a value of this record's type; null for an unknown type. */
    public PStorageValue readValue(ByteBuffer buffer) {
        switch (type) {
            case 1:
                return new IntegerValue(buffer.getInt());
            case 2:
                return new Vector3Value(new Vector3(buffer.getInt(), buffer.getInt(), buffer.getInt()));
            case 3:
                return String32Value.read(buffer);
            default:
                return null;
        }
    }
}
