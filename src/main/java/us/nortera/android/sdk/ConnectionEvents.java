package us.nortera.android.sdk;

/**
 * Holds the callback that cleans up after a die's link.
 */
class ConnectionEvents {
    private static volatile ConnectionCallback callback;

    static void setCallback(ConnectionCallback callback) {
        ConnectionEvents.callback = callback;
    }

    static ConnectionCallback getCallback() {
        return callback;
    }
}
