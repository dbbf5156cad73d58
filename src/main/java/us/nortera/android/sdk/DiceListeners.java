/*
 * Keeps the app's connection and response listeners and fans each event out to them. Add and
 * remove build a new LinkedHashSet under one shared lock and swap it in, so listeners keep the
 * order they were added in and duplicates are dropped. A notify loop walks whichever set it read,
 * without locking. The error helpers send an exception, with null data, to the callback that
 * matches the failing sensor, LED, mode or pStorage request.
 */
package us.nortera.android.sdk;

import java.util.LinkedHashSet;
import java.util.Set;

import us.nortera.android.sdk.protocol.constants.Constants;

/**
 * The app's listeners. Copy-on-write: changes replace a whole set under lock, so notify loops
 * iterate a snapshot without locking.
 */
public class DiceListeners {
    private static final Object lock = new Object();
    private static Set<DiceConnectionListener> connectionListeners = new LinkedHashSet<DiceConnectionListener>();
    private static Set<DiceResponseListener> responseListeners = new LinkedHashSet<DiceResponseListener>();

    private DiceListeners() {
    }

    /**
     * Returns a copy with the listener added or removed and leaves the old set untouched, since a
     * running notify loop may still be iterating it. Adding a listener that is already present, or
     * removing one that is absent, yields an equal copy.
     */
    private static <T> Set<T> changed(Set<T> listeners, T listener, boolean add) {
        Set<T> copy = new LinkedHashSet<T>(listeners);
        if (add) {
            copy.add(listener);
        } else {
            copy.remove(listener);
        }
        return copy;
    }

    static void addConnectionListener(DiceConnectionListener listener) {
        // The lock makes each read, copy and replace one step, so two concurrent adds cannot both
        // copy the old set and lose one of the two listeners.
        synchronized (lock) {
            connectionListeners = changed(connectionListeners, listener, true);
        }
    }

    static void removeConnectionListener(DiceConnectionListener listener) {
        synchronized (lock) {
            connectionListeners = changed(connectionListeners, listener, false);
        }
    }

    static void addResponseListener(DiceResponseListener listener) {
        synchronized (lock) {
            responseListeners = changed(responseListeners, listener, true);
        }
    }

    static void removeResponseListener(DiceResponseListener listener) {
        synchronized (lock) {
            responseListeners = changed(responseListeners, listener, false);
        }
    }

    public static void notifyConnectionEstablished(Die die) {
        for (DiceConnectionListener listener : connectionListeners) {
            listener.onConnectionEstablished(die);
        }
    }

    public static void notifyConnectionFailed(Die die, Exception exception) {
        for (DiceConnectionListener listener : connectionListeners) {
            listener.onConnectionFailed(die, exception);
        }
    }

    public static void notifyConnectionLost(Die die) {
        for (DiceConnectionListener listener : connectionListeners) {
            listener.onConnectionLost(die);
        }
    }

    // Response listeners (readings, results and their errors) follow.

    /** A call to make on each response listener. */
    public interface ResponseNotice {
        void tell(DiceResponseListener listener);
    }

    /**
     * Each listener's callback runs on the calling thread, one after another; an exception thrown
     * by one ends the loop before the rest are told.
     */
    public static void notifyResponse(ResponseNotice notice) {
        for (DiceResponseListener listener : responseListeners) {
            notice.tell(listener);
        }
    }

    static void notifyDataSourceError(final Die die, Constants.DataSource source, final Exception e) {
        // Capacitive errors go to onProximityReadout; each callback gets null data with the
        // exception.
        switch (source) {
            case DATA_SOURCE_ACCELEROMETER:
                notifyResponse(l -> l.onAccelerometerReadout(die, null, e));
                break;
            case DATA_SOURCE_MAGNETOMETER:
                notifyResponse(l -> l.onMagnetometerReadout(die, null, e));
                break;
            case DATA_SOURCE_CAPACITIVE:
                notifyResponse(l -> l.onProximityReadout(die, null, e));
                break;
            case DATA_SOURCE_ORIENTATION:
                notifyResponse(l -> l.onOrientationReadout(die, null, e));
                break;
        }
    }

    static void notifyLedError(final Die die, final Exception e) {
        notifyResponse(l -> l.onLedAnimation(die, e));
    }

    static void notifyModeError(final Die die, final Exception e) {
        notifyResponse(l -> l.onModeChanged(die, e));
    }

    static void notifyPStorageError(final Die die, final Exception e) {
        notifyResponse(l -> l.onPStorageResult(die, null, e));
    }
}
