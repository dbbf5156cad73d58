/*
 * Decodes an orientation readout (263) into a Vector3 of degrees and reports it to the response
 * listeners.
 */
package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;

/**
 * Orientation readout (263), DATA: roll, pitch, yaw s16, degrees.
 */
public class OrientationMessage extends ResponseMessage<Vector3> {
	public static final MessageFactory<OrientationMessage> FACTORY = factory(OrientationMessage::new);

	@Override
	Vector3 read(Die die, ByteBuffer buffer) {
		// Roll, pitch and yaw become the Vector3's first, second and third values; being signed,
		// they can be negative, for example -90.
		return new Vector3(buffer.getShort(), buffer.getShort(), buffer.getShort());
	}

	@Override
	void report(DiceResponseListener listener, Die die, Vector3 data, Exception error) {
		// Passes data and error on as given.
		listener.onOrientationReadout(die, data, error);
	}
}
