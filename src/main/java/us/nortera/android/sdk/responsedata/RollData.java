package us.nortera.android.sdk.responsedata;

/**
 * One roll: the face it ended on, how long it took and its flags.
 */
public class RollData {
    private final int face;
    private final int duration;
    private final int flags;

    public RollData(int face, int duration, int flags) {
        this.face = face;
        this.duration = duration;
        this.flags = flags;
    }

    public int getFace() {
        return face;
    }

    /** In milliseconds. */
    public int getDuration() {
        return duration;
    }

    /** 0 for a good roll. */
    public int getFlags() {
        return flags;
    }
}
