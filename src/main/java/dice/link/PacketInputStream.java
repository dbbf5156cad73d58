package dice.link;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

import us.nortera.android.sdk.Die;

/**
 * Packet input stream, used to receive packets. Reads escaped frames from the
 * underlying stream and constructs {@link Packet}s from them.
 */
public class PacketInputStream extends BufferedInputStream {
	private static final String TAG = PacketInputStream.class.getSimpleName();

	/**
	 * buf is BufferedInputStream's internal array, already allocated by super(in). A frame can
	 * therefore hold at most that many bytes, 8192 by default.
	 */
	private ByteBuffer buffer = ByteBuffer.allocate(buf.length);

	/** Whether the frame being read has grown past the capacity of {@link #buffer}. */
	private boolean overflow = false;

	/**
	 * Constructor for that takes an existing {@link InputStream} and buffers it.
	 * @param in to buffer
	 */
	public PacketInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Read the next packet.
	 *
	 * @param die packet handler
	 *
	 * @param parsers collection of packet parsers
	 *
	 * @return the next packet read, or null on a malformed packet.
	 *
	 * @throws IOException On stream error.
	 */
	public Packet readPacket(Die die, Map<Byte, PacketParser<?>> parsers) throws IOException {
		byte[] payload = readEscaped();

		// A one-byte frame holds only a type byte and is rejected. The reader skips it and reads on.
		if (payload == null || payload.length == 1) {
			// We have an error condition.
			return null;
		}

		// payload[0] is the type byte and selects the parser. Unknown types fall back to
		// RawPacket.
		PacketParser<?> parser = parsers.get(payload[0]);
		if (parser == null) {
			// No parser for this packet type: fall back to a raw packet.
			parser = RawPacket.PARSER;
		}
		Packet pkt = parser.parse(die, payload);
		pkt.setPayload(payload);
		return pkt;
	}

	/**
	 * Create a new array of the byte size equal to the current position of the {@link #buffer}.
	 * @return an array that holds the packet frame that was just read from the {@link #buffer}.
	 */
	private byte[] readFrame() {
		// Copies position() bytes; for example, after three appended bytes a 3-byte array is
		// returned. The rewind below resets the buffer for the next frame.
		final byte[] b = new byte[buffer.position()];
		buffer.position(0); // rewind to start of buffer
		buffer.get(b, 0, b.length);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; ++i) {
			sb.append(String.format("%#x ", b[i]));
		}
		
		buffer.rewind();
		return b;
	}

	/**
	 * Read a Packet frame from the {@link BufferedInputStream}.
	 * Frames are delimited by 0xC0; 0xDB 0xDC stands for 0xC0 and 0xDB 0xDD for 0xDB.
	 * Frames longer than the {@link #buffer} are discarded.
	 * 
	 * @return the unescaped frame bytes.
	 * 
	 * @throws IOException on stream error.
	 */
	private byte[] readEscaped() throws IOException {
		while (true) {
			int b = this.read();
			switch (b) {
			case 192: // Frame terminator
				// Once bytes went past capacity, the whole frame is dropped at its terminator, not
				// truncated.
				if (overflow) {
					// Drop the oversized frame and start over.
					overflow = false;
					buffer.clear();
					break;
				}
				// Consecutive terminators give empty frames, which are skipped, so a leading 0xC0
				// just separates frames.
				if (buffer.position() > 0) {
					return readFrame();
				}
				// We could be at the start of a new frame.
				break;

			case 219: // Escape sequence
				// 0xDB 0xDC becomes 0xC0 and 0xDB 0xDD becomes 0xDB. Any other byte after 0xDB is
				// dropped together with the escape; an end of stream there is met by the next read.
				switch (this.read()) {
				case 220:
					append((byte) 192);
					break;
				case 221:
					append((byte) 219);
					break;
				default: // Unknown escape sequence, ignored.
					break;
				}
				break;

			// read() returns -1 at end of stream: the die has closed the link.
			case -1:
				throw new EOFException("Die closed the link");

			default:
				append((byte) b);
				break; // Regular byte
			}
		}
	}

	/**
	 * Appends a byte to the current frame, marking the frame as oversized when the
	 * {@link #buffer} is full.
	 * @param b the byte to append
	 */
	private void append(byte b) {
		// After overflow is set, nothing more is stored until a terminator clears it.
		if (!overflow && buffer.hasRemaining()) {
			buffer.put(b);
		} else {
			overflow = true;
		}
	}
}
