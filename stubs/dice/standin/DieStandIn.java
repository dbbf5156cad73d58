// Stands in for a die (a device) speaking ../shared/dice-protocol.md over two streams, e.g. a
// Bluetooth socket's pipes under Robolectric. Written on its own: its framing is not the SDK's.
package dice.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

/**
 * A die at the far end of the link. One reader thread takes the phone's frames and answers them;
 * one long-lived writer thread sends every frame to the phone, in order.
 * <p>
 * REQUEST 769 gets a fresh random challenge; COMMAND 770 gets BYTE 771 = 0 only after
 * {@link #setAccepting(boolean)} true, else 1 (it holds no key and checks nothing). A REQUEST for an
 * id with a value ({@link #setValue}) gets DATASET with it (BYTE for face and power mode); die
 * info (513) is set at construction: 6 faces, 6 LEDs, software 1.0.17, hardware 1.2, 25 fps,
 * status 0, model number 1, uid 00001001-00002002-00003003. A subscription (type 5) sets or
 * clears the id and gets ACK 0. A COMMAND with a handler gets ACK 0 and the handler's reply; an
 * id given {@link #setAckError} gets ACK with that code instead. Anything else gets no answer.
 */
public class DieStandIn {
	public static final int REQUEST = 1, ACK = 2, COMMAND = 3, DATASET = 4, SUBSCRIBE = 5, BYTE = 6, DATA = 7;
	public static final int HANDSHAKE = 769, HANDSHAKE_RESPONSE = 770, HANDSHAKE_RESULT = 771, DIE_INFO = 513;

	private final InputStream fromPhone;
	private final OutputStream toPhone;
	private final LinkedBlockingQueue<byte[]> outbox = new LinkedBlockingQueue<byte[]>();
	private final Map<Integer, byte[]> values = new ConcurrentHashMap<Integer, byte[]>();
	private final Set<Integer> subscriptions = ConcurrentHashMap.newKeySet();
	private final Map<Integer, Integer> ackErrors = new ConcurrentHashMap<Integer, Integer>();
	private final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
	private final Random random = new Random();
	private volatile boolean accepting;
	private volatile boolean stopped;
	private volatile int challenge;
	private Thread reader;
	private Thread writer;

	/** COMMAND handlers by message id: command data in, reply data (after ACK 0) out; null is none. */
	public final Map<Integer, Function<byte[], byte[]>> commandHandlers =
			new ConcurrentHashMap<Integer, Function<byte[], byte[]>>();

	public DieStandIn(InputStream fromPhone, OutputStream toPhone) {
		this.fromPhone = fromPhone;
		this.toPhone = toPhone;
		setValue(DIE_INFO, new byte[] {6, 6, 1, 0, 17, 0, 1, 2, 25, 0, 1, 0, 0, 0,
				0x01, 0x10, 0, 0, 0x02, 0x20, 0, 0, 0x03, 0x30, 0, 0});
		// Readings, LED, mode, sleep
		setUpReadings();
		// pStorage
		commandHandlers.put(PSTORAGE, this::pStorage);
		resetRecords();
	}

	public void start() {
		writer = new Thread(this::writeLoop, "DieStandIn-writer");
		reader = new Thread(this::readLoop, "DieStandIn-reader");
		writer.setDaemon(true);
		reader.setDaemon(true);
		writer.start();
		reader.start();
	}

	/**
	 * The die goes away: both threads end. The stream is left open, so the phone's next read
	 * fails as a real lost link does.
	 */
	public void dropLink() {
		stopped = true;
		if (writer != null) {
			writer.interrupt();
			reader.interrupt();
		}
	}

	public void setAccepting(boolean accepting) {
		this.accepting = accepting;
	}

	/** The challenge last sent. */
	public int getChallenge() {
		return challenge;
	}

	public void setValue(int id, byte[] data) {
		values.put(id, data);
	}

	/** A COMMAND or subscription for this id is answered by ACK with this code and no data. */
	public void setAckError(int id, int code) {
		ackErrors.put(id, code);
	}

