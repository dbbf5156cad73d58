package dice.link;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;

/**
 * A basic packet that we send to or receive from the Dice. Gives context to raw
 * data being passed back and forth.
 */
public class BytePacket extends Packet {

	private static String TAG = BytePacket.class.getSimpleName();

	/** Parser used to extract a BytePacket from the stream. */
	public static final PacketParser<BytePacket> PARSER = new PacketParser<BytePacket>() {
		@Override
		public BytePacket parse(Die die, byte[] rawArr) {
			final BytePacket p = new BytePacket();
			try {
				p.parse(die, rawArr);
			} catch (BufferUnderflowException e) {
				// Any parse failure sets invalid, so handle() ignores this packet.
				p.invalid = true;
			} catch (PacketException e) {
				p.invalid = true;
			} catch (Exception e) {
				p.invalid = true;
			}

			return p;
		}
	};

	int value2 = 0;

	@Override
	public ByteBuffer parse(Die die, byte[] rawArr) {
		ByteBuffer buffer = super.parse(die, rawArr);
		// The fourth frame byte, read signed. A frame of only three bytes throws
		// BufferUnderflowException here.
		value2 = buffer.get();
		return buffer;
	}

	@Override
	public void handle(Die die) {
		if (!invalid) {
			// The factory is chosen by the packet value, and value2 is passed through to it.
			DiceController.getMessageFactory(getValue()).create().handleValue(die, value2);
		}
	}
}
