package com.norvator.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import dice.standin.DieStandIn;
import us.nortera.android.sdk.BluetoothManipulator;
import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;

/**
 * Android's part for the dice SDK under Robolectric: the Bluetooth adapter, bonded dice, and a
 * die stand-in on the socket that the SDK opens.
 */
public class DiceHost {

    private DiceHost() {
    }

    /**
     * Turns on the default adapter, and the one BluetoothManipulator took when its class loaded:
     * Robolectric makes a new default adapter for every test.
     */
    public static void enableBluetooth() throws ReflectiveOperationException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Field held = BluetoothManipulator.class.getDeclaredField("bluetoothAdapter");
        held.setAccessible(true);
        shadowOf((BluetoothAdapter) held.get(null)).setEnabled(true);
    }

    /**
     * Adds a bonded device and returns the Die that DiceController.getBondedDice() makes of it.
     */
    public static Die bondedDie(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        for (Die die : DiceController.getBondedDice()) {
            if (die.getAddress().equals(address)) {
                return die;
            }
        }
        return null;
    }

    /**
     * Waits (5 s at most) until the SDK has opened the die's socket, then starts a stand-in on it.
     */
    @SuppressWarnings("deprecation")
    public static DieStandIn attach(Die die, boolean accepting) {
        if (!await(() -> die.getSocket() != null, 5000)) {
            throw new IllegalStateException("No socket opened to " + die);
        }
        DieStandIn standIn = new DieStandIn(shadowOf(die.getSocket()).getOutputStreamSink(),
                shadowOf(die.getSocket()).getInputStreamFeeder());
        standIn.setAccepting(accepting);
        standIn.start();
        return standIn;
    }

    /**
     * Connects the die to an accepting stand-in and waits (5 s at most) until its die info is stored.
     */
    public static DieStandIn connect(Die die) {
        DiceController.connect(die);
        DieStandIn standIn = attach(die, true);
        if (!await(() -> die.getUID() != null && DiceController.isDieAuthenticated(die), 5000)) {
            throw new IllegalStateException("Die not connected: " + die);
        }
        return standIn;
    }

    /**
     * Polls the condition every 10 ms until it holds or timeoutMs has passed.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
