package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.TouchData;

/**
 * Touch (261), DATASET and DATA: faces touched now u8 (bit per face), faces changed u8.
 */
public class TouchMessage extends ResponseMessage<TouchData> {
	public static final MessageFactory<TouchMessage> FACTORY = factory(TouchMessage::new);

	@Override
	TouchData read(Die die, ByteBuffer buffer) {
		return new TouchData(buffer.get() & 0xff, buffer.get() & 0xff);
	}

	@Override
	void report(DiceResponseListener listener, Die die, TouchData data, Exception error) {
		listener.onTouchReadout(die, data, error);
	}
}
