/*
 * Decodes the battery state (516) into a BatteryStateData and reports it through onBatteryState.
 */
package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.BatteryStateData;

/**
 * Battery state (516), DATASET and DATA: state u8 (0 discharging, 1 charging, 2 full), level u8
 * percent.
 */
public class BatteryStateMessage extends ResponseMessage<BatteryStateData> {
	public static final MessageFactory<BatteryStateMessage> FACTORY = factory(BatteryStateMessage::new);

	@Override
	BatteryStateData read(Die die, ByteBuffer buffer) {
		// Masking with 0xff gives 0 to 255 instead of a signed byte: a level of 100 reads as 100,
		// and a byte 0xFF reads as 255, not -1.
		return new BatteryStateData(buffer.get() & 0xff, buffer.get() & 0xff);
	}

	@Override
	void report(DiceResponseListener listener, Die die, BatteryStateData data, Exception error) {
		listener.onBatteryState(die, data, error);
	}
}
