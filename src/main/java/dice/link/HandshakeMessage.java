package dice.link;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;

/**
 * Handshake (769), the die's DATASET answer to REQUEST 769. Data: challenge s32.
 */
public class HandshakeMessage extends PacketHandler {

	public static final MessageFactory<HandshakeMessage> FACTORY = new MessageFactory<HandshakeMessage>() {
		@Override
		public HandshakeMessage parse(Die die, byte[] data) {
			return new HandshakeMessage(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt());
		}

		@Override
		public HandshakeMessage create() {
			return new HandshakeMessage(0);
		}
	};

	private final int challenge;

	public HandshakeMessage(int challenge) {
		this.challenge = challenge;
	}

	/**
	 * Answers the challenge with the keyed payload, or, when a disconnect was requested, answers
	 * nothing and forgets the die.
	 */
	@Override
	public void handle(Die die) {
		if (die.isDisconnectRequested()) {
			DiceController.forgetDie(die);
		} else {
			DiceController.dispatchResponse(new CommandPacket(770, DiceController.buildKeyedPayload(challenge)), die);
		}
	}
}
