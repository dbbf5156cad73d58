package dice.link;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceListeners;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.AuthenticationException;

/**
 * Handshake result (771), a BYTE: 0 the die accepted the handshake response, else it refused it.
 */
public class HandshakeResultMessage extends PacketHandler {

	public static final MessageFactory<HandshakeResultMessage> FACTORY = new MessageFactory<HandshakeResultMessage>() {
		@Override
		public HandshakeResultMessage parse(Die die, byte[] data) {
			return new HandshakeResultMessage();
		}

		@Override
		public HandshakeResultMessage create() {
			return new HandshakeResultMessage();
		}
	};

	/**
	 * Accepted: the die is authenticated and asked for its die info. Refused: the die is
	 * forgotten and the failure reported.
	 */
	@Override
	public void handleValue(Die die, int value) {
		if (value == 0) {
			DiceController.markAuthenticated(die);
			DiceController.dispatchResponse(new RequestPacket(513), die);
		} else {
			DiceController.abortAuthentication(die);
			DiceController.forgetDie(die);
			DiceListeners.notifyConnectionFailed(die, new AuthenticationException("Die refused the handshake response."));
		}
	}
}
