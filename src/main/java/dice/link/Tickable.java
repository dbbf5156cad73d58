package dice.link;

/**
 * Target of a {@link TimedThread}: called when its time comes.
 */
public interface Tickable {
	void onTimeout();
}
