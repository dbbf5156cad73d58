package dice.link;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.responsedata.PStorageResult;

/**
 * pStorage (518). COMMAND: operation u8, then its data. ACK data: the operation u8, then its
 * reply: reset (1) nothing; init (3) record count u8, then each record: type u8, flags u8, min
 * s32, max s32; read (5) handle u8, then the value, decoded by the record's type; write (7)
 * handle u8.
 */
public class PStorageMessage extends ResponseMessage<PStorageResult> {
	public static final MessageFactory<PStorageMessage> FACTORY = factory(PStorageMessage::new);

	private int operation;
	private PacketHandler payload;
	private final Map<Integer, PStorageRecordDescription> descriptions =
			new HashMap<Integer, PStorageRecordDescription>();

	private PStorageMessage() {
	}

	public PStorageMessage(int operation, PacketHandler payload) {
		this.operation = operation;
		this.payload = payload;
	}

	@Override
	public byte[] toBytes() {
		byte[] data = payload.toBytes();
		byte[] bytes = new byte[data.length + 1];
		bytes[0] = (byte) operation;
		System.arraycopy(data, 0, bytes, 1, data.length);
		return bytes;
	}

	/** Init's records are numbered from 0, the first handle that DiceController asks for. */
	@Override
	PStorageResult read(Die die, ByteBuffer buffer) {
		int op = buffer.get() & 0xff;
		if (op == 3) {
			int count = buffer.get() & 0xff;
			for (int handle = 0; handle < count; handle++) {
				descriptions.put(handle, new PStorageRecordDescription(buffer.get() & 0xff,
						buffer.get() & 0xff, buffer.getInt(), buffer.getInt()));
			}
		}
		if (op == 5) {
			int handle = buffer.get() & 0xff;
			return new PStorageResult(op, handle, die.valueDescriptions.get(handle).readValue(buffer));
		}
		return new PStorageResult(op, op == 7 ? buffer.get() & 0xff : -1, null);
	}

	@Override
	void acked(Die die) {
		die.valueDescriptions.putAll(descriptions);
		tell(die, data, null);
	}

	@Override
	void report(DiceResponseListener listener, Die die, PStorageResult data, Exception error) {
		listener.onPStorageResult(die, data, error);
	}
}
