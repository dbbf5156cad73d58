package us.nortera.android.sdk;

/**
 * Told when a die connects, fails to connect, or is lost.
 */
public interface DiceConnectionListener {
    void onConnectionEstablished(Die die);

    void onConnectionFailed(Die die, Exception exception);

    void onConnectionLost(Die die);
}
