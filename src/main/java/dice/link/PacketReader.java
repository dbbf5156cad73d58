package dice.link;

import java.io.IOException;
import java.util.Map;

import us.nortera.android.sdk.ConnectionLossHandler;
import us.nortera.android.sdk.ConnectionLossNotifier;
import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;

/**
 * Handles reading packets from the Dice and passing them on to the {@link DiceController}.
 */
public class PacketReader extends DieWorker {
	private static final String TAG = PacketReader.class.getSimpleName();

	/** Stream to read incoming packets from. */
	private PacketInputStream inputStream = null;

	/** Packet parsers by packet type byte. */
	private Map<Byte, PacketParser<?>> parsers;

	/** Are we currently reading? */
	private boolean reading = true;

	/** Synchronized object for operations on {@link #inputStream}, to avoid null exceptions. */
	private Object streamLock = new Object();

	/** The underlying {@link Die}. */
	private Die die;

	public PacketReader(Die die, Map<Byte, PacketParser<?>> parsers) {
		super(die, DieWorker.threadName(TAG, die));
		this.die = die;
		this.parsers = parsers;
	}

	@Override
	public void run() {
		try {
			// If opening fails, inputStream stays null, and the loop below also treats that as a
			// lost connection.
			synchronized (streamLock) {
				inputStream = new PacketInputStream(die.getInputStream());
			}
		} catch (Exception e1) {
			ConnectionLossHandler.handle(die);
			ConnectionLossNotifier.notifyLost(die);
		}

		while (true) {
			PacketInputStream is = null;
			synchronized (streamLock) {
				is = inputStream;
			}
			// interrupt() closes the stream and sets it to null; the loop then reports the loss
			// and ends.
			if (is == null) {
				ConnectionLossHandler.handle(die);
				ConnectionLossNotifier.notifyLost(die);
				break;
			}

			Packet pkt;
			try {
				pkt = is.readPacket(die, parsers);
				// readPacket returns null for a malformed frame, which is skipped.
				if (pkt == null) {
					continue;
				}
			} catch (Exception e) {
				ConnectionLossHandler.handle(die);
				ConnectionLossNotifier.notifyLost(die);
				return;
			}
			// Each parsed packet is passed on to DiceController.
			DiceController.addListener(die, pkt);
		}
	}

	@Override
	public void interrupt() {
		if (reading) {
			// Closed and cleared under streamLock, the same lock run() takes to read the field.
			synchronized (streamLock) {
				if (inputStream != null) {
					try {
						inputStream.close();
						inputStream = null;
					} catch (IOException e) {
					}
				}
			}
			reading = false;
		}
		super.interrupt();
	}

	@Override
	public boolean equals(Object in) {
		if (in != null && in instanceof PacketReader) {
			PacketReader other = (PacketReader) in;
			if ((die != null && other.die != null) && die.getAddress().equals(other.die.getAddress())) {
				return true;
			}
		}

		return false;
	}
}
