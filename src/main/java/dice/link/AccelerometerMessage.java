package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.AxisData;

/**
 * Accelerometer readout (259), DATA: x, y, z s16.
 */
public class AccelerometerMessage extends ResponseMessage<AxisData> {
	public static final MessageFactory<AccelerometerMessage> FACTORY = factory(AccelerometerMessage::new);

	@Override
	AxisData read(Die die, ByteBuffer buffer) {
		return new AxisData(buffer.getShort(), buffer.getShort(), buffer.getShort());
	}

	@Override
	void report(DiceResponseListener listener, Die die, AxisData data, Exception error) {
		listener.onAccelerometerReadout(die, data, error);
	}
}
