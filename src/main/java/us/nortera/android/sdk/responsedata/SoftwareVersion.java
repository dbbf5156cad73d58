/*
 * Immutable three-part version value: equality compares major, minor and build together, hashCode
 * combines them so equal versions hash alike, and toString joins them with dots, so (1, 0, 17)
 * prints as 1.0.17.
 */
package us.nortera.android.sdk.responsedata;

/**
 * A die's firmware version, or the newest one the SDK supports.
 */
public class SoftwareVersion {
    private final int major;
    private final int minor;
    private final int build;

    public SoftwareVersion(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getBuild() {
        return build;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SoftwareVersion)) {
            return false;
        }
        SoftwareVersion that = (SoftwareVersion) other;
        return major == that.major && minor == that.minor && build == that.build;
    }

    @Override
    public int hashCode() {
        // Folds the parts with multiplier 31, so (1, 0, 17) gives (1 * 31 + 0) * 31 + 17 = 978.
        return (major * 31 + minor) * 31 + build;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + build;
    }
}
