package dice.link;

import java.nio.ByteBuffer;

/**
 * Packet of type 5 carrying a value and a boolean flag.
 */
public class BooleanPacket extends Packet {
	boolean flag;

	public BooleanPacket(int i, boolean flag) {
		super();
		setType(5);
		setValue(i);
		this.flag = flag;		
	}

	@Override
	public ByteBuffer toBuffer() {
		ByteBuffer bb = super.toBuffer();
		// Header from Packet plus one flag byte. Example: value 3 with flag true gives 05 03 00
		// 01.
		bb.rewind();
		ByteBuffer bb_return = ByteBuffer.allocate(bb.capacity() + 1);
		// array() is the full 3-byte header regardless of the buffer position.
		bb_return.put(bb.array());
		bb_return.put((byte) (flag ? 1 : 0));
		return bb_return;
	}
}
