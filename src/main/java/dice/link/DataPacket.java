package dice.link;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;

/**
 * A basic packet that we send to or receive from the Dice. Gives context to raw
 * data being passed back and forth.
 */
public class DataPacket extends Packet {
	private static String TAG = DataPacket.class.getSimpleName();

	/** Parser for data packets. */
	public static final PacketParser<DataPacket> PARSER = new PacketParser<DataPacket>() {
		@Override
		public DataPacket parse(Die die, byte[] rawArr) {
			final DataPacket p = new DataPacket();
			try {
				p.parse(die, rawArr);
			} catch (BufferUnderflowException e) {
				// Any parse failure sets invalid, and handle() then skips this packet.
				p.invalid = true;
			} catch (PacketException e) {
				p.invalid = true;
			} catch (Exception e) {
				p.invalid = true;
			}

			return p;
		}
	};

	public PacketHandler handler;

	@Override
	public ByteBuffer parse(Die die, byte[] rawArr) {
		ByteBuffer buffer = super.parse(die, rawArr);

		// The remaining bytes are packet parameters.
		final byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		// The 16-bit value selects the message factory; the bytes after the header go to it as
		// data.
		handler = DiceController.getMessageFactory(getValue()).create(die, data);
		return buffer;
	}

	@Override
	public void handle(Die die) {
		// Does nothing when parsing failed; handler may be null in that case.
		if (!invalid) {
			handler.handle(die);
		}
	}
}
