package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.AxisData;

/**
 * Magnetometer readout (258), DATA: x, y, z s16.
 */
public class MagnetometerMessage extends ResponseMessage<AxisData> {
	public static final MessageFactory<MagnetometerMessage> FACTORY = factory(MagnetometerMessage::new);

	@Override
	AxisData read(Die die, ByteBuffer buffer) {
		return new AxisData(buffer.getShort(), buffer.getShort(), buffer.getShort());
	}

	@Override
	void report(DiceResponseListener listener, Die die, AxisData data, Exception error) {
		listener.onMagnetometerReadout(die, data, error);
	}
}
