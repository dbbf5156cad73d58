package dice.link;

import us.nortera.android.sdk.Die;

/**
 * A worker thread that sends a Packet to a Die via Bluetooth.
 */
class PacketSender extends DieWorker {
	private static final String TAG = PacketSender.class.getSimpleName();

	/** Whether the packet {@link #packet} has been sent or not. */
	private boolean sent;

	/** Whether the thread is currently sending the packet. */
	private boolean sending;

	/** The packet being currently sent. */
	private Packet packet;

	/**
	 * Constructor for a sender, setting the packet to be sent.
	 * 
	 * @param die that is the target of this packet
	 *
	 * @param packet
	 */
	PacketSender(Die die, Packet packet) {
		super(die, threadName(TAG, die));
		this.packet = packet;
		this.sent = false;
		this.sending = false;
	}

	/**
	 * Send the packet via the Bluetooth connection.
	 */
	private void sendPacket() {
		// If the die's output stream cannot be obtained, the packet stays unsent and nothing is
		// written.
		PacketOutputStream output = null;
		try {
			output = new PacketOutputStream(die.getOutputStream());
		} catch (Exception e1) {
			sent = false;
		}

		if (output == null) {
			sent = false;
		} else {
			// sent becomes true only after writePacket returns. On failure it stays false, which
			// the dispatcher reads as a failed send.
			try {
				sending = true;
				output.writePacket(packet);
				sent = true;
			} catch (Exception e) {
				sending = false;
				// We are not sending anymore.
				return;
			}
			sending = false;
		}
	}

	@Override
	public void run() {
		sendPacket();
	}

	/**
	 * @return whether the thread is currently sending the packet via the bluetooth connection.
	 */
	boolean isSending() {
		return sending;
	}

	/**
	 * @return whether the packet has been sent.
	 */
	boolean isSent() {
		return sent;
	}

}
