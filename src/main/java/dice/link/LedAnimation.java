package dice.link;

import java.nio.ByteBuffer;

/**
 * An LED animation: id u32, priority u8, repetitions u8, sequence count u8, then each sequence.
 */
public class LedAnimation {
	private final int id;
	private final int priority;
	private final int repetitions;
	private final LedSequence[] sequences;

	public LedAnimation(int id, int priority, int repetitions, LedSequence[] sequences) {
		this.id = id;
		this.priority = priority;
		this.repetitions = repetitions;
		this.sequences = sequences;
	}

	void put(ByteBuffer buffer) {
		buffer.putInt(id).put((byte) priority).put((byte) repetitions).put((byte) sequences.length);
		for (LedSequence sequence : sequences) {
			sequence.put(buffer);
		}
	}
}
