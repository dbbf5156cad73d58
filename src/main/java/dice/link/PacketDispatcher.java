package dice.link;

import us.nortera.android.sdk.Die;

/**
 * Thread that sends packets to a Die.
 */
public class PacketDispatcher extends AbstractPacketWorker {

	protected static final String TAG = PacketDispatcher.class.getSimpleName();

	/**
	 * Constructor for a packet dispatcher.
	 * 
	 * @param die to send packets to
	 *
	 * @param timeoutMillis timeout duration in milliseconds
	 */
	public PacketDispatcher(Die die, long timeoutMillis) {
		super(die, timeoutMillis);
	}

	@Override
	public void run() {
		// Runs until interrupted. queue.take() blocks while the queue is empty, and an interrupt
		// there ends the loop.
		running = true;

		while (running) {
			try {
				boolean senderAlive;
				synchronized (this) {
					senderAlive = isSenderAlive();
				}
				// While the sender thread is alive, the loop polls every DEFAULT_DELAY ms.
				if (senderAlive) {
					// sending in progress... sleep

					Thread.sleep(DEFAULT_DELAY);

				} else {
					synchronized (this) {
						if (sender != null) {
							// previous sent packet ended... get the next packet from the queue

							// stop the timer
							if (timer != null) {
								// The timer is stopped once the sender has finished, so it cannot
								// fire while the next packet is being sent.
								timer.interrupt();
								timer = null;
							}

							// Now sending or sent?
							if (sender.isSent()) {
								// good, packet sent
							} else {
								// packet has failed to be sent. (Timeout happened)
							}

							// get ready for the next packet
							sender = null;
						}
					}

					// get next packet from queue
					final Packet packet = queue.take();
					if (packet != null) {
						// got a packet to send: start the sender
						startSending(packet);
					}
				}
			} catch (InterruptedException e) {
				running = false;
				break;
			}
		}
	}

	@Override
	public synchronized void onTimeout() {
		if (isSenderAlive()) {

			// sender still alive?

			if (!sender.isSent()) {
				// yes. timed out. stop sender

				if (timer != null) {
					timer.interrupt();
					timer = null;
				}

				if (sender != null) {
					sender.interrupt();
					sender = null;
				}

			} else {
				// sent already, timeout fired after, nothing to do
			}
		} else {
			// sender not alive anymore: timeout timer fired after the sender stopped.
			// nothing to do.
		}
	}

	@Override
	public boolean equals(Object in) {
		// Equal when both dice are set and share an address.
		if (in != null && in instanceof PacketDispatcher) {
			PacketDispatcher other = (PacketDispatcher) in;
			if (die != null && other.die != null) {
				return die.getAddress().equals(other.die.getAddress());
			}
		}

		return false;
	}
}
