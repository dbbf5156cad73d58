/*
 * Robolectric tests of dice discovery. BluetoothManipulator turns the adapter's discovery
 * broadcasts into DiceScanningListener callbacks, which are recorded in heard as "started", each
 * die address and "finished". broadcast() sends one system intent and idles the main looper so the
 * receivers run before the next step. DiceController.getBondedDice keeps only the bonded devices
 * that have dice names. Registration goes through static methods, so the listener is removed after
 * each test.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.norvator.example.DiceHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<String>();
    private final DiceScanningListener listener = new DiceScanningListener() {
        public void onScanStarted() {
            heard.add("started");
        }

        public void onScanFinished() {
            heard.add("finished");
        }

        public void onNewDie(Die die) {
            heard.add(die.getAddress());
        }
    };

    @After
    public void tearDown() {
        BluetoothManipulator.unregisterDiceScanningListener(listener);
    }

    /**
     * A null address sends the intent without a device, as the discovery started and finished
     * broadcasts need; otherwise the shadowed device gets the given name.
     */
    private void broadcast(String action, String name, String address) {
        Intent intent = new Intent(action);
        if (address != null) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            shadowOf(device).setName(name);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanReportsEachDieOnceAndFinishes() throws Exception {
        DiceHost.enableBluetooth();
        BluetoothManipulator.initiate(app);
        BluetoothManipulator.registerDiceScanningListener(listener);

        assertTrue(BluetoothManipulator.startScan());
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null, null);
        // Name matching ignores case, so "DICE+ 1" and "dice+ 3" both count; "Headset" is dropped,
        // and the repeated address ending in 01 is reported once.
        broadcast(BluetoothDevice.ACTION_FOUND, "DICE+ 1", "00:11:22:33:44:01");
        broadcast(BluetoothDevice.ACTION_FOUND, "Headset", "00:11:22:33:44:02");
        broadcast(BluetoothDevice.ACTION_FOUND, "dice+ 3", "00:11:22:33:44:03");
        broadcast(BluetoothDevice.ACTION_FOUND, "DICE+ 1", "00:11:22:33:44:01");
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null, null);

        assertEquals(Arrays.asList("started", "00:11:22:33:44:01", "00:11:22:33:44:03", "finished"), heard);
        // Once discovery finishes, no receiver may remain for any of the three actions.
        for (String action : new String[] {BluetoothAdapter.ACTION_DISCOVERY_STARTED,
                BluetoothDevice.ACTION_FOUND, BluetoothAdapter.ACTION_DISCOVERY_FINISHED}) {
            assertFalse(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
        }

        // Cancelling after the finish reports "finished" once more, as the fifth entry.
        BluetoothManipulator.cancelScan();
        assertEquals("finished", heard.get(4));
    }

    @Test
    public void scanBeforeInitiateFails() throws Exception {
        // Clears the private static context by reflection so that startScan acts as if initiate
        // was never called; initiate runs again afterwards so later tests find it set.
        Field context = BluetoothManipulator.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);

        assertThrows(IllegalStateException.class, BluetoothManipulator::startScan);
        BluetoothManipulator.initiate(app);
    }

    @Test
    public void bondedDiceAreTheBondedDevicesWithDiceNames() {
        // Three bonded devices, the middle one without a dice name; only A and C are expected,
        // matched regardless of case.
        DiceHost.bondedDie("DICE+ A", "00:11:22:33:44:0A");
        DiceHost.bondedDie("Keyboard", "00:11:22:33:44:0B");
        DiceHost.bondedDie("Dice+ C", "00:11:22:33:44:0C");

        Set<String> addresses = new HashSet<String>();
        for (Die die : DiceController.getBondedDice()) {
            addresses.add(die.getAddress());
        }
        assertEquals(new HashSet<String>(Arrays.asList("00:11:22:33:44:0A", "00:11:22:33:44:0C")), addresses);
    }
}
