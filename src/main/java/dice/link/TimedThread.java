package dice.link;

/**
 * Abstract thread for threads that require a callback after some delay.
 */
abstract class TimedThread extends Thread {
	private static String TAG;

	/** The amount of time to delay before calling the callback. */
	long delay;

	/** The callback to call on a tick. */
	Tickable target;

	/**
	 * Constructor for a {@link TimedThread}.
	 * @param name
	 * @param delay
	 * @param target
	 */
	TimedThread(String name, long delay, Tickable target) {
		// The name is the subclass's tag. delay is in milliseconds and is passed by subclasses to
		// Thread.sleep.
		super(name);
		this.delay = delay; 
		this.target = target;
	}

	@Override
	public void interrupt() {
		super.interrupt();
	}

	@Override
	public abstract void run();
}
