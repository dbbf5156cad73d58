package us.nortera.android.sdk;

/**
 * Cleans up after a die whose link failed.
 */
public class ConnectionLossHandler {
    public static void handle(Die die) {
        ConnectionCallback callback = ConnectionEvents.getCallback();
        if (callback != null) {
            callback.onDisconnected(die);
        }
    }
}
