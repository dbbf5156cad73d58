package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceLog;
import us.nortera.android.sdk.Die;

/**
 * Base class for Bluetooth packets.
 *
 * Packet structure:
 * -----------------
 * 1st byte: type
 * 2nd and 3rd byte: value, low byte first
 * Further bytes depend on the type of packet.
 */
public abstract class Packet {
	private static String TAG = Packet.class.getSimpleName();

	/* 1st byte: type */
	private int type;

	/* 2nd and 3rd byte: value */
	private int value;

	/** Set when parsing this packet failed; such a packet is not handled. */
	protected boolean invalid = false;

	/** The raw byte payload extracted from the packet. */
	private byte[] payload;

	Packet() {
	}

	/**
	 * Constructor for a packet with the given raw payload.
	 */
	Packet(byte[] payload) {
		this.payload = payload;
	}

	/**
	 * Sets the class for this packet.
	 * @param type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the type as an int.
	 * @return type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Set the value.
	 * @param value to set.
	 */
	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * Returns the value as an int.
	 * @return value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Returns the packet bytes.
	 * @return payload
	 */
	public byte[] getPayload() {
		return payload;
	}

	/**
	 * Sets the packet bytes to the supplied data.
	 * @param payload the payload to set.
	 */
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	/**
	 * Builds a ByteBuffer with type and value in that order, the value taking 2 bytes.
	 * @return a ByteBuffer filled with the packet type and value bytes
	 */
	public ByteBuffer toBuffer() {
		// The value is sent in two bytes, low byte first; bits above 16 are dropped. Example: type
		// 5, value 0x0102 gives 05 02 01.
		ByteBuffer buffer = ByteBuffer.allocate(3);
		buffer.put((byte) type);
		buffer.put((byte) (value & 0xff));
		buffer.put((byte) ((value & 0xff00) >> 8));
		return buffer;
	}

	/**
	 * Sets the type and value, leaving the rest of the buffer ready for further operations
	 * in subclasses of this packet.
	 * @param die the die that we are reading from
	 * @param rawArr the raw bytes to parse into an ByteBuffer.
	 * @return data
	 */
	ByteBuffer parse(Die die, byte[] rawArr) {
		ByteBuffer data = ByteBuffer.wrap(rawArr);
		// get() returns a signed byte, so type bytes from 0x80 up come out negative.
		setType(data.get());
		// Java evaluates the left operand first, so the low byte is read before the high byte,
		// matching toBuffer(). The low byte is taken unsigned so it cannot spill into the high one.
		setValue((data.get() & 0xff) | (data.get() << 8));
		// Position is left after the three header bytes for subclasses to read on.
		return data;
	}

	/**
	 * Operation to handle incoming packets from the Die.
	 */
	public void handle(Die die) {
		// Default handling only logs; subclasses override it.
		DiceLog.logDebug(TAG, "handle - invalid packet");
	}
}
