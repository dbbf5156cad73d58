package us.nortera.android.sdk;

import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.responsedata.BatteryStateData;
import us.nortera.android.sdk.responsedata.LedStateData;
import us.nortera.android.sdk.responsedata.PStorageResult;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.StatisticsData;
import us.nortera.android.sdk.responsedata.TouchData;

/**
 * Told of the readings and results that dice send, on a worker thread. Each callback gets either
 * its data and a null exception, or null data and the error: an argument that DiceController
 * refused (nothing was sent), or the error code the die answered to that command or subscription.
 */
public interface DiceResponseListener {
    void onRoll(Die die, RollData roll, Exception exception);

    /** The face up. */
    void onFaceReadout(Die die, Integer face, Exception exception);

    /** The face tapped. */
    void onTapReadout(Die die, Integer face, Exception exception);

    void onTouchReadout(Die die, TouchData touch, Exception exception);

    /** In degrees Celsius. */
    void onTemperatureReadout(Die die, Float temperature, Exception exception);

    void onBatteryState(Die die, BatteryStateData battery, Exception exception);

    void onPowerMode(Die die, Integer mode, Exception exception);

    void onAccelerometerReadout(Die die, Vector3 acceleration, Exception exception);

    void onMagnetometerReadout(Die die, Vector3 field, Exception exception);

    /** One value per face; errors are DATA_SOURCE_CAPACITIVE's. */
    void onProximityReadout(Die die, int[] proximity, Exception exception);

    /** Roll, pitch and yaw as x, y and z. */
    void onOrientationReadout(Die die, Vector3 orientation, Exception exception);

    void onLedState(Die die, LedStateData state, Exception exception);

    /** The die took an LED animation (also called when it acks the LED state subscription). */
    void onLedAnimation(Die die, Exception exception);

    void onStatistics(Die die, StatisticsData statistics, Exception exception);

    void onModeChanged(Die die, Exception exception);

    void onSleep(Die die, Exception exception);

    /** Init has put the record descriptions in {@link Die#valueDescriptions} before this call. */
    void onPStorageResult(Die die, PStorageResult result, Exception exception);
}
