package us.nortera.android.sdk.protocol.constants;

/**
 * Values that the die's commands and errors take.
 */
public final class Constants {

    private Constants() {
    }

    /** The die's modes, sent by their index. */
    public enum DieMode {
        DIE_MODE_NORMAL,
        DIE_MODE_NO_ROLL_ANIMATIONS;

        public int index() {
            return ordinal();
        }
    }

    /** The sensor that a reading's error belongs to; proximity is capacitive. */
    public enum DataSource {
        DATA_SOURCE_ACCELEROMETER,
        DATA_SOURCE_MAGNETOMETER,
        DATA_SOURCE_CAPACITIVE,
        DATA_SOURCE_ORIENTATION
    }

    /** The built-in LED animations. */
    public enum LedAnimationType {
        ANIMATION_ROLL_OK,
        ANIMATION_ROLL_FAILED,
        ANIMATION_CLEAR
    }
}
