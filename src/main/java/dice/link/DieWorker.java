package dice.link;

import us.nortera.android.sdk.Die;

/**
 * Base thread of the workers that serve one die.
 */
public class DieWorker extends Thread {

	/** The die this worker serves. */
	protected Die die;

	/** Prefix of this worker's log lines. */
	protected String logTag;

	public DieWorker(Die die, String name) {
		super(name);
		this.die = die;
		this.logTag = name + ": ";
	}

	/**
	 * @return the thread name of a worker with the given tag serving the given die
	 */
	public static String threadName(String tag, Die die) {
		return tag + "-" + die.getAddress();
	}
}
