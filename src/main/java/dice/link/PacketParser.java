package dice.link;

import us.nortera.android.sdk.Die;

/**
 * Builds a packet of one type from a received frame.
 */
public interface PacketParser<T extends Packet> {
	T parse(Die die, byte[] rawArr);
}
