package dice.link;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;

/**
 * Face up (265), BYTE: the face up, also the answer to its REQUEST.
 */
public class FaceMessage extends ResponseMessage<Integer> {
	public static final MessageFactory<FaceMessage> FACTORY = factory(FaceMessage::new);

	@Override
	public void handleValue(Die die, int value) {
		tell(die, value, null);
	}

	@Override
	void report(DiceResponseListener listener, Die die, Integer data, Exception error) {
		listener.onFaceReadout(die, data, error);
	}
}
