package dice.link;

/**
 * Accelerometer subscription (520), COMMAND: freq u8, filter u8; readouts come as 259, and an
 * error code in its ACK is the accelerometer's error.
 */
public class AccelerometerSubscription extends AccelerometerMessage {
	public static final MessageFactory<AccelerometerSubscription> FACTORY = factory(AccelerometerSubscription::new);

	private int freq;
	private int filter;

	private AccelerometerSubscription() {
	}

	public AccelerometerSubscription(int freq, int filter) {
		this.freq = freq;
		this.filter = filter;
	}

	@Override
	public byte[] toBytes() {
		return new byte[] {(byte) freq, (byte) filter};
	}
}
