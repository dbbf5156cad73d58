package dice.link;

/**
 * Thread that calls the target's timeout callback once after a delay.
 */
public class TimeoutTimer extends TimedThread {
	private static String TAG = TimeoutTimer.class.getSimpleName();

	public TimeoutTimer(long delay, Tickable target) {
		super(TAG, delay, target);
	}

	@Override
	public void run() {
		try {
			// An interrupt during this sleep ends the thread without calling onTimeout. Once the
			// sleep has returned, the callback runs regardless.
			Thread.sleep(delay);
			// timeout here
			if (target != null) {
				target.onTimeout();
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
