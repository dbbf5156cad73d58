package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

/**
 * A value of a pStorage record, as the die stores it (little-endian).
 */
public abstract class PStorageValue {

    /** Writes this value's bytes. */
    public abstract void put(ByteBuffer buffer);
}
