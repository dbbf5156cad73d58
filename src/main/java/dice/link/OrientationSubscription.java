package dice.link;

/**
 * Orientation subscription (522), COMMAND: freq u8; readouts come as 263, and an error code in its
 * ACK is the orientation readout's error.
 */
public class OrientationSubscription extends OrientationMessage {
	public static final MessageFactory<OrientationSubscription> FACTORY = factory(OrientationSubscription::new);

	private int freq;

	private OrientationSubscription() {
	}

	public OrientationSubscription(int freq) {
		this.freq = freq;
	}

	@Override
	public byte[] toBytes() {
		return new byte[] {(byte) freq};
	}
}
