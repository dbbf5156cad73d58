package com.norvator.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.norvator.DicePlusActivityProxy;
import com.norvator.GearProxy;
import com.prime31.UnityPlayerProxyActivity;
import com.samsung.accessory.api.FrameworkStandIn;
import com.samsung.accessory.api.WatchStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import us.nortera.android.sdk.BluetoothManipulator;
import us.nortera.android.sdk.DiceConnectionListener;
import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceScanningListener;
import us.nortera.android.sdk.Die;

/**
 * The start: does Unity's part, and no more, under Robolectric (the Android host), printing what
 * happens. Not a test: it asserts nothing, and `mvn test` leaves it out. Run it with
 * `mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static final int GEAR_CHANNEL = 28652;

    private static void say(String line) {
        System.out.println("== " + line);
    }

    @Test
    public void start() throws Exception {
        say("App started through " + RuntimeEnvironment.getApplication().getClass().getName()
                + "; what it asked of its server:");
        // These lines were logged before ShadowLog.stream was set, so they are read back from the
        // stored log; from here on, log lines print as they happen.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Parse")) {
            say("  " + item.msg);
        }
        ShadowLog.stream = System.out;

        // Unity's player activity starts the plug-in's Gear link.
        Activity activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        // Set as Unity's player would set it, before any plug-in call runs.
        UnityPlayer.currentActivity = activity;
        // The bind intents must be answered before GearProxy.onCreate binds, so install comes
        // first.
        FrameworkStandIn framework = GearHost.install(activity.getApplication());
        GearProxy.onCreate(null);
        // Each round runs the main looper and hands over started intents; after 10 s it gives up,
        // and the next line then prints false.
        GearHost.idleUntil(() -> framework.services() == 1);
        say("Gear agent registered with the accessory framework: " + (framework.services() == 1));

        // The game's scripts: the dice SDK, a scan, and a connection.
        DiceController.initiate(new int[] {1, 2, 3, 4, 5, 6, 7, 8});
        BluetoothManipulator.initiate(activity);
        DiceHost.enableBluetooth();
        // The SDK's listeners may fill these lists from other threads while the main thread reads
        // them, so the lists must allow concurrent add and read.
        List<Die> found = new CopyOnWriteArrayList<Die>();
        BluetoothManipulator.registerDiceScanningListener(new DiceScanningListener() {
            @Override
            public void onScanStarted() {
                say("Scan started");
            }

            @Override
            public void onScanFinished() {
                say("Scan finished");
            }

            @Override
            public void onNewDie(Die die) {
                say("Found die " + die);
                found.add(die);
            }
        });
        List<String> connection = new CopyOnWriteArrayList<String>();
        DiceController.registerDiceConnectionListener(new DiceConnectionListener() {
            @Override
            public void onConnectionEstablished(Die die) {
                connection.add("Die " + die + " connected");
            }

            @Override
            public void onConnectionFailed(Die die, Exception exception) {
                connection.add("Connection to die " + die + " failed: " + exception);
            }

            @Override
            public void onConnectionLost(Die die) {
                connection.add("Die " + die + " lost");
            }
        });
        // Prints what startScan returns; the scan itself only goes on through the broadcasts
        // below.
        say("startScan() = " + BluetoothManipulator.startScan());

        // Android's part of the scan: its broadcasts.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The name is set before ACTION_FOUND, so the receiver sees it with the device.
        shadowOf(device).setName("DICE+ 4455");
        // Sent in Android's order: discovery started, a device found with its RSSI as a short,
        // then discovery finished.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Runs the receivers posted to the main looper, which report scan start, the found die and
        // scan finish.
        shadowOf(Looper.getMainLooper()).idle();

        for (Die die : found) {
            say("Connecting " + die + " to the die stand-in (it refuses the developer key)");
            DiceController.connect(die);
            DiceHost.attach(die, false);
            // Waits up to 10 s for any connection callback; the result is ignored, so after a
            // timeout nothing is printed for this die.
            DiceHost.await(() -> !connection.isEmpty(), 10000);
            for (String line : connection) {
                say(line);
            }
        }

        // The watch connects and trades one message each way.
        WatchStandIn watch = new WatchStandIn(framework);
        watch.requestConnection();
        GearHost.idle();
        say("Gear connected: " + GearProxy.isGearConnected());
        GearProxy.sendToGear("hello watch");
        GearHost.idleUntil(() -> !watch.written().isEmpty());
        say("Watch received " + watch.written());
        watch.send(GEAR_CHANNEL, "hello phone".getBytes());

        // Unity's player stops and is destroyed.
        DicePlusActivityProxy.onStop();
        // onStop comes before onDestroy, as in Unity's player; idle then destroys the agent once
        // its connection is unbound.
        GearProxy.onDestroy();
        GearHost.idle();
        say("Stopped; accessory framework registrations left: " + framework.services());
        // Turns off live log printing for whatever runs afterwards.
        ShadowLog.stream = null;
    }
}
