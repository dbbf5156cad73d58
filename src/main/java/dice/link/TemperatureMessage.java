/*
 * Decodes a signed 16-bit temperature in hundredths of a degree and reports it, or an ACK's error,
 * through onTemperatureReadout.
 */
package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;

/**
 * Temperature (260), DATASET and DATA: s16, hundredths of a degree C.
 */
public class TemperatureMessage extends ResponseMessage<Float> {
	public static final MessageFactory<TemperatureMessage> FACTORY = factory(TemperatureMessage::new);

	@Override
	Float read(Die die, ByteBuffer buffer) {
		// A raw value of -250 becomes -2.5 degrees.
		return buffer.getShort() / 100f;
	}

	@Override
	void report(DiceResponseListener listener, Die die, Float data, Exception error) {
		listener.onTemperatureReadout(die, data, error);
	}
}
