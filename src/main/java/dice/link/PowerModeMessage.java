package dice.link;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;

/**
 * Power mode (515), BYTE: the mode, also the answer to its REQUEST.
 */
public class PowerModeMessage extends ResponseMessage<Integer> {
	public static final MessageFactory<PowerModeMessage> FACTORY = factory(PowerModeMessage::new);

	@Override
	public void handleValue(Die die, int value) {
		tell(die, value, null);
	}

	@Override
	void report(DiceResponseListener listener, Die die, Integer data, Exception error) {
		listener.onPowerMode(die, data, error);
	}
}
