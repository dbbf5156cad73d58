package us.nortera.android.sdk;

/**
 * What the SDK does when a die's link comes up or goes down.
 */
interface ConnectionCallback {
    void onAuthenticated(Die die);

    void onDisconnected(Die die);
}
