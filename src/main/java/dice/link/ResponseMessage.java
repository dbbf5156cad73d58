package dice.link;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import us.nortera.android.sdk.DiceListeners;
import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieException;

/**
 * Base of the messages that tell one {@link DiceResponseListener} callback: a readout or data set
 * hands on its data; an ACK with an error code hands on a {@link DieException} instead.
 */
abstract class ResponseMessage<T> extends PacketHandler {

	/** Makes an empty message of one kind. */
	interface Maker<M> {
		M make();
	}

	/** A factory that decodes a message's data, when it has any, with {@link #read}. */
	static <M extends ResponseMessage<?>> MessageFactory<M> factory(final Maker<M> maker) {
		return new MessageFactory<M>() {
			@Override
			public M parse(Die die, byte[] data) {
				M message = maker.make();
				if (data.length > 0) {
					message.load(die, ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
				}
				return message;
			}

			@Override
			public M create() {
				return maker.make();
			}
		};
	}

	/** The data received, or null. */
	T data;

	void load(Die die, ByteBuffer buffer) {
		data = read(die, buffer);
	}

	/** Decodes the data after the header. */
	T read(Die die, ByteBuffer buffer) {
		return null;
	}

	/** Calls this message's callback. */
	abstract void report(DiceResponseListener listener, Die die, T data, Exception error);

	final void tell(final Die die, final T data, final Exception error) {
		DiceListeners.notifyResponse(listener -> report(listener, die, data, error));
	}

	static DieException error(int code) {
		return new DieException("The die answered with error code " + code);
	}

	/** The die acked this message's command or subscription with no error. */
	void acked(Die die) {
	}

	@Override
	public void handle(Die die) {
		tell(die, data, null);
	}

	@Override
	public void handleAction(Die die, int action) {
		if (action == 0) {
			acked(die);
		} else {
			tell(die, null, error(action));
		}
	}
}
