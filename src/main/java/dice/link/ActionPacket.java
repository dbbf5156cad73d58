package dice.link;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;

/**
 * A basic packet that we send to or receive from the Dice. Gives context to raw
 * data being passed back and forth.
 */
public class ActionPacket extends Packet {

	private static String TAG = ActionPacket.class.getSimpleName();

	/** Parser used to extract an ActionPacket from the stream. */
	public static final PacketParser<ActionPacket> PARSER = new PacketParser<ActionPacket>() {
		@Override
		public ActionPacket parse(Die die, byte[] rawArr) {
			ActionPacket p = new ActionPacket();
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

	public int action = 0;

	public PacketHandler handler;

	@Override
	public ByteBuffer parse(Die die, byte[] rawArr) {
		ByteBuffer buffer = super.parse(die, rawArr);

		// The action byte follows the header. Action 0 means the rest of the frame is data for the
		// handler.
		action = buffer.get();

		if (action == 0) {
			final byte[] data = new byte[buffer.remaining()];
			buffer.get(data);
			handler = DiceController.getMessageFactory(getValue()).create(die, data);
		} else {
			// Any other action gets a handler created without data.
			handler = DiceController.getMessageFactory(getValue()).create();
		}

		return buffer;
	}

	@Override
	public void handle(Die die) {
		if (!invalid) {
			// The handler receives the action number read from the frame.
			handler.handleAction(die, action);
		}
	}
}
