package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.RollData;

/**
 * Roll readout (257), DATA: face u8, duration u16 ms, flags u8 (0 a good roll).
 */
public class RollMessage extends ResponseMessage<RollData> {
	public static final MessageFactory<RollMessage> FACTORY = factory(RollMessage::new);

	@Override
	RollData read(Die die, ByteBuffer buffer) {
		return new RollData(buffer.get() & 0xff, buffer.getShort() & 0xffff, buffer.get() & 0xff);
	}

	@Override
	void report(DiceResponseListener listener, Die die, RollData data, Exception error) {
		listener.onRoll(die, data, error);
	}
}
