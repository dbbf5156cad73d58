/*
 * Immutable major and minor revision pair that compares by value, so equal versions match in sets
 * and as map keys.
 */
package us.nortera.android.sdk.responsedata;

/**
 * A die's hardware revision.
 */
public class HardwareVersion {
    private final int major;
    private final int minor;

    public HardwareVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof HardwareVersion)) {
            return false;
        }
        HardwareVersion that = (HardwareVersion) other;
        return major == that.major && minor == that.minor;
    }

    @Override
    public int hashCode() {
        // Versions 1.2 and 2.1 hash to 33 and 63, so swapping the two numbers changes the hash.
        return major * 31 + minor;
    }

    @Override
    public String toString() {
        // Prints 1.2 for major 1 and minor 2.
        return major + "." + minor;
    }
}
