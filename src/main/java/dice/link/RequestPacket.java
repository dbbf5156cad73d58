package dice.link;

/**
 * Packet of type 1: asks the die for the current value of a message.
 */
public class RequestPacket extends Packet {

	public RequestPacket(int value) {
		setType(1);
		setValue(value);
	}
}
