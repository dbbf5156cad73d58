/*
 * Reports a sleep command's ACK through onSleep: a zero code calls acked, which passes a null
 * error, and a nonzero code passes a DieException.
 */
package dice.link;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;

/**
 * Sleep (514), COMMAND with no data, answered by an ACK.
 */
public class SleepMessage extends ResponseMessage<Void> {
	public static final MessageFactory<SleepMessage> FACTORY = factory(SleepMessage::new);

	@Override
	void acked(Die die) {
		tell(die, null, null);
	}

	@Override
	void report(DiceResponseListener listener, Die die, Void data, Exception error) {
		listener.onSleep(die, error);
	}
}
