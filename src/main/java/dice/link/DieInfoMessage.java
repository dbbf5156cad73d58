package dice.link;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import us.nortera.android.sdk.DiceListeners;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.HardwareVersion;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

/**
 * Die info (513), the DATASET answer to REQUEST 513. Data: face count u8, LED count u8, software
 * major u8, minor u8, build u16, hardware major u8, minor u8, animation fps u8, status u8, model
 * number u32, uid 3 x u32.
 */
public class DieInfoMessage extends PacketHandler {

	public static final MessageFactory<DieInfoMessage> FACTORY = new MessageFactory<DieInfoMessage>() {
		@Override
		public DieInfoMessage parse(Die die, byte[] data) {
			ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			DieInfoMessage m = new DieInfoMessage();
			m.faceCount = b.get() & 0xff;
			m.ledCount = b.get() & 0xff;
			m.softwareVersion = new SoftwareVersion(b.get() & 0xff, b.get() & 0xff, b.getShort() & 0xffff);
			m.hardwareVersion = new HardwareVersion(b.get() & 0xff, b.get() & 0xff);
			m.animFps = b.get() & 0xff;
			m.status = b.get() & 0xff;
			m.modelNumber = b.getInt() & 0xffffffffL;
			m.uid = new int[] {b.getInt(), b.getInt(), b.getInt()};
			return m;
		}

		@Override
		public DieInfoMessage create() {
			return new DieInfoMessage();
		}
	};

	private int faceCount;
	private int ledCount;
	private SoftwareVersion softwareVersion;
	private HardwareVersion hardwareVersion;
	private int animFps;
	private int status;
	private long modelNumber;
	private int[] uid;

	/**
	 * Stores the info on the die, then tells connection listeners the die is connected.
	 */
	@Override
	public void handle(Die die) {
		die.setFaceCount(faceCount);
		die.setLedCount(ledCount);
		die.setSoftwareVersion(softwareVersion);
		die.setHardwareVersion(hardwareVersion);
		die.setAnimFps(animFps);
		die.setStatus(status);
		die.setModelNumber(modelNumber);
		die.setUid(uid);
		DiceListeners.notifyConnectionEstablished(die);
	}
}
