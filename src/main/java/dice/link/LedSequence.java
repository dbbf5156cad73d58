package dice.link;

import java.nio.ByteBuffer;

/**
 * The phases that the LEDs of one mask run: LED mask u16, phase count u8, then each phase.
 */
public class LedSequence {
	private final int mask;
	private final LedPhase[] phases;

	public LedSequence(int mask, LedPhase[] phases) {
		this.mask = mask;
		this.phases = phases;
	}

	void put(ByteBuffer buffer) {
		buffer.putShort((short) mask).put((byte) phases.length);
		for (LedPhase phase : phases) {
			phase.put(buffer);
		}
	}
}
