package dice.link;

import us.nortera.android.sdk.Die;

/**
 * Base of every message: what a received packet does with its message, and the bytes a sent one
 * carries. A plain handler ignores everything.
 */
public class PacketHandler {

	/** A readout or data set of this message arrived. */
	public void handle(Die die) {
	}

	/** A one-byte value of this message arrived. */
	public void handleValue(Die die, int value) {
	}

	/** The die answered a command of this message: 0 done, else an error code. */
	public void handleAction(Die die, int action) {
	}

	/** The bytes this message carries after the packet header. */
	public byte[] toBytes() {
		return new byte[0];
	}
}
