package dice.link;

import java.util.concurrent.LinkedBlockingQueue;

import us.nortera.android.sdk.Die;

/**
 * Abstract packet dispatcher to share common behavior among other packet workers.
 */
abstract class AbstractPacketWorker extends DieWorker implements Tickable {

	protected static String TAG = AbstractPacketWorker.class.getSimpleName();

	/**
	 * Poll interval in milliseconds while a sender is busy.
	 */
	protected static final long DEFAULT_DELAY = 40;

	protected String packetFromQueueMsg;

	protected String sendingMsg;

	protected String sentMsg;

	protected String startSendingMsg;

	protected String addPacketMsg;

	/** List of packets to be sent. */
	protected LinkedBlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>();

	protected Packet currentPacket;

	protected PacketSender sender;

	protected TimeoutTimer timer;

	protected boolean running;

	/**
	 * Static, so every worker shares the timeout last passed to any constructor.
	 */
	private static long timeoutMillis = 700;

	/**
	 * Constructor for a packet worker, with a send timeout.
	 * 
	 * @param in die to send packets to
	 * @param timeoutMillis timeout duration in milliseconds
	 */
	protected AbstractPacketWorker(Die in, long timeoutMillis) {
		super(in, DieWorker.threadName(TAG, in));
		// Overwrites the shared timeout for all workers, including ones already running.
		AbstractPacketWorker.timeoutMillis = timeoutMillis;
		packetFromQueueMsg = logTag + "Got a packet from the queue.";
		sendingMsg = logTag + "sending in progress... sleeping...";
		sentMsg = logTag + "Packet has been sent.";
		startSendingMsg = logTag + " " + "startSendingPacket(..), starting sending packet to die " + in.getAddress();
		addPacketMsg = logTag + " " + "addPacketToSend(..), adding a packet to send to die " + in.getAddress();
	}

	/**
	 * Adds a packet to be sent via Bluetooth to it's corresponding Die.
	 * @param packet
	 */
	public synchronized void addPacket(final Packet packet) {
		// The queue is unbounded, so add never blocks or fails for lack of capacity.
		queue.add(packet);
	}

	/**
	 * @return whether the sender thread is alive or not.
	 */
	protected boolean isSenderAlive() {
		return sender != null && sender.isAlive();
	}

	@Override
	public synchronized void interrupt() {
		// Timer and sender are stopped only while running. Clearing running ends the dispatch
		// loop.
		if (running) {
			if (timer != null && !timer.isInterrupted()) {
				timer.interrupt();
				timer = null;
			}
			if (sender != null && !sender.isInterrupted()) {
				sender.interrupt();
				sender = null;
			}
			running = false;
		}
		super.interrupt();
	}

	/**
	 * The timer starts before the sender, so the timeout covers the whole send. Both start under
	 * this object's lock, which onTimeout also takes.
	 */
	protected synchronized void startSending(final Packet packet) {
		// start a new sender
		currentPacket = packet;

		// start the timer
		timer = new TimeoutTimer(timeoutMillis, this);
		if (timer != null) {
			timer.start();
		}
		sender = new PacketSender(die, currentPacket);
		if (sender != null) {
			sender.start();
		}
	}

	/**
	 * What to do when a timeout is fired.
	 */
	@Override
	public abstract void onTimeout();
}
