package dice.link;

/**
 * pStorage init (operation 3): first handle u8; the die answers with its record descriptions.
 */
public class PStorageInit extends PacketHandler {
	private final int firstHandle;

	public PStorageInit(int firstHandle) {
		this.firstHandle = firstHandle;
	}

	@Override
	public byte[] toBytes() {
		return new byte[] {(byte) firstHandle};
	}
}
