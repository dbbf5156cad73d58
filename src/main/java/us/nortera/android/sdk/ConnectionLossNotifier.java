package us.nortera.android.sdk;

/**
 * Tells connection listeners that a die's link failed.
 */
public class ConnectionLossNotifier {
    public static void notifyLost(Die die) {
        DiceListeners.notifyConnectionLost(die);
    }
}
