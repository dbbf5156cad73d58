package dice.link;

import us.nortera.android.sdk.Die;

/**
 * Told by a {@link BluetoothConnector} whether the link to a die opened.
 */
public interface ConnectionListener {
	void onConnectionEstablished(Die die);

	void onConnectionError(Die die, Exception error);
}
