package dice.link;

/**
 * Magnetometer subscription (519), COMMAND: freq u8, filter u8; readouts come as 258, and an error
 * code in its ACK is the magnetometer's error.
 */
public class MagnetometerSubscription extends MagnetometerMessage {
	public static final MessageFactory<MagnetometerSubscription> FACTORY = factory(MagnetometerSubscription::new);

	private int freq;
	private int filter;

	private MagnetometerSubscription() {
	}

	public MagnetometerSubscription(int freq, int filter) {
		this.freq = freq;
		this.filter = filter;
	}

	@Override
	public byte[] toBytes() {
		return new byte[] {(byte) freq, (byte) filter};
	}
}
