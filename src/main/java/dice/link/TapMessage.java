/*
 * Passes the tapped face, which arrives as a one-byte value, to each response listener's
 * onTapReadout; an error code in an ACK arrives there with null data.
 */
package dice.link;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;

/**
 * Tap (264), BYTE: the face tapped.
 */
public class TapMessage extends ResponseMessage<Integer> {
	public static final MessageFactory<TapMessage> FACTORY = factory(TapMessage::new);

	@Override
	public void handleValue(Die die, int value) {
		tell(die, value, null);
	}

	@Override
	void report(DiceResponseListener listener, Die die, Integer data, Exception error) {
		listener.onTapReadout(die, data, error);
	}
}
