package dice.link;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import us.nortera.android.sdk.protocol.payload.storage.record.PStorageValue;

/**
 * pStorage write (operation 7): handle u8, then the value (int s32; vector3 x, y, z s32; string32
 * 32 bytes).
 */
public class PStorageWrite extends PacketHandler {
	private final int handle;
	private final PStorageValue value;

	public PStorageWrite(int handle, PStorageValue value) {
		this.handle = handle;
		this.value = value;
	}

	@Override
	public byte[] toBytes() {
		ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put((byte) handle);
		value.put(buffer);
		return Arrays.copyOf(buffer.array(), buffer.position());
	}
}
