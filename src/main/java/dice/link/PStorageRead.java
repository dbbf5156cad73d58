/*
 * Encodes a pStorage read request as one byte, the record handle cut to its low eight bits.
 */
package dice.link;

/**
 * pStorage read (operation 5): handle u8.
 */
public class PStorageRead extends PacketHandler {
	private final int handle;

	public PStorageRead(int handle) {
		this.handle = handle;
	}

	@Override
	public byte[] toBytes() {
		return new byte[] {(byte) handle};
	}
}
