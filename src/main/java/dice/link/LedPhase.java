package dice.link;

import java.nio.ByteBuffer;

/**
 * One phase of an LED sequence: type u8, r u8, g u8, b u8, frames u16.
 */
public class LedPhase {
	private final int type;
	private final int r;
	private final int g;
	private final int b;
	private final int frames;

	public LedPhase(int type, int r, int g, int b, int frames) {
		this.type = type;
		this.r = r;
		this.g = g;
		this.b = b;
		this.frames = frames;
	}

	void put(ByteBuffer buffer) {
		buffer.put((byte) type).put((byte) r).put((byte) g).put((byte) b).putShort((short) frames);
	}
}
