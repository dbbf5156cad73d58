package us.nortera.android.sdk.responsedata;

/**
 * The battery's state (0 discharging, 1 charging, 2 full) and its level in percent.
 */
public class BatteryStateData {
    private final int state;
    private final int level;

    public BatteryStateData(int state, int level) {
        this.state = state;
        this.level = level;
    }

    public int getState() {
        return state;
    }

    public int getLevel() {
        return level;
    }
}
