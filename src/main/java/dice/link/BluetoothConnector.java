package dice.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import us.nortera.android.sdk.BluetoothManipulator;
import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

/**
 * A Bluetooth connector worker thread, used to connect to a die over RFCOMM.
 * Makes up to three attempts to connect and reports the result to a {@link ConnectionListener}.
 */
public class BluetoothConnector extends DieWorker implements Tickable {
	private static final String TAG = BluetoothConnector.class.getSimpleName();

	/**
	 * The pairing-cancel broadcast is matched by this literal action string, both in the filter
	 * and in onReceive.
	 */
	private static final String ACTION_PAIRING_CANCEL = "android.bluetooth.device.action.PAIRING_CANCEL";
	private static final IntentFilter PAIRING_CANCEL_FILTER = new IntentFilter(ACTION_PAIRING_CANCEL);

	/** The Bluetooth socket used to connect to this die. */
	private BluetoothSocket socket = null;
	private boolean connected = false;
	private boolean cancelled = false;
	private boolean running = false;

	private final short MODE_INSECURE = 1;
	private final short MODE_SECURE = 2;
	private final short MODE_FALLBACK = 666;

	/** The worker thread that times out this operation after a given period. */
	private TimeoutTimer worker;

	/** Listener to be notified of success or failure to connect. */
	private ConnectionListener listener;

	private boolean active;

	/** Determines whether we should do insecure sockets instead of secure ones. **/
	private boolean insecureSocketAvailable;

	/** Context used to register and unregister the pairing cancelled receiver. */
	private Context context;

	private boolean notified;

	/** Last exception encountered while trying to connect, if any. */
	private Exception lastError;

