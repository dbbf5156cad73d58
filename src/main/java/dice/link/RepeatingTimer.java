package dice.link;

/**
 * Thread that calls the target's timeout callback after a delay and then repeatedly
 * after each period.
 */
public class RepeatingTimer extends TimedThread {

	private static String TAG = RepeatingTimer.class.getSimpleName();

	/** The time period in milliseconds to wait between callback calls. */
	private long period;

	public RepeatingTimer(long delay, Tickable target, long period) {
		super(TAG, delay, target);
		this.period = period;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(delay);
			// Ticks for as long as target is non-null. An interrupt during either sleep is the
			// only other way out; a null target gets no callback.
			while (target != null) {
				// timeout here
				target.onTimeout();
				Thread.sleep(period);
			}
		} catch (InterruptedException e) {
			// we have been interrupted. nothing to do
		}
	}

	@Override
	public void interrupt() {
		super.interrupt();
	}
}
