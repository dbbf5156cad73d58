/*
 * Holds a string32 record value and converts it to and from its fixed 32-byte field.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A string32 record's value: 32 bytes of UTF-8, zero-padded; a longer string is cut at 32 bytes.
 */
public class String32Value extends PStorageValue {
    static final int SIZE = 32;

    private final String value;

    public String32Value(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void put(ByteBuffer buffer) {
        // copyOf pads with zeros or truncates, so "abc" writes 3 bytes and then 29 zeros, and a
        // longer string keeps only its first 32 bytes.
        buffer.put(Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), SIZE));
    }

    static String32Value read(ByteBuffer buffer) {
        byte[] bytes = new byte[SIZE];
        buffer.get(bytes);
        int length = 0;
        // The string ends at the first zero byte, or after all 32 bytes when there is none.
        while (length < SIZE && bytes[length] != 0) {
            length++;
        }
        return new String32Value(new String(bytes, 0, length, StandardCharsets.UTF_8));
    }
}
