/*
 * Decodes a statistics data set of three little-endian 32-bit counts and hands it, or an ACK's
 * error, to each listener's onStatistics.
 */
package dice.link;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.StatisticsData;

/**
 * Statistics (267), DATASET: rolls u32, failed rolls u32, wake-ups u32.
 */
public class StatisticsMessage extends ResponseMessage<StatisticsData> {
	public static final MessageFactory<StatisticsMessage> FACTORY = factory(StatisticsMessage::new);

	@Override
	StatisticsData read(Die die, ByteBuffer buffer) {
		// Masking into a long keeps counts above 2147483647 positive, so 0xFFFFFFFF reads as
		// 4294967295.
		return new StatisticsData(buffer.getInt() & 0xffffffffL, buffer.getInt() & 0xffffffffL,
				buffer.getInt() & 0xffffffffL);
	}

	@Override
	void report(DiceResponseListener listener, Die die, StatisticsData data, Exception error) {
		listener.onStatistics(die, data, error);
	}
}