	public boolean isSubscribed(int id) {
		return subscriptions.contains(id);
	}

	/** Sends a frame only while the phone is subscribed to its id. */
	public void sendIfSubscribed(int type, int id, byte[] data) {
		if (isSubscribed(id)) {
			send(type, id, data);
		}
	}

	/** Queues one frame to the phone: type, id (low byte first), data. */
	public void send(int type, int id, byte[] data) {
		byte[] frame = Arrays.copyOf(new byte[] {(byte) type, (byte) id, (byte) (id >> 8)}, 3 + data.length);
		System.arraycopy(data, 0, frame, 3, data.length);
		outbox.add(frame);
	}

	/** Every frame the phone sent, unescaped, header included. */
	public List<byte[]> received() {
		return new ArrayList<byte[]>(received);
	}

	/**
	 * Waits up to timeoutMs for a frame of this type and id from the phone.
	 * @return the data after the header of the latest such frame, or null
	 */
	public byte[] awaitReceived(int type, int id, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			byte[] found = null;
			for (byte[] f : received) {
				if (f.length >= 3 && f[0] == type && idOf(f) == id) {
					found = Arrays.copyOfRange(f, 3, f.length);
				}
			}
			if (found != null || System.currentTimeMillis() > end) {
				return found;
			}
			Thread.sleep(10);
		}
	}

	private static int idOf(byte[] frame) {
		return (frame[1] & 0xff) | (frame[2] & 0xff) << 8;
	}

	private void handle(byte[] frame) {
		received.add(frame);
		if (frame.length < 3) {
			return;
		}
		int type = frame[0];
		int id = idOf(frame);
		byte[] data = Arrays.copyOfRange(frame, 3, frame.length);
		if (type == REQUEST && id == HANDSHAKE) {
			challenge = random.nextInt();
			int c = challenge;
			send(DATASET, HANDSHAKE, new byte[] {(byte) c, (byte) (c >> 8), (byte) (c >> 16), (byte) (c >> 24)});
		} else if (type == COMMAND && id == HANDSHAKE_RESPONSE) {
			send(BYTE, HANDSHAKE_RESULT, new byte[] {(byte) (accepting ? 0 : 1)});
		} else if (type == REQUEST && values.containsKey(id)) {
			send(BYTE_VALUES.contains(id) ? BYTE : DATASET, id, values.get(id));
		} else if ((type == COMMAND || type == SUBSCRIBE) && ackErrors.containsKey(id)) {
			send(ACK, id, new byte[] {ackErrors.get(id).byteValue()});
		} else if (type == SUBSCRIBE && data.length == 1) {
			if (data[0] == 1) {
				subscriptions.add(id);
			} else {
				subscriptions.remove(id);
			}
			send(ACK, id, new byte[] {0});
		} else if (type == COMMAND && commandHandlers.containsKey(id)) {
			byte[] reply = commandHandlers.get(id).apply(data);
			reply = reply == null ? new byte[0] : reply;
			byte[] ack = new byte[reply.length + 1];
			System.arraycopy(reply, 0, ack, 1, reply.length);
			send(ACK, id, ack);
		}
	}

	/**
	 * Reads escaped frames (0xC0 around each; 0xDB 0xDC for 0xC0, 0xDB 0xDD for 0xDB). Each of the
	 * phone's packets is written by a thread that then ends, so a failed read between packets is
	 * retried until the link is dropped; end of stream ends the reader.
	 */
	private void readLoop() {
		byte[] buf = new byte[256];
		byte[] frame = new byte[1024];
		int length = 0;
		boolean escape = false;
		while (!stopped) {
			int n;
			try {
				n = fromPhone.read(buf);
			} catch (IOException e) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException ie) {
					return;
				}
				continue;
			}
			if (n < 0) {
				return;
			}
			for (int i = 0; i < n; i++) {
				int b = buf[i] & 0xff;
				if (b == 0xC0) {
					if (length > 0) {
						handle(Arrays.copyOf(frame, length));
					}
					length = 0;
					escape = false;
				} else if (b == 0xDB) {
					escape = true;
				} else if (length < frame.length) {
					frame[length++] = (byte) (escape ? (b == 0xDC ? 0xC0 : 0xDB) : b);
					escape = false;
				}
			}
		}
	}

	private void writeLoop() {
		while (!stopped) {
			byte[] frame;
			try {
				frame = outbox.take();
			} catch (InterruptedException e) {
				return;
			}
			byte[] out = new byte[frame.length * 2 + 2];
			int n = 0;
			out[n++] = (byte) 0xC0;
			for (byte b : frame) {
				if (b == (byte) 0xC0 || b == (byte) 0xDB) {
					out[n++] = (byte) 0xDB;
					out[n++] = (byte) (b == (byte) 0xC0 ? 0xDC : 0xDD);
				} else {
					out[n++] = b;
				}
			}
			out[n++] = (byte) 0xC0;
			try {
				toPhone.write(out, 0, n);
				toPhone.flush();
			} catch (IOException e) {
				// The phone closed its end: this frame is lost, as on a real link.
			}
		}
	}

	// Readings, LED, mode, sleep

	public static final int ROLL = 257, MAGNETOMETER = 258, ACCELEROMETER = 259, TEMPERATURE = 260,
			TOUCH = 261, PROXIMITY = 262, ORIENTATION = 263, TAP = 264, FACE = 265, LED = 266,
			STATISTICS = 267, SLEEP = 514, POWER_MODE = 515, BATTERY = 516, MODE = 517, PSTORAGE = 518;

	/** Values whose REQUEST is answered by BYTE rather than DATASET. */
	private static final Set<Integer> BYTE_VALUES = Set.of(FACE, POWER_MODE);

	private int rolls, failedRolls, wakeUps;
	private volatile boolean asleep;

	/**
	 * Face 1 up, power mode 0, 21.50 C, nothing touched, discharging at 100 %. Sleep and mode
	 * commands are acked; an LED animation starts at once (LED state 1 to a subscriber); a
	 * sensor's subscription command (519-522) subscribes its reading (258, 259, 262, 263).
	 */
	private void setUpReadings() {
		setValue(FACE, new byte[] {1});
		setValue(POWER_MODE, new byte[] {0});
		setValue(TEMPERATURE, le(2, 2150));
		setValue(TOUCH, new byte[2]);
		setValue(BATTERY, new byte[] {0, 100});
		setValue(STATISTICS, new byte[12]);
		commandHandlers.put(SLEEP, data -> {
			asleep = true;
			return null;
		});
		commandHandlers.put(MODE, data -> null);
		commandHandlers.put(LED, data -> {
			sendIfSubscribed(DATA, LED, new byte[] {data[0], data[1], data[2], data[3], 1});
			return null;
		});
		int[][] sensors = {{519, MAGNETOMETER}, {520, ACCELEROMETER}, {521, PROXIMITY}, {522, ORIENTATION}};
		for (int[] sensor : sensors) {
			commandHandlers.put(sensor[0], data -> {
				subscriptions.add(sensor[1]);
				return null;
			});
		}
	}

	/** Each value little-endian in width bytes. */
	private static byte[] le(int width, int... values) {
		ByteBuffer buffer = ByteBuffer.allocate(width * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int value : values) {
			if (width == 2) {
				buffer.putShort((short) value);
			} else {
				buffer.putInt(value);
			}
		}
		return buffer.array();
	}

	/**
	 * The die is rolled and lands on face (flags 0: a good roll). A roll wakes a sleeping die and
	 * counts in the statistics.
	 */
	public synchronized void roll(int face, int durationMs, int flags) {
		if (asleep) {
			asleep = false;
			wakeUps++;
		}
		rolls++;
		failedRolls += flags != 0 ? 1 : 0;
		setValue(STATISTICS, le(4, rolls, failedRolls, wakeUps));
		sendIfSubscribed(DATA, ROLL,
				new byte[] {(byte) face, (byte) durationMs, (byte) (durationMs >> 8), (byte) flags});
		setValue(FACE, new byte[] {(byte) face});
		sendIfSubscribed(BYTE, FACE, new byte[] {(byte) face});
	}

	public void tap(int face) {
		sendIfSubscribed(BYTE, TAP, new byte[] {(byte) face});
	}

	/** The faces touched now, a bit per face. */
	public synchronized void touch(int faces) {
		byte[] touch = {(byte) faces, (byte) (faces ^ values.get(TOUCH)[0])};
		setValue(TOUCH, touch);
		sendIfSubscribed(DATA, TOUCH, touch);
	}

	/** Orientation in degrees. */
	public void tilt(int roll, int pitch, int yaw) {
		sendIfSubscribed(DATA, ORIENTATION, le(2, roll, pitch, yaw));
	}

	public void temperature(int hundredthsC) {
		setValue(TEMPERATURE, le(2, hundredthsC));
		sendIfSubscribed(DATA, TEMPERATURE, values.get(TEMPERATURE));
	}

	/** state 0 discharging, 1 charging, 2 full; level in percent. */
	public void charge(int state, int level) {
		setValue(BATTERY, new byte[] {(byte) state, (byte) level});
		sendIfSubscribed(DATA, BATTERY, values.get(BATTERY));
	}

	public void powerMode(int mode) {
		setValue(POWER_MODE, new byte[] {(byte) mode});
		sendIfSubscribed(BYTE, POWER_MODE, values.get(POWER_MODE));
	}

	public void accelerometer(int x, int y, int z) {
		sendIfSubscribed(DATA, ACCELEROMETER, le(2, x, y, z));
	}

	public void magnetometer(int x, int y, int z) {
		sendIfSubscribed(DATA, MAGNETOMETER, le(2, x, y, z));
	}

	/** One value (0-255) per face. */
	public void proximity(int... perFace) {
		byte[] data = new byte[perFace.length];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) perFace[i];
		}
		sendIfSubscribed(DATA, PROXIMITY, data);
	}

	// pStorage

	/**
	 * Records by handle: type (1 int, 2 vector3, 3 string32), flags (1 readable, 2 writable, 4 has
	 * min, 8 has max), min, max. Handle 1 is read-only, 5 write-only; 2 and 3 have limits.
	 */
	private static final int[][] RECORDS = {
		{1, 3, 0, 0}, {1, 1, 0, 0}, {1, 15, -100, 100}, {2, 15, -1000, 1000}, {3, 3, 0, 0}, {3, 2, 0, 0}};
	private static final byte[][] DEFAULTS = {
		le(4, 7), le(4, 1234), le(4, 0), le(4, 1, 2, 3),
		Arrays.copyOf("die".getBytes(StandardCharsets.UTF_8), 32), new byte[32]};
	private final byte[][] stored = new byte[RECORDS.length][];

	private synchronized void resetRecords() {
		for (int i = 0; i < stored.length; i++) {
			stored[i] = DEFAULTS[i].clone();
		}
	}

	/** operation u8 and its data in; the operation u8 and its reply out. */
	private synchronized byte[] pStorage(byte[] data) {
		ByteBuffer reply = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN).put(data[0]);
		if (data[0] == 1) {
			resetRecords();
		} else if (data[0] == 3) {
			reply.put((byte) (RECORDS.length - data[1]));
			for (int i = data[1]; i < RECORDS.length; i++) {
				reply.put((byte) RECORDS[i][0]).put((byte) RECORDS[i][1]).putInt(RECORDS[i][2]).putInt(RECORDS[i][3]);
			}
		} else if (data[0] == 5) {
			reply.put(data[1]).put(stored[data[1]]);
		} else if (data[0] == 7) {
			stored[data[1]] = Arrays.copyOfRange(data, 2, data.length);
			reply.put(data[1]);
		}
		return Arrays.copyOf(reply.array(), reply.position());
	}
}