	/** We need a broadcast receiver to be notified if the bluetooth connection request has been canceled. */
	private final BroadcastReceiver pairingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_PAIRING_CANCEL.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Stop trying to connect.
				if (!connected && running && device != null && die.getAddress().equals(device.getAddress())) {
					BluetoothConnector.this.cancel();
				}
			}
		}
	};

	public BluetoothConnector(Die die, ConnectionListener listener, Context context) {
		super(die, threadName(TAG, die));
		this.listener = listener;
		this.context = context;
		// The receiver registered here is unregistered in cleanup(), which run() always reaches;
		// an IllegalArgumentException there is logged and swallowed.
		this.context.registerReceiver(pairingReceiver, PAIRING_CANCEL_FILTER);
		// Probed once; this decides which socket factory every attempt in run() uses.
		this.insecureSocketAvailable = hasInsecureSocketMethod();
		this.notified = false;
		this.active = true;
		this.lastError = null;
	}

	/**
	 * Connects as follows:
	 * 
	 * 1. Connect with an insecure socket if the insecure socket method exists, otherwise
	 *    with a secure socket.
	 * 2. If not connected, connect with an insecure socket if available, otherwise with a
	 *    socket created by reflection.
	 * 3. Same as (2).
	 * 
	 * Afterwards the listener is notified of success or failure.
	 */
	@Override
	public void run() {
		// First attempt. An InterruptedException clears active, so the two retries below are
		// skipped.
		try {
			running = true;
			if (insecureSocketAvailable) {
				tryConnect(MODE_INSECURE);
			} else {
				tryConnect(MODE_SECURE);
			}
		} catch (InterruptedException ie) {
			// Operation timeout
			closeSocket();
			active = false;
		}

		// A retry runs only when not connected, still active and not cancelled. lastError is reset
		// so the listener sees the error of the last attempt made.
		if (!connected && active && !cancelled) {
			lastError = null;

			try {
				if (insecureSocketAvailable) {
					tryConnect(MODE_INSECURE);
				} else {
					// We need to use the reflection method now.
					tryConnect(MODE_FALLBACK);
				}
			} catch (InterruptedException ie) {
				closeSocket();
			}
		}

		if (!connected && active && !cancelled) {
			lastError = null;

			try {
				if (insecureSocketAvailable) {
					tryConnect(MODE_INSECURE);
				} else {
					// We need to use the reflection method now.
					tryConnect(MODE_FALLBACK);
				}
			} catch (InterruptedException ie) {
				closeSocket();
			}
		}

		// cleanup() notifies the listener; the notified flag keeps this from reporting a second
		// time after cancel() already did.
		cleanup();

		running = false;
	}

	/**
	 * Unregisters the {@link #ACTION_PAIRING_CANCEL} receiver, stops the worker,
	 * then calls the callback contained in the supplied ConnectionListener.
	 */
	private void cleanup() {
		try {
			context.unregisterReceiver(pairingReceiver);
		} catch (IllegalArgumentException e) {
			DiceLog.logError(TAG, "Unregister pairing canceled reciever", e);
		}

		stopWorker();
		notifyListener();
	}

	/**
	 * Notifies the listener of the result, only once.
	 */
	private synchronized void notifyListener() {
		// Reports once, whichever of run() and cancel() gets here first. A cancelled connector
		// reports failure even if the socket did connect.
		if (!notified) {
			notified = true;

			if (connected && !cancelled) {
				listener.onConnectionEstablished(die);
			} else {
				listener.onConnectionError(die, lastError);
			}
		}
	}

	/**
	 * Sets the timeout worker.
	 * @param worker the worker to set.
	 */
	public void setWorker(TimeoutTimer worker) {
		this.worker = worker;
	}

	/**
	 * Creates a secure RFCOMM socket to the die's service record.
	 * @param die to connect to
	 * @return the created {@link BluetoothSocket}
	 */
	private BluetoothSocket createSecureSocket(Die die) {
		// On IOException or SecurityException the field keeps its earlier value, and that value is
		// returned.
		try {
			try {
				this.socket = die.getDevice().createRfcommSocketToServiceRecord(BluetoothManipulator.SERIAL_PORT_UUID);
			} catch (IOException e) {
			}
			die.setSocket(socket);
		} catch (SecurityException se) {
		}
		return this.socket;
	}

	/**
	 * Creates an RFCOMM socket on the given channel using Java reflection.
	 * @param die to connect to
	 * @param channel the RFCOMM channel
	 * @return the created {@link BluetoothSocket}
	 */
	@SuppressWarnings("rawtypes")
	private BluetoothSocket createReflectedSocket(Die die, int channel) {
		// createRfcommSocket(int) is not part of the public BluetoothDevice API, so it is looked
		// up by reflection. Any failure is swallowed and the earlier field value is returned.
		try {
			Class clazz = die.getDevice().getClass();
			Class[] paramTypes = new Class[]{Integer.TYPE};

			Method m = clazz.getMethod("createRfcommSocket", paramTypes);
			Object[] params = new Object[]{Integer.valueOf(channel)};

			this.socket = (BluetoothSocket) m.invoke(die.getDevice(), params);
			die.setSocket(socket);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return this.socket;
	}

	/**
	 * Determine if this device has the insecure socket method.
	 * 
	 * @return true if the die's Bluetooth device has the insecure bluetooth APIs.
	 */
	@SuppressWarnings("rawtypes")
	private boolean hasInsecureSocketMethod() {
		Method m = null;
		try {
			Class clazz = die.getDevice().getClass();
			Class[] paramTypes = new Class[] {UUID.class};
			m = clazz.getMethod("createInsecureRfcommSocketToServiceRecord", paramTypes);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		}

		// True only if the lookup succeeded; any lookup failure counts as false.
		return m == null ? false : true;
	}

	/**
	 * Creates an insecure RFCOMM socket to the die's service record using Java reflection.
	 * @param die to connect to
	 * @return the created {@link BluetoothSocket}
	 */
	private BluetoothSocket createInsecureSocket(Die die, int channel) {
		// Looked up by reflection, the same method hasInsecureSocketMethod() probes for. The
		// channel argument is not used.
		try {
			Class clazz = die.getDevice().getClass();
			Class[] paramTypes = new Class[] {UUID.class};
			Method m = clazz.getMethod("createInsecureRfcommSocketToServiceRecord", paramTypes);
			Object[] params = new Object[] {BluetoothManipulator.SERIAL_PORT_UUID};
			this.socket = (BluetoothSocket) m.invoke(die.getDevice(), params);
			die.setSocket(socket);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		return this.socket;
	}

	/**
	 * Binds the remote bluetooth device for the die's address to this Die object.
	 */
	private void bindRemoteDevice() {
		// The device is looked up again from the die's address before every attempt.
		BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(die.getAddress());
		die.setDevice(remote);
	}

	/**
	 * Create the appropriate socket type for the given mode.
	 * @return Bluetooth Socket object, or null on bad mode.
	 */
	private BluetoothSocket createSocketForMode(short mode) {
		// An unknown mode leaves this null, which tryConnect treats as a failed attempt with no
		// error.
		BluetoothSocket clientSocket = null;

		switch (mode) {
			case MODE_INSECURE:
				clientSocket = createInsecureSocket(die, 1);
				break;
			case MODE_SECURE:
				clientSocket = createSecureSocket(die);
				break;
			case MODE_FALLBACK:
				clientSocket = createReflectedSocket(die, 1);
				break;
		}

		return clientSocket;
	}

	/**
	 *
	 * @return true if the connection was achieved, false if it failed.
	 * @throws InterruptedException 
	 */
	private boolean tryConnect(short mode) throws InterruptedException  {
		try {
			// Stop discovery before connecting.
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			this.bindRemoteDevice();
			this.socket = createSocketForMode(mode);
			die.setSocket(socket);
			// A null socket ends the attempt without calling connect(), and lastError is left
			// unchanged.
			if (die.getSocket() == null) {
				connected = false;
				return connected;
			}

			// Blocks until the connection succeeds or throws.
			socket.connect();
			connected = true;
			lastError = null;
		} catch (Exception e) {
			// Clean up the socket streams now.
			if (socket != null) {
				try {
					try {
						socket.getInputStream().close();
					} catch (Exception inner) {
					}

					try {
						socket.getOutputStream().close();
					} catch (Exception inner) {
					}
					socket.close();
					socket = null;
					die.setSocket((BluetoothSocket) null);
				} catch (IOException ioe) {
				}
			}

			lastError = e;
		}

		return connected;
	}

	/**
	 * Stop the operation worker, if it exists.
	 */
	private void stopWorker() {
		// The reference is cleared only when the worker is interrupted here.
		if (worker != null && !worker.isInterrupted()) {
			worker.interrupt();
			worker = null;
		}
	}

	@Override
	public void onTimeout() {
		// Marking the connector cancelled makes even a later successful connect report as failure.
		cancelled = true;
		cancel();
	}

	/**
	 * Stop trying to connect and notify the listener.
	 */
	public void cancel() {
		// Clearing active keeps run() from starting the remaining attempts. The socket is closed
		// here only when no attempt is running.
		active = false;
		stopWorker();

		if (!connected && !running && socket != null) {
			closeSocket();
		}

		if (!notified) {
			notifyListener();
		}

		running = false;
	}

	private synchronized void closeSocket() {
		if (socket != null) {
			try {
				if (socket != null) {
					try {
						socket.getInputStream().close();
					} catch (Exception inner) {
					}
	
					try {
						socket.getOutputStream().close();
					} catch (Exception inner) {
					}
					socket.close();
				}
				socket = null;
				die.setSocket((BluetoothSocket) null);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Equal when both dice are set and share an address.
	 */
	@Override
	public boolean equals(Object in) {
		if (in != null && in instanceof BluetoothConnector) {
			BluetoothConnector other = (BluetoothConnector) in;
			if (die != null && other.die != null) {
				return die.getAddress().equals(other.die.getAddress());
			}
		}

		return false;
	}
}
