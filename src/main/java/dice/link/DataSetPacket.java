package dice.link;

/**
 * Packet of type 4: the die's answer to a request, parsed like a {@link DataPacket}.
 */
public class DataSetPacket extends DataPacket {

	public static final PacketParser<DataPacket> PARSER = DataPacket.PARSER;
}
