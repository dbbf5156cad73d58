package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;

/**
 * Packet subclass that carries its raw bytes unchanged.
 */
public class RawPacket extends Packet {

	/** Parser for the raw packets. */
	public static final PacketParser<RawPacket> PARSER = new PacketParser<RawPacket>() {
		@Override
		public RawPacket parse(Die die, byte[] rawArr) {
			// A raw packet keeps the whole frame, type byte included. readPacket sets the payload
			// afterwards.
			return new RawPacket(rawArr);
		}
	};

	/** Raw packet bytes to send. */
	protected byte[] rawBytes;

	/**
	 * Constructor for a raw packet.
	 * @param rawBytes bytes to send
	 */
	public RawPacket(byte[] rawBytes) {
		this.rawBytes = rawBytes;
	}

	public RawPacket(byte[] rawBytes, byte[] payload) {
		super(payload);
		this.rawBytes = rawBytes;
	}

	@Override
	public ByteBuffer toBuffer() {
		// wrap uses rawBytes itself as the array, so writePacket sends exactly these bytes,
		// escaped.
		return ByteBuffer.wrap(rawBytes);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Dice packet: ");
		ByteBuffer buffer = this.toBuffer();

		// Absolute get(i) leaves the buffer position untouched.
		for (int i = 0; i < buffer.capacity(); ++i) {
			sb.append(String.format("%#x ", buffer.get(i)));
		}
		return sb.toString();
	}
}
