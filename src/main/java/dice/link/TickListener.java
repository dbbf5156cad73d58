package dice.link;

/**
 * A {@link Tickable} that takes each timeout as a tick.
 */
public interface TickListener extends Tickable {
	void tick();

	@Override
	default void onTimeout() {
		tick();
	}
}
