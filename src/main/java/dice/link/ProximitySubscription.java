package dice.link;

/**
 * Proximity subscription (521), COMMAND: freq u8; readouts come as 262, and an error code in its
 * ACK is the proximity readout's error.
 */
public class ProximitySubscription extends ProximityMessage {
	public static final MessageFactory<ProximitySubscription> FACTORY = factory(ProximitySubscription::new);

	private int freq;

	private ProximitySubscription() {
	}

	public ProximitySubscription(int freq) {
		this.freq = freq;
	}

	@Override
	public byte[] toBytes() {
		return new byte[] {(byte) freq};
	}
}
