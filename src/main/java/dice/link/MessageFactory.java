package dice.link;

import us.nortera.android.sdk.Die;

/**
 * Makes the message of one id, from received data or empty.
 */
public abstract class MessageFactory<T extends PacketHandler> {

	public abstract T parse(Die die, byte[] data);

	public abstract T create();

	public T create(Die die, byte[] data) {
		return parse(die, data);
	}
}
