package us.nortera.android.sdk.responsedata;

import us.nortera.android.sdk.protocol.payload.storage.record.PStorageValue;

/**
 * A pStorage operation the die carried out: reset (1), init (3), read (5) or write (7), with the
 * handle of a read or write and the value read.
 */
public class PStorageResult {
    private final int operation;
    private final int handle;
    private final PStorageValue value;

    public PStorageResult(int operation, int handle, PStorageValue value) {
        this.operation = operation;
        this.handle = handle;
        this.value = value;
    }

    public int getOperation() {
        return operation;
    }

    /** The record read or written, else -1. */
    public int getHandle() {
        return handle;
    }

    /** The value read, else null. */
    public PStorageValue getValue() {
        return value;
    }
}
