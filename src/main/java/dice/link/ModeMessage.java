/*
 * Sets the die's mode (517): it sends the one-byte mode index and reports the ACK through
 * onModeChanged.
 */
package dice.link;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;

/**
 * Mode (517), COMMAND: mode index u8, answered by an ACK.
 */
public class ModeMessage extends ResponseMessage<Void> {
	public static final MessageFactory<ModeMessage> FACTORY = factory(ModeMessage::new);

	private int mode;

	/**
	 * Leaves mode at 0.
	 */
	private ModeMessage() {
	}

	public ModeMessage(int mode) {
		this.mode = mode;
	}

	@Override
	public byte[] toBytes() {
		// Only the low eight bits are sent: 257 goes out as 1.
		return new byte[] {(byte) mode};
	}

	@Override
	void acked(Die die) {
		// The ACK carries no data, so listeners get null for both data and error.
		tell(die, null, null);
	}

	@Override
	void report(DiceResponseListener listener, Die die, Void data, Exception error) {
		// Only the error reaches the listener; a Void data value is always null.
		listener.onModeChanged(die, error);
	}
}
