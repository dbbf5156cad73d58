package dice.link;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Packet output stream, used to send packets.
 */
public class PacketOutputStream extends FilterOutputStream {
	private static final String TAG = PacketOutputStream.class.getSimpleName();

	/**
	 * Constructor that wraps an existing {@link OutputStream}.
	 * @param out to wrap
	 */
	public PacketOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Write a packet to the Bluetooth streams.
	 * @param pkt to send
	 * @throws IOException on stream error.
	 */
	public void writePacket(Packet pkt) throws IOException {
		// array() is the whole backing array, whatever its position, so every byte of the buffer
		// is sent.
		write(pkt.toBuffer().array());
		flush();
	}

	/**
	 * Send raw bytes as one frame, escaping frame terminator and escape bytes.
	 * @param b bytes to send.
	 * @throws IOException
	 */
	@Override
	public void write(byte[] b) throws IOException {
		// Worst case, each byte doubles and two terminators are added, so up to 511 input bytes
		// fit; more throws BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.allocate(1024);		

		// Each frame opens and closes with 0xC0. Example: {0x01, 0xC0} goes out as C0 01 DB DC C0.
		buffer.put((byte) 192);
		for (byte oneByte : b) {
			switch (oneByte & 0xFF) {
				case 192: // Escape the frame terminator.
					buffer.put((byte) 219);
					buffer.put((byte) 220);
					break;

				case 219: // Escape the escape byte.
					buffer.put((byte) 219);
					buffer.put((byte) 221);
					break;

				default:
					buffer.put(oneByte);
					break;
			}
		}
		buffer.put((byte) 192); // End of frame marker.
		this.out.write(buffer.array(), 0, buffer.position());
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buffer.position(); ++i) {
			sb.append(String.format("%#x ", buffer.get(i)));
		}
	}

}
