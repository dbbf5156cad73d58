/*
 * Decodes an accelerometer readout (259) into a Vector3 and reports it to the response listeners;
 * the subscription subclass sends the request for it.
 */
package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;

/**
 * Accelerometer readout (259), DATA: x, y, z s16.
 */
public class AccelerometerMessage extends ResponseMessage<Vector3> {
	public static final MessageFactory<AccelerometerMessage> FACTORY = factory(AccelerometerMessage::new);

	@Override
	Vector3 read(Die die, ByteBuffer buffer) {
		// Three signed shorts in x, y, z order: six bytes in total.
		return new Vector3(buffer.getShort(), buffer.getShort(), buffer.getShort());
	}

	@Override
	void report(DiceResponseListener listener, Die die, Vector3 data, Exception error) {
		// Passes data and error on as given; the listener tells which of them applies.
		listener.onAccelerometerReadout(die, data, error);
	}
}
