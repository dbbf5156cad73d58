/*
 * Decodes a magnetometer readout (258) into a Vector3 and reports it to the response listeners.
 */
package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;

/**
 * Magnetometer readout (258), DATA: x, y, z s16.
 */
public class MagnetometerMessage extends ResponseMessage<Vector3> {
	public static final MessageFactory<MagnetometerMessage> FACTORY = factory(MagnetometerMessage::new);

	@Override
	Vector3 read(Die die, ByteBuffer buffer) {
		// Three signed shorts in x, y, z order: six bytes in total.
		return new Vector3(buffer.getShort(), buffer.getShort(), buffer.getShort());
	}

	@Override
	void report(DiceResponseListener listener, Die die, Vector3 data, Exception error) {
		// Passes data and error on as given.
		listener.onMagnetometerReadout(die, data, error);
	}
}
