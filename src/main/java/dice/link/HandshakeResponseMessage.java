package dice.link;

import us.nortera.android.sdk.Die;

/**
 * Handshake response (770), a COMMAND. Data: the 8 cells of the keyed payload, one byte each.
 */
public class HandshakeResponseMessage extends PacketHandler {

	public static final MessageFactory<HandshakeResponseMessage> FACTORY = new MessageFactory<HandshakeResponseMessage>() {
		@Override
		public HandshakeResponseMessage parse(Die die, byte[] data) {
			return new HandshakeResponseMessage();
		}

		@Override
		public HandshakeResponseMessage create() {
			return new HandshakeResponseMessage();
		}
	};

	private final byte[] cells = new byte[8];

	public void set(int index, int cell) {
		cells[index] = (byte) cell;
	}

	@Override
	public byte[] toBytes() {
		return cells.clone();
	}
}
