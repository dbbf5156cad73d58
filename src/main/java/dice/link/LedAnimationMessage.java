package dice.link;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import us.nortera.android.sdk.DiceListeners;
import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.LedStateData;

/**
 * LED animation (266). COMMAND: the {@link LedAnimation}, answered by an ACK. DATA, the LED state
 * readout: animation id u32, state u8 (1 started, 2 finished).
 */
public class LedAnimationMessage extends ResponseMessage<LedStateData> {
	public static final MessageFactory<LedAnimationMessage> FACTORY = factory(LedAnimationMessage::new);

	private LedAnimation animation;

	private LedAnimationMessage() {
	}

	public LedAnimationMessage(LedAnimation animation) {
		this.animation = animation;
	}

	@Override
	public byte[] toBytes() {
		// PacketOutputStream sends at most 511 bytes a frame.
		ByteBuffer buffer = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		animation.put(buffer);
		return Arrays.copyOf(buffer.array(), buffer.position());
	}

	@Override
	LedStateData read(Die die, ByteBuffer buffer) {
		return new LedStateData(buffer.getInt(), buffer.get() & 0xff);
	}

	@Override
	public void handleAction(final Die die, int action) {
		final Exception error = action == 0 ? null : error(action);
		DiceListeners.notifyResponse(listener -> listener.onLedAnimation(die, error));
	}

	@Override
	void report(DiceResponseListener listener, Die die, LedStateData data, Exception error) {
		listener.onLedState(die, data, error);
	}
}
