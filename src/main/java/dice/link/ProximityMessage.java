/*
 * Decodes a proximity readout into one unsigned value for each remaining byte, and hands it, or an
 * ACK's error, to each response listener's proximity callback.
 */
package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;

/**
 * Proximity readout (262), DATA: one u8 per face.
 */
public class ProximityMessage extends ResponseMessage<int[]> {
	public static final MessageFactory<ProximityMessage> FACTORY = factory(ProximityMessage::new);

	@Override
	int[] read(Die die, ByteBuffer buffer) {
		int[] values = new int[buffer.remaining()];
		for (int i = 0; i < values.length; i++) {
			// Masking with 0xff turns a byte read as -56 into 200.
			values[i] = buffer.get() & 0xff;
		}
		return values;
	}

	@Override
	void report(DiceResponseListener listener, Die die, int[] data, Exception error) {
		listener.onProximityReadout(die, data, error);
	}
}
