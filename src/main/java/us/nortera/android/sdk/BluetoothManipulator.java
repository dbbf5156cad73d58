/*
 * Static helper that finds dice by classic Bluetooth discovery and reports them to registered
 * listeners. initiate must run first to store the Context. startScan then registers three
 * receivers and starts discovery. The device-found receiver turns each device whose name starts
 * with "DICE+" (any case) into a Die the first time its address is seen in that scan. The finished
 * receiver unregisters all three receivers and tells listeners the scan ended, and cancelScan runs
 * the same finish path directly. getBondedDice lists paired dice without scanning. Listeners live
 * in a set that is replaced, not changed, under a lock, so the notify loops walk a snapshot.
 */
package us.nortera.android.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BluetoothManipulator {
	private static final String TAG = BluetoothManipulator.class.getSimpleName();
	/**
	 * Set by initiate; startScan refuses to run while it is null, and the receivers are registered
	 * on it.
	 */
	private static Context context = null;
	/**
	 * Null on hardware without Bluetooth; startScan then returns false and cancelScan does
	 * nothing.
	 */
	private static final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Swapped for a modified copy on each change, so a notify loop keeps iterating the set it
	 * started with even if a listener registers or unregisters during the callback.
	 */
	private static HashSet<DiceScanningListener> scanningListeners = new HashSet<>();
	/**
	 * Addresses already reported during the current scan; startScan clears it, so a die found in
	 * an earlier scan is reported again.
	 */
	private static final Set<String> seenAddresses = new HashSet<>();
	/**
	 * getBondedDice clears and refills this same set on every call and returns it, so callers
	 * share one object.
	 */
	private static final Set<Die> foundDice = new HashSet<>();
	private static final Set<String> foundAddresses = new HashSet<>();

	@Deprecated
	public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static Object lock = new Object();

	private static final IntentFilter aclDisconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	private static final BroadcastReceiver aclDisconnectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			}
		}
	};

	private static final IntentFilter discoveryStartedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
	private static final BroadcastReceiver discoveryStartedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
				notifyScanStarted();
			}
		}
	};

	private static final IntentFilter deviceFoundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	private static final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Falls back to Short.MIN_VALUE when the broadcast has no RSSI, the same value
				// bonded dice get.
				short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
				Die die = createDieIfDice(device, true, rssi);
				if (die != null) {
					notifyNewDie(die);
				}
			}
		}
	};

	private static final IntentFilter discoveryFinishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	/**
	 * cancelScan also calls this directly with a null intent, so it must not read the intent. Each
	 * unregister is tried on its own, so an unregistered receiver does not block the rest or the
	 * finish notice.
	 */
	private static final BroadcastReceiver discoveryFinishedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DiceLog.logDebug(TAG, "Bluetooth discovery finished.");
			try {
				context.unregisterReceiver(discoveryStartedReceiver);
			} catch (IllegalArgumentException e) {
				DiceLog.logError(TAG, "Unregister discovery started reciever", e);
			}
			try {
				context.unregisterReceiver(deviceFoundReceiver);
			} catch (IllegalArgumentException e) {
				DiceLog.logError(TAG, "Unregister new device reciever", e);
			}
			try {
				context.unregisterReceiver(discoveryFinishedReceiver);
			} catch (IllegalArgumentException e) {
				DiceLog.logError(TAG, "Unregister bluetooth discovery finished recieved", e);
			}
			notifyScanFinished();
		}
	};

	private BluetoothManipulator() {
	}

	public static void initiate(Context context) {
		BluetoothManipulator.context = context;
		context.registerReceiver(aclDisconnectedReceiver, aclDisconnectedFilter);
	}

	public static void registerDiceScanningListener(DiceScanningListener diceListener) {
		synchronized (lock) {
			if (!scanningListeners.contains(diceListener)) {
				// Clone and swap: a listener already present is skipped, and no reader ever sees a
				// set in the middle of a change.
				HashSet<DiceScanningListener> newDiceList = (HashSet<DiceScanningListener>) scanningListeners.clone();
				newDiceList.add(diceListener);
				scanningListeners = newDiceList;
			}
		}
	}

	public static void unregisterDiceScanningListener(DiceScanningListener diceListener) {
		synchronized (lock) {
			// Removing a listener that is absent still swaps in an unchanged copy.
			HashSet<DiceScanningListener> newDiceList = (HashSet<DiceScanningListener>) scanningListeners.clone();
			newDiceList.remove(diceListener);
			scanningListeners = newDiceList;
		}
	}

	private static void notifyScanStarted() {
		for (DiceScanningListener listener : scanningListeners) {
			listener.onScanStarted();
		}
	}

	private static void notifyScanFinished() {
		for (DiceScanningListener listener : scanningListeners) {
			listener.onScanFinished();
		}
	}

	private static void notifyNewDie(Die die) {
		for (DiceScanningListener listener : scanningListeners) {
			listener.onNewDie(die);
		}
	}

	/**
	 * Listeners are told the scan finished directly, without waiting for the discovery-finished
	 * broadcast: the scan's receivers are removed first, as that broadcast would, so it is not
	 * heard as a second finish. Runtime errors from the adapter are logged and rethrown.
	 */
	public static void cancelScan() {
		if (bluetoothAdapter != null) {
			Log.d("RESP", "pre cancelDiscovery");
			try {
				bluetoothAdapter.cancelDiscovery();
			} catch (RuntimeException e) {
				Log.d("RESP", "exc cancelDiscovery");
				throw e;
			}
			Log.d("RESP", "post cancelDiscovery");
			if (context != null) {
				discoveryFinishedReceiver.onReceive(context, null);
			} else {
				// With no context no receivers were registered, so listeners are told directly.
				notifyScanFinished();
			}
			Log.d("RESP", "post scan finished");
		}
	}

	public static boolean startScan() throws IllegalStateException {
		boolean started = false;
		// Before initiate this throws rather than returning false.
		if (context == null) {
			throw new IllegalStateException("Object not properly initialised. Context is null.");
		}

		// If Bluetooth is absent or off, nothing is registered and the result is false.
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			// Stops any discovery already running before this scan's receivers are registered.
			bluetoothAdapter.cancelDiscovery();
			seenAddresses.clear();
			context.registerReceiver(discoveryStartedReceiver, discoveryStartedFilter);
			context.registerReceiver(deviceFoundReceiver, deviceFoundFilter);
			context.registerReceiver(discoveryFinishedReceiver, discoveryFinishedFilter);
			started = bluetoothAdapter.startDiscovery();
			// No discovery means no finished broadcast to remove the receivers, so it is done here.
			if (!started) {
				context.unregisterReceiver(discoveryStartedReceiver);
				context.unregisterReceiver(deviceFoundReceiver);
				context.unregisterReceiver(discoveryFinishedReceiver);
			}
		}
		return started;
	}

	static Set<Die> getBondedDice() {
		// Clearing both sets makes the result reflect only the current bonded list; foundAddresses
		// skips a second entry with the same address.
		foundAddresses.clear();
		foundDice.clear();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has no adapter, and so no bonded dice.
		Set<BluetoothDevice> devices = adapter != null ? adapter.getBondedDevices() : new HashSet<BluetoothDevice>();
		for (BluetoothDevice device : devices) {
			if (isDiceDevice(device) && !(foundAddresses.contains(device.getAddress()))) {
				foundAddresses.add(device.getAddress());
				// No signal is measured for bonded devices, so RSSI is Short.MIN_VALUE.
				Die die = new Die(device, Short.MIN_VALUE);
				foundDice.add(die);
			}
		}
		return foundDice;
	}

	private static boolean isDiceDevice(BluetoothDevice device) {
		return hasDiceName(device);
	}

	private static Die createDieIfDice(BluetoothDevice device, boolean seen, short rssi) {
		Die die = null;
		if (hasDiceName(device)) {
			die = registerFoundDie(device, rssi);
		}
		return die;
	}

	/**
	 * Compares after upper-casing, so "Dice+ 01" and "dice+x" both match; a null name never
	 * matches.
	 */
	private static boolean hasDiceName(BluetoothDevice device) {
		boolean possiblyDice = false;
		String name = device.getName();
		if (name != null) {
			name = name.toUpperCase();
			if (name.startsWith("Dice+".toUpperCase())) {
				possiblyDice = true;
			}
		}
		return possiblyDice;
	}

	private static Die registerFoundDie(BluetoothDevice device, short rssi) {
		Die result;
		// Only the first sighting of an address in this scan gives a Die; later ones give null, so
		// listeners hear of each die once per scan.
		if (!seenAddresses.contains(device.getAddress())) {
			DiceLog.logDebug(TAG, "dieDeviceFound(..), Found a new dice! MAC: " + device.getAddress());
			seenAddresses.add(device.getAddress());
			result = new Die(device, rssi);
		} else {
			DiceLog.logDebug(TAG, "dieDeviceFound(..), die " + device.getAddress() + " already seen");
			result = null;
		}
		return result;
	}

	static Context getContext() {
		return context;
	}
}
