/*
 * Robolectric tests of DiceController's subscriptions, commands and acknowledgements, run on the
 * authenticated die that ConnectedDie sets up. Each test subscribes, waits until the DieStandIn
 * shows the message ids as subscribed, makes the DieStandIn emit events and reads the matching
 * callback; after unsubscribing, none() checks that no callback follows. command() checks the
 * exact payload bytes a call put on the wire, and refused() checks that bad arguments reach the
 * callback as an error with nothing sent.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.nortera.android.sdk.protocol.constants.Constants.DieMode;
import us.nortera.android.sdk.protocol.constants.Constants.LedAnimationType;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.responsedata.BatteryStateData;
import us.nortera.android.sdk.responsedata.LedStateData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.StatisticsData;
import us.nortera.android.sdk.responsedata.TouchData;

@RunWith(RobolectricTestRunner.class)
public class DiceReadingsTest extends ConnectedDie {

    /**
     * Narrows each int to its low byte, so 255 becomes -1 and 0x86 becomes -122, letting tests
     * write unsigned values.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * Waits until every listed id has the wanted subscription state on the DieStandIn, whatever
     * the order of the ids.
     */
    private void awaitSubscribed(boolean subscribed, int... ids) {
        await(() -> {
            for (int id : ids) {
                if (standIn.isSubscribed(id) != subscribed) {
                    return false;
                }
            }
            return true;
        });
    }

    private static void assertAxes(Vector3 axes, int x, int y, int z) {
        assertArrayEquals(new int[] {x, y, z}, new int[] {axes.getX(), axes.getY(), axes.getZ()});
    }

    @Test
    public void rollsReachTheListenerUntilUnsubscribed() throws Exception {
        DiceController.subscribeRolls(die);
        // A roll emitted before the die shows id 257 as subscribed might not be reported.
        awaitSubscribed(true, 257);
        standIn.roll(5, 1200, 2);
        RollData roll = data("onRoll");
        assertEquals(5, roll.getFace());
        assertEquals(1200, roll.getDuration());
        assertEquals(2, roll.getFlags());

        DiceController.unsubscribeRolls(die);
        awaitSubscribed(false, 257);
        // After unsubscribing, a roll must bring no onRoll within none()'s 200 ms.
        standIn.roll(3, 900, 0);
        none("onRoll");
    }

    @Test
    public void subscribedReadingsBringCurrentValuesAndChangesUntilCancelled() throws Exception {
        DiceController.subscribeFaceReadouts(die);
        DiceController.subscribeTapReadouts(die);
        DiceController.subscribeTouchReadouts(die);
        DiceController.subscribeTemperatureReadouts(die);
        DiceController.subscribeBatteryState(die);
        DiceController.subscribePowerMode(die);
        DiceController.subscribeLedState(die);
        // These five callbacks are read before any event is emitted; tap and LED state are first
        // read after the events below.
        assertEquals(1, (int) data("onFaceReadout"));
        assertEquals(0, ((TouchData) data("onTouchReadout")).getTouched());
        assertEquals(21.5f, (float) data("onTemperatureReadout"), 0.001f);
        assertEquals(100, ((BatteryStateData) data("onBatteryState")).getLevel());
        assertEquals(0, (int) data("onPowerMode"));
        awaitSubscribed(true, 265, 264, 261, 260, 516, 515, 266);

        standIn.roll(4, 500, 0);
        standIn.tap(6);
        standIn.touch(0b101);
        // -250 reads back as -2.5 and 21.5 was heard earlier, so the die's value is divided by
        // 100.
        standIn.temperature(-250);
        standIn.charge(1, 40);
        standIn.powerMode(2);
        // A clear animation is run so that the subscribed LED state has a change to report.
        DiceController.runStandardAnimation(die, 1, 0, LedAnimationType.ANIMATION_CLEAR);
        assertEquals(4, (int) data("onFaceReadout"));
        assertEquals(6, (int) data("onTapReadout"));
        TouchData touch = data("onTouchReadout");
        assertEquals(0b101, touch.getTouched());
        // Touching faces 0 and 2 after no touch sets both bits in touched and in changed.
        assertEquals(0b101, touch.getChanged());
        assertEquals(-2.5f, (float) data("onTemperatureReadout"), 0.001f);
        BatteryStateData battery = data("onBatteryState");
        assertEquals(1, battery.getState());
        assertEquals(40, battery.getLevel());
        assertEquals(2, (int) data("onPowerMode"));
        LedStateData led = data("onLedState");
        assertEquals(67347, led.getAnimationId());
        assertEquals(1, led.getState());

        DiceController.unsubscribeFaceReadouts(die);
        DiceController.unsubscribeTapReadouts(die);
        DiceController.unsubscribeTouchReadouts(die);
        DiceController.unsubscribeTemperatureReadouts(die);
        DiceController.unsubscribeBatteryState(die);
        DiceController.unsubscribePowerMode(die);
        DiceController.unsubscribeLedState(die);
        awaitSubscribed(false, 265, 264, 261, 260, 516, 515, 266);
        standIn.roll(2, 500, 0);
        standIn.tap(1);
        standIn.touch(0);
        standIn.temperature(3000);
        standIn.charge(2, 100);
        standIn.powerMode(1);
        DiceController.runStandardAnimation(die, 1, 0, LedAnimationType.ANIMATION_CLEAR);
        // Waiting for the second 266 command makes sure the clear animation reached the die before
        // none() checks that no LED state followed.
        command(266, 1);
        none("onFaceReadout", "onTapReadout", "onTouchReadout", "onTemperatureReadout", "onBatteryState",
                "onPowerMode", "onLedState");
    }

    @Test
    public void sensorSubscriptionsCarryFrequencyAndFilterAndBringReadoutsUntilCancelled() throws Exception {
        DiceController.subscribeAccelerometerReadouts(die);
        DiceController.subscribeMagnetometerReadouts(die);
        DiceController.subscribeProximityReadouts(die);
        DiceController.subscribeOrientationReadouts(die);
        // Without arguments, accelerometer and magnetometer send the bytes 10, 1, proximity sends
        // 5 and orientation sends 10.
        assertArrayEquals(bytes(10, 1), command(520, 0));
        assertArrayEquals(bytes(10, 1), command(519, 0));
        assertArrayEquals(bytes(5), command(521, 0));
        assertArrayEquals(bytes(10), command(522, 0));
        DiceController.subscribeAccelerometerReadouts(die, 60, 4);
        DiceController.subscribeMagnetometerReadouts(die, 1, 2);
        DiceController.subscribeProximityReadouts(die, 10);
        DiceController.subscribeOrientationReadouts(die, 20);
        // Given arguments go on the wire as given, one byte each, frequency first and then filter.
        assertArrayEquals(bytes(60, 4), command(520, 1));
        assertArrayEquals(bytes(1, 2), command(519, 1));
        assertArrayEquals(bytes(10), command(521, 1));
        assertArrayEquals(bytes(20), command(522, 1));

        awaitSubscribed(true, 259, 258, 262, 263);
        standIn.accelerometer(-100, 200, 1000);
        standIn.magnetometer(1, -2, 300);
        standIn.proximity(0, 10, 255, 3, 4, 5);
        standIn.tilt(-90, 45, 180);
        assertAxes(data("onAccelerometerReadout"), -100, 200, 1000);
        assertAxes(data("onMagnetometerReadout"), 1, -2, 300);
        assertArrayEquals(new int[] {0, 10, 255, 3, 4, 5}, (int[]) data("onProximityReadout"));
        assertAxes(data("onOrientationReadout"), -90, 45, 180);

        DiceController.unsubscribeAccelerometerReadouts(die);
        DiceController.unsubscribeMagnetometerReadouts(die);
        DiceController.unsubscribeProximityReadouts(die);
        DiceController.unsubscribeOrientationReadouts(die);
        awaitSubscribed(false, 259, 258, 262, 263);
        standIn.accelerometer(1, 1, 1);
        standIn.magnetometer(1, 1, 1);
        standIn.proximity(1, 1, 1, 1, 1, 1);
        standIn.tilt(1, 1, 1);
        none("onAccelerometerReadout", "onMagnetometerReadout", "onProximityReadout", "onOrientationReadout");
    }

    @Test
    public void badFrequencyOrFilterIsThatSourcesErrorAndSendsNothing() throws Exception {
        // The refusals mark the ranges: accelerometer frequency 61 or filter 8, magnetometer
        // frequency 0 or filter 4, proximity 11 and orientation 21 each fail, with the error going
        // to that source's own callback.
        refused("onAccelerometerReadout", () -> DiceController.subscribeAccelerometerReadouts(die, 61, 1));
        refused("onAccelerometerReadout", () -> DiceController.subscribeAccelerometerReadouts(die, 10, 8));
        refused("onMagnetometerReadout", () -> DiceController.subscribeMagnetometerReadouts(die, 0, 1));
        refused("onMagnetometerReadout", () -> DiceController.subscribeMagnetometerReadouts(die, 10, 4));
        refused("onProximityReadout", () -> DiceController.subscribeProximityReadouts(die, 11));
        refused("onOrientationReadout", () -> DiceController.subscribeOrientationReadouts(die, 21));
    }

    @Test
    public void statisticsBringTheDiesCounters() throws Exception {
        // After two rolls, the second flagged 1, the statistics report two rolls and one failed
        // roll.
        standIn.roll(3, 500, 0);
        standIn.roll(6, 700, 1);
        DiceController.getDiceStatistics(die);
        StatisticsData statistics = data("onStatistics");
        assertEquals(2, statistics.getRolls());
        assertEquals(1, statistics.getFailedRolls());
        assertEquals(0, statistics.getWakeUps());
    }

    @Test
    public void ledAnimationsGoOnTheWireAsBuilt() throws Exception {
        // Each animation's payload is compared byte for byte; the acknowledgement carries null in
        // its data slot.
        DiceController.runBlinkAnimation(die, 0x3f, 7, 255, 128, 0, 300, 1000, 3);
        assertArrayEquals(bytes(0x86, 0x54, 1, 0, 7, 3, 1, 0x3f, 0, 2, 1, 255, 128, 0, 7, 0, 2, 0, 0, 0, 17, 0),
                command(266, 0));
        assertEquals(null, next("onLedAnimation")[2]);

        DiceController.runFadeAnimation(die, 0x101, 9, 0, 0, 255, 200, 400);
        assertArrayEquals(bytes(0xeb, 0x1c, 0, 0, 9, 1, 1, 1, 1, 3,
                5, 0, 0, 255, 5, 0, 0, 0, 0, 255, 10, 0, 6, 0, 0, 0, 5, 0), command(266, 1));
        // The added last argument lands in payload byte 5, where the call without it sends 1.
        DiceController.runFadeAnimation(die, 0x101, 9, 0, 0, 255, 200, 400, 4);
        assertEquals(4, command(266, 2)[5]);

        DiceController.runStandardAnimation(die, 2, 1, LedAnimationType.ANIMATION_ROLL_OK);
        assertArrayEquals(bytes(0x78, 0xcc, 0x0a, 0, 1, 1, 1, 2, 0, 3,
                5, 0, 255, 0, 10, 0, 0, 0, 255, 0, 230, 0, 6, 0, 0, 0, 10, 0), command(266, 3));
        DiceController.runStandardAnimation(die, 2, 1, LedAnimationType.ANIMATION_ROLL_FAILED);
        // Only the first four payload bytes are compared for the failed-roll animation.
        assertArrayEquals(bytes(0x49, 0xfa, 0x37, 0x04), Arrays.copyOf(command(266, 4), 4));
    }

    @Test
    public void ledCallsWithoutDieInfoOrWithBadArgumentsReportAnLedErrorAndSendNothing() throws Exception {
        // With no animation frame rate set, blink and fade are refused as not initialized.
        die.setAnimFps(null);
        for (Runnable call : new Runnable[] {
                () -> DiceController.runBlinkAnimation(die, 1, 0, 0, 0, 0, 100, 200, 1),
                () -> DiceController.runFadeAnimation(die, 1, 0, 0, 0, 0, 100, 200)}) {
            assertEquals("Die is not yet fully initialized", refused("onLedAnimation", call).getMessage());
        }
        die.setAnimFps(25);
        // Each call breaks one limit: 256 where a byte is expected, 65536 where 16 bits are, -1,
        // or a null animation type.
        refused("onLedAnimation", () -> DiceController.runBlinkAnimation(die, 1, 0, 256, 0, 0, 100, 200, 1));
        refused("onLedAnimation", () -> DiceController.runBlinkAnimation(die, 1, 0, 0, 0, 0, 100, 200, 256));
        refused("onLedAnimation", () -> DiceController.runFadeAnimation(die, 1, 0, 0, 0, 0, 100, 65536));
        refused("onLedAnimation", () -> DiceController.runStandardAnimation(die, 1, -1,
                LedAnimationType.ANIMATION_CLEAR));
        refused("onLedAnimation", () -> DiceController.runStandardAnimation(die, 1, 0, null));
    }

    @Test
    public void modeAndSleepAreAckedAndHeard() throws Exception {
        DiceController.setMode(die, DieMode.DIE_MODE_NORMAL);
        assertEquals(null, next("onModeChanged")[2]);
        DiceController.setMode(die, DieMode.DIE_MODE_NO_ROLL_ANIMATIONS);
        assertEquals(null, next("onModeChanged")[2]);
        // The two modes go out as the single bytes 0 and 1 on id 517, and sleep sends id 514 with
        // an empty payload.
        assertArrayEquals(bytes(0), command(517, 0));
        assertArrayEquals(bytes(1), command(517, 1));
        refused("onModeChanged", () -> DiceController.setMode(die, null));

        DiceController.sleep(die);
        assertEquals(null, next("onSleep")[2]);
        assertArrayEquals(bytes(), command(514, 0));
    }

    @Test
    public void ackErrorCodesReachTheCallbackOfTheirCommandOrReading() throws Exception {
        // Each id gets its own error code, which proves that every code reaches the callback of
        // the call that caused it.
        standIn.setAckError(257, 3);
        standIn.setAckError(519, 4);
        standIn.setAckError(266, 5);
        standIn.setAckError(517, 6);
        DiceController.subscribeRolls(die);
        DiceController.subscribeMagnetometerReadouts(die);
        DiceController.runStandardAnimation(die, 1, 0, LedAnimationType.ANIMATION_CLEAR);
        DiceController.setMode(die, DieMode.DIE_MODE_NORMAL);
        assertTrue(error("onRoll").getMessage().endsWith(" 3"));
        assertTrue(error("onMagnetometerReadout").getMessage().endsWith(" 4"));
        assertTrue(error("onLedAnimation").getMessage().endsWith(" 5"));
        assertTrue(error("onModeChanged").getMessage().endsWith(" 6"));
    }
}
