package dice.link;

/**
 * Packet of type 2: the die's answer to a command or a subscription.
 */
public class AckPacket extends ActionPacket {

	public static final PacketParser<ActionPacket> PARSER = ActionPacket.PARSER;
}
