/*
 * Immutable holder of three counters a die reports (total rolls, failed rolls and wake-ups), set
 * once in the constructor and read through getters.
 */
package us.nortera.android.sdk.responsedata;

/**
 * The die's counters.
 */
public class StatisticsData {
    private final long rolls;
    private final long failedRolls;
    private final long wakeUps;

    public StatisticsData(long rolls, long failedRolls, long wakeUps) {
        this.rolls = rolls;
        this.failedRolls = failedRolls;
        this.wakeUps = wakeUps;
    }

    public long getRolls() {
        return rolls;
    }

    public long getFailedRolls() {
        return failedRolls;
    }

    public long getWakeUps() {
        return wakeUps;
    }
}
