package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.AxisData;

/**
 * Orientation readout (263), DATA: roll, pitch, yaw s16, degrees.
 */
public class OrientationMessage extends ResponseMessage<AxisData> {
	public static final MessageFactory<OrientationMessage> FACTORY = factory(OrientationMessage::new);

	@Override
	AxisData read(Die die, ByteBuffer buffer) {
		return new AxisData(buffer.getShort(), buffer.getShort(), buffer.getShort());
	}

	@Override
	void report(DiceResponseListener listener, Die die, AxisData data, Exception error) {
		listener.onOrientationReadout(die, data, error);
	}
}
