/*
 * Builds the type-3 packet that carries a command to the die: the header from Packet, followed by
 * the message's own bytes.
 */
package dice.link;

import java.nio.ByteBuffer;

/**
 * Packet of type 3: the header, then the message's own bytes.
 */
public class CommandPacket extends Packet {
	/**
	 * toBytes is called on each toBuffer call, so the bytes reflect the message's state at send
	 * time.
	 */
	private final PacketHandler message;

	public CommandPacket(int value, PacketHandler message) {
		setType(3);
		setValue(value);
		this.message = message;
	}

	@Override
	public ByteBuffer toBuffer() {
		byte[] header = super.toBuffer().array();
		byte[] data = message.toBytes();
		// ModeMessage(2) gives one data byte, so the buffer is one byte longer than the header;
		// its position is left at the end.
		ByteBuffer buffer = ByteBuffer.allocate(header.length + data.length);
		buffer.put(header);
		buffer.put(data);
		return buffer;
	}
}
