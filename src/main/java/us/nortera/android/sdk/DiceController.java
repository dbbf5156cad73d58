package us.nortera.android.sdk;

import android.bluetooth.BluetoothDevice;

import dice.link.AccelerometerMessage;
import dice.link.AccelerometerSubscription;
import dice.link.AckPacket;
import dice.link.BatteryStateMessage;
import dice.link.BluetoothConnector;
import dice.link.BooleanPacket;
import dice.link.BytePacket;
import dice.link.CommandPacket;
import dice.link.ConnectionListener;
import dice.link.DataPacket;
import dice.link.DataSetPacket;
import dice.link.DieInfoMessage;
import dice.link.FaceMessage;
import dice.link.HandshakeMessage;
import dice.link.HandshakeResponseMessage;
import dice.link.HandshakeResultMessage;
import dice.link.LedAnimation;
import dice.link.LedAnimationMessage;
import dice.link.LedPhase;
import dice.link.LedSequence;
import dice.link.MagnetometerMessage;
import dice.link.MagnetometerSubscription;
import dice.link.MessageFactory;
import dice.link.ModeMessage;
import dice.link.OrientationMessage;
import dice.link.OrientationSubscription;
import dice.link.PStorageInit;
import dice.link.PStorageMessage;
import dice.link.PStorageRead;
import dice.link.PStorageReset;
import dice.link.PStorageWrite;
import dice.link.Packet;
import dice.link.PacketHandler;
import dice.link.PacketParser;
import dice.link.PowerModeMessage;
import dice.link.ProximityMessage;
import dice.link.ProximitySubscription;
import dice.link.RepeatingTimer;
import dice.link.RequestPacket;
import dice.link.RollMessage;
import dice.link.SleepMessage;
import dice.link.StatisticsMessage;
import dice.link.TapMessage;
import dice.link.TemperatureMessage;
import dice.link.TickListener;
import dice.link.TimeoutTimer;
import dice.link.TouchMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.exception.DieException;
import us.nortera.android.sdk.exception.InvalidArgumentException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.nortera.android.sdk.protocol.payload.storage.record.String32Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3Value;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

/**
 * Static-only facade holding the state for all dice in static collections. Most state changes
 * synchronize on the class, and authStartTimes is additionally guarded by its own monitor.
 */
public class DiceController
{
    private static final String logTag = DiceController.class.getSimpleName();

    private static int[] developerKey;
    /**
     * Measured from the handshake request in finishAuthentication. The bond-dependent values below
     * go to the TimeoutTimer in startConnection.
     */
    private static final long AUTH_TIMEOUT_MS = 30000;
    private static final long UNBONDED_AUTH_TIMEOUT_MS = 50000;
    private static final long BONDED_AUTH_TIMEOUT_MS = 13000;

    @Deprecated
    public static final long ACK_TIMEOUT_MS = 1600;

    private static RepeatingTimer authTimer;
    private static RepeatingTimer scanTimer;

    /**
     * Holds one connection handler per die from startConnection until forgetDie.
     */
    private static Map<Die, DieConnection> connectionHandlers = new HashMap<Die, DieConnection>();

    private static List<Die> connectingDice = new ArrayList<Die>();
    /**
     * Insertion-ordered, so disconnectAllDice handles dice in the order they were added.
     */
    private static LinkedHashSet<Die> pendingAuthDice = new LinkedHashSet<Die>();
    private static LinkedHashSet<Die> authenticatedDice = new LinkedHashSet<Die>();

    private static final Map<Byte, PacketParser<?>> responseParsers = new HashMap<Byte, PacketParser<?>>();
    private static final Map<Integer, MessageFactory<?>> messageFactories = new HashMap<Integer, MessageFactory<?>>();

    private final static ConnectionEventHandler eventHandler = new ConnectionEventHandler();
    private static Map<Die, Long> authStartTimes = new HashMap<Die, Long>();
    private static final AuthTimeoutTask timeoutChecker = new AuthTimeoutTask();

    private static SoftwareVersion maxSupportedVersion = new SoftwareVersion(1, 0, 0);

    private DiceController() {
    }

    /**
     * Initialize this class. Before using the SDK, you must invoke this static
     * method by passing in an 8-element array of developer key values.
     *
     * @param devKey
     *            values of your key
     */
    public static void initiate(final int[] devKey)
    {
        // A null array throws NullPointerException here. The array is stored by reference, so
        // later changes to it change the key used by buildKeyedPayload.
        if (devKey.length != 8) {
            throw new IllegalArgumentException("Developer key must have 8 bytes.");
        }

        developerKey = devKey;

        // Registration overwrites by id, so calling initiate again replaces entries instead of
        // duplicating them.
        putResponseParser((byte) 2, AckPacket.PARSER);
        putResponseParser((byte) 4, DataSetPacket.PARSER);
        putResponseParser((byte) 6, BytePacket.PARSER);
        putResponseParser((byte) 7, DataPacket.PARSER);

        putMessageFactory(259, AccelerometerMessage.FACTORY);
        putMessageFactory(516, BatteryStateMessage.FACTORY);
        putMessageFactory(262, ProximityMessage.FACTORY);
        putMessageFactory(261, TouchMessage.FACTORY);
        putMessageFactory(258, MagnetometerMessage.FACTORY);
        putMessageFactory(257, RollMessage.FACTORY);
        putMessageFactory(264, TapMessage.FACTORY);
        putMessageFactory(265, FaceMessage.FACTORY);
        putMessageFactory(515, PowerModeMessage.FACTORY);
        putMessageFactory(260, TemperatureMessage.FACTORY);
        putMessageFactory(263, OrientationMessage.FACTORY);
        putMessageFactory(267, StatisticsMessage.FACTORY);
        putMessageFactory(513, DieInfoMessage.FACTORY);
        putMessageFactory(266, LedAnimationMessage.FACTORY);
        putMessageFactory(514, SleepMessage.FACTORY);
        putMessageFactory(517, ModeMessage.FACTORY);
        putMessageFactory(520, AccelerometerSubscription.FACTORY);
        putMessageFactory(519, MagnetometerSubscription.FACTORY);
        putMessageFactory(521, ProximitySubscription.FACTORY);
        putMessageFactory(522, OrientationSubscription.FACTORY);
        putMessageFactory(769, HandshakeMessage.FACTORY);
        putMessageFactory(770, HandshakeResponseMessage.FACTORY);
        putMessageFactory(771, HandshakeResultMessage.FACTORY);
        putMessageFactory(518, PStorageMessage.FACTORY);

        // Routes connection events to the shared handler. The same instance is passed to every
        // BluetoothConnector in startConnection.
        ConnectionEvents.setCallback(eventHandler);
    }

    /**
     * Checks whether @param value is in the range (min, max)
     *
     * @param value   (int) value to check
     * @param name    (String) name of the argument in case of failed constraint
     * @param minimum (int) minimal allowed value
     * @param maximum (int) maximum allowed value
     * @return an InvalidArgumentException if the value is not in the range, null otherwise
     */
    private static InvalidArgumentException checkRange(final int value,
                                                       final String name,
                                                       final int minimum,
                                                       final int maximum) {
        // Both bounds are inclusive: checkRange(30, "freq", 1, 30) returns null and 31 returns an
        // exception. Returning rather than throwing lets each caller report the error through its
        // own listener.
        return value >= minimum && value <= maximum ? null :
                new InvalidArgumentException("Argument " + name + ":" + value +
                        " is out of specified range (" + minimum + "," + maximum + ")");
    }

    /**
     * Checks whether a certain condition is true
     *
     * @param criterion (boolean) argument validation condition
     * @param message   (String) message to show in case of failed validation
     * @return an InvalidArgumentException if the criterion is false, null otherwise
     */
    private static InvalidArgumentException checkArgument(final boolean criterion, final String message) {
        // Returns the exception instead of throwing it, for the same listener-based reporting as
        // checkRange.
        return criterion ? null : new InvalidArgumentException(message);
    }

    @Deprecated
    static Map<Byte, PacketParser<?>> getResponseParsers() {
        return responseParsers;
    }

    @Deprecated
    public static MessageFactory<?> getMessageFactory(final int messageType) {
        MessageFactory<?> factory = messageFactories.get(messageType);
        // Unknown message types never yield null. They get a fresh factory whose parse and create
        // both return a plain PacketHandler.
        if (factory == null) {
            factory = new MessageFactory<PacketHandler>() {
                @Override
                public PacketHandler parse(Die d, byte[] data) {
                    return new PacketHandler();
                }

                @Override
                public PacketHandler create() {
                    return new PacketHandler();
                }
                };
        }
        return factory;
    }

    @Deprecated
    synchronized public static void addListener(Die die, Packet packet) {
        DieConnection handler = connectionHandlers.get(die);
        if (handler != null) {
            handler.addListener(packet);
        }
    }

    @Deprecated
    public static void dispatchResponse(Packet packet, Die die) {
        // Packets for a die without a connection handler are dropped without notice, whether the
        // die was never connected or has been forgotten. Every public command method relies on
        // this.
        DieConnection handler = connectionHandlers.get(die);
        if (handler != null) {
            handler.send(packet);
        }
    }

    /**
     * Gets a Set of bonded Bluetooth LE (BLE) dice
     *
     * @return Set of BLE dice
     */
    public static Set<Die> getBondedDice() {
        return BluetoothManipulator.getBondedDice();
    }

    private static synchronized void putResponseParser(final Byte id, final PacketParser<?> dataParser) {
        responseParsers.put(id, dataParser);
    }

    private static synchronized void putMessageFactory(final int id, final MessageFactory<?> dataParser) {
        messageFactories.put(id, dataParser);
    }

    @Deprecated
    public static synchronized HandshakeResponseMessage buildKeyedPayload(final int handshake) {
        int[] encodedHandshake = ChallengeResponse.computeResponse(getDeveloperKey(), handshake);

        HandshakeResponseMessage keyedPayload = new HandshakeResponseMessage();

        int index = 0;
        // Cells are copied to consecutive indices starting at 0, in the encoder's order.
        // developerKey stays null until initiate has run.
        for (int cell : encodedHandshake) {
            keyedPayload.set(index, cell);
            ++index;
        }

        return keyedPayload;
    }

    private static int[] getDeveloperKey()
    {
        return developerKey;
    }

    /**
     * Disconnect all currently connected / found dice
     */
    public static synchronized void disconnectAllDice()
    {
        // Both loops walk copies because forgetDie changes the live sets, and the iterator remove
        // calls only shrink the copies. Authenticated dice are only asked to disconnect here. They
        // stay in authenticatedDice until forgetDie runs for them.
        Iterator<Die> authenticated = new LinkedHashSet<Die>(authenticatedDice).iterator();
        while (authenticated.hasNext())
        {
            disconnectDie(authenticated.next());
            authenticated.remove();
        }

        // Pending dice are not asked to disconnect. They are forgotten at once and reported to
        // connection listeners as failed with "Connection canceled.".
        Iterator<Die> pending = new LinkedHashSet<Die>(pendingAuthDice).iterator();
        while (pending.hasNext())
        {
            final Die die = pending.next();
            forgetDie(die);
            DiceListeners.notifyConnectionFailed(
                    die,
                    new AuthenticationException("Connection canceled."));
            pending.remove();
        }

        pendingAuthDice.clear();

        stopAuthTimerIfIdle();
    }

    /**
     * Disconnects the specified die
     *
     * @param die (Die) die to terminate connection with
     */
    public synchronized static void disconnectDie(final Die die) {
        // A null die is ignored.
        if (die != null) {
            dispatchResponse(new RequestPacket(769), die);
            // Only sends the request and flags the die. The flag stays set until forgetDie resets
            // it.
            die.setDisconnectRequested(true);
        }
    }

    /**
     * Disconnects the specified Die and removes all references of that Die in memory
     *
     * @param die (Die) the die to forget
     */
    @Deprecated
    public synchronized static void forgetDie(final Die die) {
        // The handler is closed before its entry is removed. Every collection is then cleared of
        // the die and its disconnect flag reset, so a forgotten die can be connected again. The
        // die must not be null, because setDisconnectRequested would throw after the collections
        // were already updated.
        DieConnection handler = connectionHandlers.get(die);

        if (handler != null) {
            handler.close();
            connectionHandlers.remove(die);
        }

        connectingDice.remove(die);
        authenticatedDice.remove(die);
        pendingAuthDice.remove(die);
        stopAuthTimerIfIdle();
        die.setDisconnectRequested(false);
    }

    /**
     * Connect to the specified Die and authenticate it
     *
     * @param die (Die) the die to connect
     */
    public synchronized static void connect(final Die die) {
        if (die != null) {
            if (!isDieAuthenticated(die)) {
                // The die is added to pendingAuthDice and the timer started before the connection
                // begins. An error or disconnect reported early by the connector therefore still
                // finds the die and removes it.
                pendingAuthDice.add(die);
                startAuthTimer();
                connectingDice.add(die);
                startConnection(die);
            } else {
                DiceListeners.notifyConnectionFailed(
                    die,
                    new InvalidArgumentException("Die is already connected."));
            }
        }
    }

    private static long getAuthTimeout(final Die die) {
        // Only BOND_NONE gets the longer 50 s. A die that is bonded or still bonding gets 13 s.
        return die.getDevice().getBondState() == BluetoothDevice.BOND_NONE ? UNBONDED_AUTH_TIMEOUT_MS : BONDED_AUTH_TIMEOUT_MS;
    }

    /**
     * Check whether the given die is connected and authenticated
     *
     * @param die (Die) the die to check
     * @return (boolean) value true if the die is connected and authenticated
     */
    public synchronized static boolean isDieAuthenticated(final Die die) {
        return authenticatedDice.contains(die);
    }

    /**
     * Only called from connect, which already holds the class lock.
     */
    private static void startConnection(final Die die) {
        if (BluetoothManipulator.getContext() == null) {
            throw new IllegalStateException("Object not properly initialised. Context is null.");
        }

        // The handler is registered before the connector starts, so events and dispatchResponse
        // calls arriving from the connection can find it.
        DieConnection handler =
                new DieConnection(die);
        connectionHandlers.put(die, handler);

        BluetoothConnector connector = new BluetoothConnector(die, eventHandler, BluetoothManipulator.getContext());
        handler.setPollingThread(connector);
        long timeoutMs = getAuthTimeout(die);

        TimeoutTimer timeoutTimer = new TimeoutTimer(timeoutMs, connector);
        connector.setWorker(timeoutTimer);
        timeoutTimer.start();
        connector.start();
    }

    private static void finishAuthentication(final Die die) {
        RequestPacket handshakeRequest =
                new RequestPacket(769);

        DieConnection handler = connectionHandlers.get(die);

        if (handler != null) {
            handler.open();
            // The timeout clock starts only once the link is up, so the 30 s window covers the
            // handshake that follows. Connection setup uses the bond-dependent timeout given to
            // TimeoutTimer in startConnection.
            setAuthStartTime(die, System.currentTimeMillis());
            dispatchResponse(handshakeRequest, die);
        } else {
            stopAuthTimerIfIdle();
        }
    }

    @Deprecated
    public static void setAuthStartTime(final Die die, final long time) {
        synchronized (authStartTimes) {
            authStartTimes.put(die, time);
        }
    }

    private static boolean isAuthTimedOut(final Die die){
        boolean timedOut = false;

        // authStartTimes is read and written under its own monitor here and in setAuthStartTime,
        // not only under the class lock.
        synchronized (authStartTimes){
            if (authStartTimes.containsKey(die)){
                Long startTime = authStartTimes.get(die);
                Long now = System.currentTimeMillis();

                // -1 marks a die whose authentication is no longer being timed
                if (startTime != -1){
                    // A die times out only once more than AUTH_TIMEOUT_MS has passed since the
                    // start recorded in finishAuthentication. With a start of 1000, now 31000
                    // gives 30000 and is not yet a timeout, while now 31001 is. A die with no
                    // entry never times out here.
                    timedOut = now - startTime > AUTH_TIMEOUT_MS;
                }
            }
        }

        return timedOut;
    }

    @Deprecated
    public static synchronized void clearAuthStartTime(final Die die) {
        synchronized (authStartTimes) {
            authStartTimes.remove(die);
        }
    }

    private static synchronized void checkAuthTimeouts(){
        // Removing through the iterator first means abortAuthentication and forgetDie find nothing
        // left to remove from pendingAuthDice. That keeps them from changing the set under this
        // loop and avoids a ConcurrentModificationException mid-iteration.
        for (Iterator<Die> iterator = pendingAuthDice.iterator(); iterator.hasNext();) {
            Die die = iterator.next();
            if (isAuthTimedOut(die)){
                iterator.remove();
                abortAuthentication(die);
                forgetDie(die);

                DiceListeners.notifyConnectionFailed(
                        die,
                        new AuthenticationException("Authentication procedure timed out."));
            }
        }

        stopAuthTimerIfIdle();
    }

    private static synchronized void startAuthTimer(){
        // At most one timer runs, shared by all pending dice.
        if (authTimer == null){
            authTimer = new RepeatingTimer(50, timeoutChecker, 100);
            authTimer.start();
        }
    }

    @Deprecated
    public static synchronized void stopAuthTimerIfIdle(){
        // The timer is stopped only when no die is pending. It is then dropped, so the next
        // startAuthTimer builds a new one instead of reusing an interrupted timer.
        if (authTimer != null && !authTimer.isInterrupted() && pendingAuthDice.isEmpty()){
            authTimer.interrupt();
            authTimer = null;
        }
    }

    @Deprecated
    public static synchronized void markAuthenticated(final Die die) {
        clearAuthStartTime(die);
        // Leaves a -1 entry, which isAuthTimedOut treats like no entry, so this die can no longer
        // time out.
        setAuthStartTime(die, -1);

        if (!authenticatedDice.contains(die)) {
            authenticatedDice.add(die);
        }
        pendingAuthDice.remove(die);
        stopAuthTimerIfIdle();
    }

    @Deprecated
    public static synchronized void abortAuthentication(final Die die) {
        clearAuthStartTime(die);
        setAuthStartTime(die, -1);
        // Like markAuthenticated, this leaves a -1 start time so the die cannot time out, but it
        // does not add the die to authenticatedDice.
        pendingAuthDice.remove(die);
        stopAuthTimerIfIdle();
        connectingDice.remove(die);
    }

    /**
     * Asks the Die for its internal statistics.
     *
     * @param die Die to communicate with
     */
    public static void getDiceStatistics(Die die) {
        dispatchResponse(new RequestPacket(
                267),
                die);
    }

    /**
     * Sends a sleep command to the specified Die.
     *
     * @param die (Die) receiver of the message
     */
    public static void sleep(final Die die) {
        dispatchResponse(new CommandPacket(
                        514,
                        new SleepMessage()),
                die);
    }

    /**
     * Sends a pStorage reset command to the Die
     *
     * @param die (Die) which pStorage is to be reset
     */
    public static void resetPStorage(final Die die) {
        dispatchResponse(new CommandPacket(
                        518,
                        new PStorageMessage(
                                1,
                                new PStorageReset())),
                die);
    }

    /**
     * Initializes communication with the pStorage of a specific die.
     *
     * @param die               (Die) the die with which the communication will be initialized
     */
    public static void initializePStorageCommunication(final Die die) {
        dispatchResponse(new CommandPacket(
                        518,
                        new PStorageMessage(
                                3,
                                new PStorageInit(0))),
                die);
    }

    /**
     * Read a pStorage value stored on the Die.
     *
     * @param die
     *            Die to communicate with (the one to be read from)
     * @param handle
     *            Handle representing the data record
     */
    public static void readPStorageValue(final Die die,
                                         final int handle) {
        // Valid handles run from 0 to size - 1. With no value descriptions the maximum is -1, so
        // every handle is rejected. The range check comes first so the get calls below cannot go
        // out of bounds.
        InvalidArgumentException badHandle = checkRange(handle, "handle", 0, die.valueDescriptions.size() - 1);
        if (badHandle != null) {
            DiceListeners.notifyPStorageError(die, badHandle);
            return;
        }

        // Errors go to pStorage listeners and the method returns without sending anything.
        InvalidArgumentException notReadable = checkArgument(die.valueDescriptions.get(handle).isReadable(),
                "Record " + handle + " is not readable");
        if (notReadable != null) {
            DiceListeners.notifyPStorageError(die, notReadable);
            return;
        }

        dispatchResponse(new CommandPacket(
                        518,
                        new PStorageMessage(
                                5,
                                new PStorageRead(
                                        handle))),
                die);
    }

    /**
     * Write an int value to the pStorage of a Die
     *
     * @param die Die to communicate with (the one to be written to)
     * @param handle the handle representing data the record
     * @param value value of type int that you wish to store on the Die
     */
    public static void writePStorageValue(final Die die,
                                          final int handle,
                                          final int value) {
        InvalidArgumentException badHandle = checkRange(handle, "handle", 0, die.valueDescriptions.size() - 1);
        if (badHandle != null) {
            DiceListeners.notifyPStorageError(die, badHandle);
            return;
        }

        InvalidArgumentException notWritable = checkArgument(die.valueDescriptions.get(handle).isWritable(),
                "Record " + handle + " is not writable");
        if (notWritable != null) {
            DiceListeners.notifyPStorageError(die, notWritable);
            return;
        }

        // A limit applies only when the record defines one. The upper limit is checked before the
        // lower, and only the first failure is reported.
        InvalidArgumentException tooBig = checkArgument(!die.valueDescriptions.get(handle).hasMaxValue() ||
                die.valueDescriptions.get(handle).getMaxValue() >= value,
                "Value exceeds upper limit - " + die.valueDescriptions.get(handle).getMaxValue());
        if (tooBig != null) {
            DiceListeners.notifyPStorageError(die, tooBig);
            return;
        }

        InvalidArgumentException tooSmall = checkArgument(!die.valueDescriptions.get(handle).hasMinValue() ||
                die.valueDescriptions.get(handle).getMinValue() <= value,
                "Value exceeds lower limit - " + die.valueDescriptions.get(handle).getMinValue());
        if (tooSmall != null) {
            DiceListeners.notifyPStorageError(die, tooSmall);
            return;
        }

        dispatchResponse(new CommandPacket(
                        518,
                        new PStorageMessage(
                                7,
                                new PStorageWrite(
                                        handle,
                                        new IntegerValue(value)))),
                die);
    }

    /**
     * Write x, y, z values to the pStorage of a Die
     *
     * @param die Die to communicate with (the one to be written to)
     * @param handle the handle representing data the record
     * @param x x value of type int that you wish to store on the Die
     * @param y y value of type int that you wish to store on the Die
     * @param z z value of type int that you wish to store on the Die
     */
    public static void writePStorageValue(final Die die,
                                          final int handle,
                                          final int x,
                                          final int y,
                                          final int z) {
        InvalidArgumentException badHandle = checkRange(handle, "handle", 0, die.valueDescriptions.size() - 1);
        if (badHandle != null) {
            DiceListeners.notifyPStorageError(die, badHandle);
            return;
        }

        InvalidArgumentException notWritable = checkArgument(die.valueDescriptions.get(handle).isWritable(),
                "Record " + handle + " is not writable");
        if (notWritable != null) {
            DiceListeners.notifyPStorageError(die, notWritable);
            return;
        }

        // All three upper limits are checked before any lower one, in x, y, z order. The same
        // record limits apply to every component, and only the first failure is reported.
        InvalidArgumentException tooBigX = checkArgument(!die.valueDescriptions.get(handle).hasMaxValue() ||
                die.valueDescriptions.get(handle).getMaxValue() >= x,
                "Value x exceeds upper limit - " + die.valueDescriptions.get(handle).getMaxValue());
        if (tooBigX != null) {
            DiceListeners.notifyPStorageError(die, tooBigX);
            return;
        }

        InvalidArgumentException tooBigY = checkArgument(!die.valueDescriptions.get(handle).hasMaxValue() ||
                die.valueDescriptions.get(handle).getMaxValue() >= y,
                "Value y exceeds upper limit - " + die.valueDescriptions.get(handle).getMaxValue());
        if (tooBigY != null) {
            DiceListeners.notifyPStorageError(die, tooBigY);
            return;
        }

        InvalidArgumentException tooBigZ = checkArgument(!die.valueDescriptions.get(handle).hasMaxValue() ||
                die.valueDescriptions.get(handle).getMaxValue() >= z,
                "Value z exceeds upper limit - " + die.valueDescriptions.get(handle).getMaxValue());
        if (tooBigZ != null) {
            DiceListeners.notifyPStorageError(die, tooBigZ);
            return;
        }

        InvalidArgumentException tooSmallX = checkArgument(!die.valueDescriptions.get(handle).hasMinValue() ||
                die.valueDescriptions.get(handle).getMinValue() <= x,
                "Value x exceeds lower limit - " + die.valueDescriptions.get(handle).getMinValue());
        if (tooSmallX != null) {
            DiceListeners.notifyPStorageError(die, tooSmallX);
            return;
        }

        InvalidArgumentException tooSmallY = checkArgument(!die.valueDescriptions.get(handle).hasMinValue() ||
                die.valueDescriptions.get(handle).getMinValue() <= y,
                "Value y exceeds lower limit - " + die.valueDescriptions.get(handle).getMinValue());
        if (tooSmallY != null) {
            DiceListeners.notifyPStorageError(die, tooSmallY);
            return;
        }

        InvalidArgumentException tooSmallZ = checkArgument(!die.valueDescriptions.get(handle).hasMinValue() ||
                die.valueDescriptions.get(handle).getMinValue() <= z,
                "Value z exceeds lower limit - " + die.valueDescriptions.get(handle).getMinValue());
        if (tooSmallZ != null) {
            DiceListeners.notifyPStorageError(die, tooSmallZ);
            return;
        }

        dispatchResponse(new CommandPacket(
                        518,
                        new PStorageMessage(
                                7,
                                new PStorageWrite(
                                        handle,
                                        new Vector3Value(
                                                new Vector3(x, y, z))))),
                die);
    }

    /**
     * Write a String value to the pStorage of a Die
     *
     * @param die Die to communicate with (the one to be written to)
     * @param handle the handle representing data the record
     * @param value value of type String that you wish to store on the Die
     */
    public static void writePStorageValue(final Die die,
                                          final int handle,
                                          final String value) {
        InvalidArgumentException badHandle = checkRange(handle, "handle", 0, die.valueDescriptions.size() - 1);
        if (badHandle != null) {
            DiceListeners.notifyPStorageError(die, badHandle);
            return;
        }

        InvalidArgumentException notWritable = checkArgument(die.valueDescriptions.get(handle).isWritable(),
                "Record " + handle + " is not writable");
        if (notWritable != null) {
            DiceListeners.notifyPStorageError(die, notWritable);
            return;
        }

        // Checked after the handle and writable checks, so a bad handle is reported even when the
        // value is also null.
        InvalidArgumentException nullValue = checkArgument(value != null, "Value cannot be null");
        if (nullValue != null) {
            DiceListeners.notifyPStorageError(die, nullValue);
            return;
        }

        dispatchResponse(new CommandPacket(
                        518,
                        new PStorageMessage(
                                7,
                                new PStorageWrite(
                                        handle,
                                        new String32Value(value)))),
                die);
    }

    /**
     *  Sets the mode of the die. Valid modes are DIE_MODE_NO_ROLL_ANIMATIONS and DIE_MODE_NORMAL.
     *
     * @param die Die object
     * @param mode Mode
     */
    public static void setMode(final Die die,
                               final Constants.DieMode mode) {
        // A null mode fails this check, so mode.index() is never reached with null.
        InvalidArgumentException invalidMode =
                checkArgument(mode == Constants.DieMode.DIE_MODE_NO_ROLL_ANIMATIONS ||
                        mode == Constants.DieMode.DIE_MODE_NORMAL, "Invalid mode");
        if (invalidMode != null) {
            DiceListeners.notifyModeError(die, invalidMode);
            return;
        }

        dispatchResponse(new CommandPacket(
                        517,
                        new ModeMessage(mode.index())),
                die);
    }

    /**
     *  Requests the current battery state and subscribes to battery state updates.
     *
     * @param die Die to which the subscribe command will be sent.
     */
    public static void subscribeBatteryState(final Die die) {
        // The request for the current state is dispatched before the subscription that turns on
        // later updates.
        dispatchResponse(new RequestPacket(
                        516),
                die);

        dispatchResponse(new BooleanPacket(
                        516,
                        true),
                die);
    }

    /**
     *  Cancel subscription to battery state updates.
     *
     * @param die Die to which the unsubscribe command will be sent.
     */
    public static void unsubscribeBatteryState(final Die die) {
        dispatchResponse(new BooleanPacket(
                        516,
                        false),
                die);
    }

    /**
     *  Requests the current face and subscribes to face readouts.
     *
     * @param die Die to which the subscribe command will be sent.
     */
    public static void subscribeFaceReadouts(final Die die) {
        dispatchResponse(new RequestPacket(
                265),
                die);

        dispatchResponse(new BooleanPacket(
                        265,
                        true),
                die);
    }

    /**
     *  Cancel subscription to face readouts.
     *
     * @param die Die to which the unsubscribe command will be sent.
     */
    public static void unsubscribeFaceReadouts(final Die die) {
        dispatchResponse(new BooleanPacket(
                        265,
                        false),
                die);
    }

    /**
     * Subscribe to tap readouts.
     *
     * @param die Die to which the subscribe command will be sent.
     */
    public static void subscribeTapReadouts(final Die die) {
        // Tap readouts get no initial request, only the subscription.
        dispatchResponse(new BooleanPacket(
                        264,
                        true),
                die);
    }

    /**
     *  Cancel subscription to tap readouts.
     *
     * @param die Die to which the unsubscribe command will be sent.
     */
    public static void unsubscribeTapReadouts(final Die die) {
        dispatchResponse(new BooleanPacket(
                        264,
                        false),
                die);
    }

    /**
     * Subscribe to magnetometer readouts using a frequency of 10Hz and filter type 1.
     *
     * @param die Die to which the subscribe command will be sent.
     */
    public static void subscribeMagnetometerReadouts(final Die die) {
        subscribeMagnetometerReadouts(die, 10, 1);
    }

    /**
     * Subscribe to magnetometer readouts with specific frequency and filter type.
     *
     * @param die   Die to which the subscribe command will be sent.
     * @param freq Subscription frequency in Hz. Ranges from 1 to 30Hz.
     * @param filterType filter type bits; at least one of 1 and 2 must be set
     */
    public static void subscribeMagnetometerReadouts(final Die die, final int freq, final int filterType) {
        InvalidArgumentException invFreq = checkRange(freq, "freq", 1, 30);
        if (invFreq != null) {
            DiceListeners.notifyDataSourceError(die, Constants.DataSource.DATA_SOURCE_MAGNETOMETER, invFreq);
            return;
        }

        // Only bits 1 and 2 are examined and other bits pass through. For example, 3 and 5 are
        // accepted and 4 is rejected.
        InvalidArgumentException invType = checkArgument((filterType & 1) != 0
                || (filterType & 2) != 0, "Invalid filter type");
        if (invType != null) {
             DiceListeners.notifyDataSourceError(die, Constants.DataSource.DATA_SOURCE_MAGNETOMETER, invType);
            return;
        }

        // Subscribing sends message type 519 with frequency and filter, while unsubscribing sends
        // false on the reading type 258.
        dispatchResponse(new CommandPacket(
                        519,
                        new MagnetometerSubscription(freq, filterType)),
                die);
    }

    /**
     * Cancel subscription to magnetometer readouts.
     *
     * @param die Die to which the unsubscribe command will be sent.
     */
    public static void unsubscribeMagnetometerReadouts(final Die die) {
        dispatchResponse(new BooleanPacket(
                        258,
                        false),
                die);
    }

    /**
     * Subscribe to proximity readouts with frequency of 5Hz.
     *
     * @param die Die to which the subscribe command will be sent.
     */
    public static void subscribeProximityReadouts(final Die die) {
        subscribeProximityReadouts(die, 5);
    }

    /**
     * Subscribe to proximity readouts with a specific frequency.
     *
     * @param die   Die to which the subscribe command will be sent.
     * @param freq Subscription frequency in Hz. Ranges from 1 to 10Hz.
     */
    public static void subscribeProximityReadouts(final Die die, final int freq) {
        InvalidArgumentException invFreq = checkRange(freq, "freq", 1, 10);
        if (invFreq != null) {
            // Proximity errors are reported under DATA_SOURCE_CAPACITIVE.
            DiceListeners.notifyDataSourceError(die, Constants.DataSource.DATA_SOURCE_CAPACITIVE, invFreq);
            return;
        }

        dispatchResponse(new CommandPacket(
                        521,
                        new ProximitySubscription(freq)),
                die);
    }

    /**
     * Cancel subscription to proximity readouts.
     *
     * @param die Die to which the unsubscribe command will be sent.
     */
    public static void unsubscribeProximityReadouts(final Die die) {
        dispatchResponse(new BooleanPacket(
                        262,
                        false),
                die);
    }

    /**
     * Requests the current touch state and subscribes to touch readouts.
     *
     * @param die Die to which the subscribe command will be sent.
     */
    public static void subscribeTouchReadouts(final Die die) {
        dispatchResponse(new RequestPacket(
                        261),
                die);

        dispatchResponse(new BooleanPacket(
                        261,
                        true),
                die);
    }

    /**
     * Cancel subscription to touch readouts.
     *
     * @param die Die to which the unsubscribe command will be sent.
     */
    public static void unsubscribeTouchReadouts(final Die die) {
        dispatchResponse(new BooleanPacket(
                        261,
                        false),
                die);
    }

    /**
     * Subscribe to led state readouts.
     *
     * @param die Die to which the subscribe command will be sent.
     */
    public static void subscribeLedState(final Die die) {
        dispatchResponse(new BooleanPacket(
                        266,
                        true),
                die);
    }

    /**
     * Cancel subscription to led state readouts.
     *
     * @param die Die to which the unsubscribe command will be sent.
     */
    public static void unsubscribeLedState(final Die die) {
        dispatchResponse(new BooleanPacket(
                        266,
                        false),
                die);
    }

    /**
     * Requests the current power mode and subscribes to power mode updates.
     *
     * @param die Die to which the subscribe command will be sent.
     */
    public static void subscribePowerMode(final Die die) {
        dispatchResponse(new RequestPacket(
                        515),
                die);

        dispatchResponse(new BooleanPacket(
                        515,
                        true),
                die);
    }

    /**
     * Cancel subscription to power mode updates.
     *
     * @param die Die to which the unsubscribe command will be sent.
     */
    public static void unsubscribePowerMode(final Die die) {
        dispatchResponse(new BooleanPacket(
                        515,
                        false),
                die);
    }

    /**
     * Subscribe to orientation readouts with a frequency of 10Hz.
     *
     * @param die Die to which the subscribe command will be sent.
     */
    public static void subscribeOrientationReadouts(final Die die) {
        subscribeOrientationReadouts(die, 10);
    }

    /**
     * Subscribe to orientation readouts.
     *
     * @param die Die to which the subscribe command will be sent.
     * @param freq Subscription frequency in Hz. Ranges from 1 to 20Hz.
     */
    public static void subscribeOrientationReadouts(final Die die, final int freq) {
        InvalidArgumentException invFreq = checkRange(freq, "freq", 1, 20);
        if (invFreq != null) {
            DiceListeners.notifyDataSourceError(die, Constants.DataSource.DATA_SOURCE_ORIENTATION, invFreq);
            return;
        }
        dispatchResponse(new CommandPacket(
                        522,
                        new OrientationSubscription(freq)),
                die);
    }

    /**
     * Cancel subscription to orientation readouts.
     *
     * @param die Die to which the unsubscribe command will be sent.
     */
    public static void unsubscribeOrientationReadouts(final Die die) {
        dispatchResponse(new BooleanPacket(
                        263,
                        false),
                die);
    }

    /**
     * Requests the current temperature and subscribes to temperature readouts.
     *
     * @param die Die to which the subscribe command will be sent.
     */
    public static void subscribeTemperatureReadouts(final Die die) {
        dispatchResponse(new RequestPacket(
                        260),
                die);

        dispatchResponse(new BooleanPacket(
                        260,
                        true),
                die);
    }

    /**
     * Cancel subscription to temperature readouts.
     *
     * @param die Die to which the unsubscribe command will be sent.
     */
    public static void unsubscribeTemperatureReadouts(final Die die) {
        dispatchResponse(new BooleanPacket(
                        260,
                        false),
                die);
    }

    /**
     * Subscribe to accelerometer readouts with a frequency of 10Hz and filter type 1.
     *
     * @param die Die to which the subscribe command will be sent.
     */
    public static void subscribeAccelerometerReadouts(final Die die) {
        subscribeAccelerometerReadouts(die, 10, 1);
    }

    /**
     * Subscribe to accelerometer readouts with a specific frequency & filter type.
     *
     * @param die                Die to which the subscribe command will be sent.
     * @param freq               Subscription frequency in Hz. Ranges from 1 to 60Hz.
     * @param filterType         filter type bits; at least one of 1, 2 and 4 must be set
     */
    public static void subscribeAccelerometerReadouts(final Die die,
                                                      final int freq,
                                                      final int filterType){
        InvalidArgumentException invFreq = checkRange(freq, "freq", 1, 60);
        if (invFreq != null) {
            DiceListeners.notifyDataSourceError(die, Constants.DataSource.DATA_SOURCE_ACCELEROMETER, invFreq);
            return;
        }

        // Any one of bits 1, 2 and 4 suffices and other bits pass through. For example, 8 is
        // rejected and 9 is accepted.
        InvalidArgumentException invType = checkArgument((filterType & 1) != 0 ||
                (filterType & 2) != 0 ||
                (filterType & 4) != 0,
                "Invalid filter type");
        if (invType != null) {
            DiceListeners.notifyDataSourceError(die, Constants.DataSource.DATA_SOURCE_ACCELEROMETER, invType);
            return;
        }

        dispatchResponse(new CommandPacket(
                        520,
                        new AccelerometerSubscription(freq, filterType)),
                die);
    }

    /**
     * Cancel subscription to accelerometer readouts.
     *
     * @param die Die to which the unsubscribe command will be sent.
     */
    public static void unsubscribeAccelerometerReadouts(final Die die){
        dispatchResponse(new BooleanPacket(
                        259,
                        false),
                die);
    }

    /**
     * Subscribe to roll readouts.
     *
     * @param die Die to which the subscribe command will be sent.
     */
    public static void subscribeRolls(final Die die){
        dispatchResponse(new BooleanPacket(
                        257,
                        true),
                die);
    }

    /**
     * Cancel subscription to roll readouts.
     *
     * @param die Die to which the unsubscribe command will be sent.
     */
    public static void unsubscribeRolls(final Die die){
        dispatchResponse(new BooleanPacket(
                        257,
                        false),
                die);
    }

    /**
     *  Runs RGB LED blinking animations. The color is shown for ledOnPeriod, then the LEDs
     *  are off for the rest of ledCyclePeriod.
     *
     * @param die                Die on which the LED(s) will be set
     * @param ledMask            LED mask
     * @param priority           animation priority (0 - 255)
     * @param red                value of the red color component
     * @param green              value of the green color component
     * @param blue               value of the blue color component
     * @param ledOnPeriod        time for which the color defined above will be shown (in ms)
     * @param ledCyclePeriod     time period of the full on and off cycle (in ms)
     * @param blinkNumber        number of time to blink the given color
     */
    public static void runBlinkAnimation(final Die die,
                                         final int ledMask,
                                         final int priority,
                                         final int red,
                                         final int green,
                                         final int blue,
                                         final int ledOnPeriod,
                                         final int ledCyclePeriod,
                                         final int blinkNumber) {
        // The phase lengths below are scaled by the die's animation frame rate, which is null
        // until the die is fully initialized. Without it nothing is sent.
        DieException incompleteInit =
                die.getAnimFps() == null ? new DieException("Die is not yet fully initialized") : null;
        if (incompleteInit != null) {
            DiceListeners.notifyLedError(die, incompleteInit);
            return;
        }

        // Checks run in order and only the first failure is reported. ledMask is passed through
        // unchecked.
        InvalidArgumentException invPriority = checkRange(priority, "priority", 0, 255);
        if (invPriority != null) {
            DiceListeners.notifyLedError(die, invPriority);
            return;
        }

        InvalidArgumentException invR = checkRange(red, "r", 0, 255);
        if (invR != null) {
            DiceListeners.notifyLedError(die, invR);
            return;
        }

        InvalidArgumentException invG = checkRange(green, "g", 0, 255);
        if (invG != null) {
            DiceListeners.notifyLedError(die, invG);
            return;
        }

        InvalidArgumentException invB = checkRange(blue, "b", 0, 255);
        if (invB != null) {
            DiceListeners.notifyLedError(die, invB);
            return;
        }

        InvalidArgumentException invOnPeriod = checkRange(ledOnPeriod, "ledOnPeriod", 0, 65535);
        if (invOnPeriod != null) {
            DiceListeners.notifyLedError(die, invOnPeriod);
            return;
        }

        InvalidArgumentException invCyclePeriod = checkRange(ledCyclePeriod, "ledCyclePeriod", 0, 65535);
        if (invCyclePeriod != null) {
            DiceListeners.notifyLedError(die, invCyclePeriod);
            return;
        }

        InvalidArgumentException invBlinkNumber = checkRange(blinkNumber, "blinkNumber", 0, 255);
        if (invBlinkNumber != null) {
            DiceListeners.notifyLedError(die, invBlinkNumber);
            return;
        }

        // Durations become frame counts by integer division. At 25 fps, ledOnPeriod 300 gives
        // 25*300/1000 = 7 on frames, and ledCyclePeriod 1000 leaves (1000-300)*25/1000 = 17 off
        // frames.
        LedAnimationMessage ledOverwritable =
                new LedAnimationMessage(
                        new LedAnimation(
                                87174,
                                priority,
                                blinkNumber,
                                new LedSequence[] {
                                        new LedSequence(
                                                ledMask,
                                                new LedPhase[] {
                                                    new LedPhase(1, /* first phase - on */
                                                            red,
                                                            green,
                                                            blue,
                                                            die.getAnimFps() * ledOnPeriod / 1000),
                                                    new LedPhase(2, /* second phase - off */
                                                            0,
                                                            0,
                                                            0,
                                                            (ledCyclePeriod - ledOnPeriod) * die.getAnimFps() / 1000),
                                                }
                                        )
                        }));

        dispatchResponse(new CommandPacket(
                        266,
                        ledOverwritable),
                die);
    }

    /**
     * Runs RGB LED fading animations once.
     *
     * @param die               Die on which the LED(s) will be set
     * @param mask              LED mask
     * @param priority          animation priority (0 - 255)
     * @param red               value of the red color component
     * @param green             value of the green color component
     * @param blue              value of the blue color component
     * @param fadeInOutTime     time for the color to fade to it's full value, and then out again (in ms)
     * @param pauseTime         time for which it will pause, once the color has reached it's full value (in ms)
     */
    public static void runFadeAnimation(final Die die,
                                        final int mask,
                                        final int priority,
                                        final int red,
                                        final int green,
                                        final int blue,
                                        final int fadeInOutTime,
                                        final int pauseTime) {
        // Delegates with a single repetition.
        runFadeAnimation(die, mask, priority, red, green, blue,
                fadeInOutTime, pauseTime, 1);
    }

    /**
     * Runs RGB LED fading animations.
     *
     * @param die                Die on which the LED(s) will be set
     * @param mask               LED mask
     * @param priority           animation priority (0 - 255)
     * @param red                value of the red color component
     * @param green              value of the green color component
     * @param blue               value of the blue color component
     * @param fadeInOutTime      time for the color to fade to it's full value, and then out again (in ms)
     * @param pauseTime          time for which it will pause, once the color has reached it's full value (in ms)
     * @param repetitionNumber   defines how many times the fade animation will execute
     */
    public static void runFadeAnimation(final Die die,
                                        final int mask,
                                        final int priority,
                                        final int red,
                                        final int green,
                                        final int blue,
                                        final int fadeInOutTime,
                                        final int pauseTime,
                                        final int repetitionNumber) {
        // Same frame-rate precondition as runBlinkAnimation. repetitionNumber is passed through as
        // given.
        DieException incompleteInit =
                die.getAnimFps() == null ? new DieException("Die is not yet fully initialized") : null;
        if (incompleteInit != null) {
            DiceListeners.notifyLedError(die, incompleteInit);
            return;
        }

        InvalidArgumentException invPriority = checkRange(priority, "priority", 0, 255);
        if (invPriority != null) {
            DiceListeners.notifyLedError(die, invPriority);
            return;
        }

        InvalidArgumentException invR = checkRange(red, "r", 0, 255);
        if (invR != null) {
            DiceListeners.notifyLedError(die, invR);
            return;
        }

        InvalidArgumentException invG = checkRange(green, "g", 0, 255);
        if (invG != null) {
            DiceListeners.notifyLedError(die, invG);
            return;
        }

        InvalidArgumentException invB = checkRange(blue, "b", 0, 255);
        if (invB != null) {
            DiceListeners.notifyLedError(die, invB);
            return;
        }

        InvalidArgumentException invIn = checkRange(fadeInOutTime, "fadeInOutTime", 0, 65535);
        if (invIn != null) {
            DiceListeners.notifyLedError(die, invIn);
            return;
        }

        InvalidArgumentException invOut = checkRange(pauseTime, "pauseTime", 0, 65535);
        if (invOut != null) {
            DiceListeners.notifyLedError(die, invOut);
            return;
        }

        // The fade-out reuses fadeInOutTime, so one pass lasts about 2*fadeInOutTime + pauseTime.
        // At 25 fps, 200 and 400 give 5, 10 and 5 frames.
        LedAnimationMessage ledOverwritable =
                new LedAnimationMessage(
                        new LedAnimation(
                                7403,
                                priority,
                                repetitionNumber,
                                new LedSequence[] {
                                        new LedSequence(
                                                mask,
                                                new LedPhase[] {
                                                        // first phase - up
                                                        new LedPhase(5,
                                                                red,
                                                                green,
                                                                blue,
                                                                die.getAnimFps() * fadeInOutTime / 1000),
                                                        // center phase - stay at up in color
                                                        new LedPhase(0,
                                                                red,
                                                                green,
                                                                blue,
                                                                die.getAnimFps() * pauseTime / 1000),
                                                        // second phase - down
                                                        new LedPhase(6,
                                                                0,
                                                                0,
                                                                0,
                                                                die.getAnimFps() * fadeInOutTime / 1000),
                                                }
                                        )
                        }));

        dispatchResponse(new CommandPacket(
                        266,
                        ledOverwritable),
                die);
    }

    /**
     * Runs built-in RGB LED animations.
     *
     * @param die           Die on which the LED(s) will be set
     * @param mask          LED mask
     * @param priority      animation priority (0 - 255)
     * @param animation     ANIMATION_ROLL_OK, ANIMATION_ROLL_FAILED or ANIMATION_CLEAR
     */
    public static void runStandardAnimation(final Die die,
                                            final int mask,
                                            final int priority,
                                            final Constants.LedAnimationType animation) {
        InvalidArgumentException invPriority = checkRange(priority, "priority", 0, 255);
        if (invPriority != null) {
            DiceListeners.notifyLedError(die, invPriority);
            return;
        }

        // A null animation fails this check, so the final else only ever builds the clear
        // animation.
        InvalidArgumentException invAnim =
                checkArgument(animation == Constants.LedAnimationType.ANIMATION_CLEAR ||
                        animation == Constants.LedAnimationType.ANIMATION_ROLL_OK ||
                        animation == Constants.LedAnimationType.ANIMATION_ROLL_FAILED,
                        "Invalid animation number");
        if (invAnim != null) {
            DiceListeners.notifyLedError(die, invAnim);
            return;
        }

        // These durations are fixed frame counts, not scaled by animFps, so no frame-rate check is
        // made here. Roll OK holds green for 230 frames and roll failed holds red for 200, both
        // with 10-frame ramps.
        LedAnimationMessage ledOverwritable;
        if (animation == Constants.LedAnimationType.ANIMATION_ROLL_OK) {
            ledOverwritable = new LedAnimationMessage(
                    new LedAnimation(
                            707704,
                            priority,
                            1,
                            new LedSequence[] {
                                    new LedSequence(
                                            mask,
                                            new LedPhase[] {
                                                    // first phase - up
                                                    new LedPhase(5,
                                                            0,
                                                            255,
                                                            0,
                                                            10),
                                                    // center phase - stay at up in color
                                                    new LedPhase(0,
                                                            0,
                                                            255,
                                                            0,
                                                            230),
                                                    // second phase - down
                                                    new LedPhase(6,
                                                            0,
                                                            0,
                                                            0,
                                                            10),
                                            }
                                    )
                            }));
        } else if (animation == Constants.LedAnimationType.ANIMATION_ROLL_FAILED) {
            ledOverwritable = new LedAnimationMessage(
                    new LedAnimation(
                            70777417,
                            priority,
                            1,
                            new LedSequence[] {
                                    new LedSequence(
                                            mask,
                                            new LedPhase[] {
                                                // first phase - up
                                                new LedPhase(5,
                                                        255,
                                                        0,
                                                        0,
                                                        10),
                                                // center phase - stay at up in color
                                                new LedPhase(0,
                                                        255,
                                                        0,
                                                        0,
                                                        200),
                                                // second phase - down
                                                new LedPhase(6,
                                                        0,
                                                        0,
                                                        0,
                                                        10),
                                            }
                                    )
                            }));
        } else {
            ledOverwritable = new LedAnimationMessage(
                    new LedAnimation(
                            67347,
                            priority,
                            1,
                            new LedSequence[] {
                                    new LedSequence(
                                            mask,
                                            new LedPhase[] {
                                                // clear phase - turn the LEDs off
                                                new LedPhase(3,
                                                        0,
                                                        0,
                                                        0,
                                                        1),
                                            }
                                    )
                            }));
        }

        dispatchResponse(new CommandPacket(
                        266,
                        ledOverwritable),
                die);
    }

    synchronized private static void removePendingDie(Die die){
        pendingAuthDice.remove(die);
        stopAuthTimerIfIdle();
    }

    /**
     * The packet is handled on a new thread for each call, not on the caller's thread.
     */
    static void startListenerThread(Die die, Packet packet){
        new ListenerThread(die, packet).start();
    }

    /**
     * Register for callbacks to be invoked when dice connect, disconnect or error.
     *
     * @param listener A {@link DiceConnectionListener} implementation
     */
    public static void registerDiceConnectionListener(DiceConnectionListener listener) {
        DiceListeners.addConnectionListener(listener);
    }

    /**
     * Unregister your DiceConnectionListener.
     *
     * @param listener A {@link DiceConnectionListener} implementation
     */
    public static void unregisterDiceConnectionListener(DiceConnectionListener listener) {
        DiceListeners.removeConnectionListener(listener);
    }

    /**
     * Register a {@link DiceResponseListener} to be notified of responses received from dice.
     *
     * @param listener A {@link DiceResponseListener} implementation
     */
    public static void registerDiceResponseListener(DiceResponseListener listener){
        DiceListeners.addResponseListener(listener);
    }

    /**
     * Unregisters your {@link DiceResponseListener}.
     *
     * @param listener A {@link DiceResponseListener} implementation
     */
    public static void unregisterDiceResponseListener(DiceResponseListener listener){
        DiceListeners.removeResponseListener(listener);
    }

    /**
     * Returns the maximum major version of the API supported by this SDK.
     *
     * @return Object of class {@link SoftwareVersion} representing the major version of the API
     */
    public static SoftwareVersion getMaxSupportedMajorSoftwareVersion() {
        return maxSupportedVersion;
    }

    private static class AuthTimeoutTask implements TickListener {
        @Override
        public synchronized void tick() {
            // Called on every timer tick. checkAuthTimeouts also takes the class lock.
            checkAuthTimeouts();
        }
    }

    private static class ConnectionEventHandler implements ConnectionListener, ConnectionCallback {

        @Override
        public void onConnectionError(Die die, Exception error) {
            eventHandler.notifyError(die, error);
        }

        @Override
        public void onConnectionEstablished(Die die) {
            // Link establishment leads straight to finishAuthentication. The die stays pending
            // until markAuthenticated or abortAuthentication runs.
            eventHandler.onAuthenticated(die);
        }

        @Override
        public synchronized void onAuthenticated(Die die){
            finishAuthentication(die);
        }

        /**
         * The die is forgotten, which closes its handler, before listeners hear of the failure.
         * removePendingDie then only re-checks the timer, since forgetDie already removed the die.
         */
        public synchronized void notifyError(Die die, Exception ex) {
            clearAuthStartTime(die);
            forgetDie(die);
            DiceListeners.notifyConnectionFailed(die, ex);
            removePendingDie(die);
        }

        @Override
        public void onDisconnected(Die die) {
            // A disconnect is cleaned up like an error but is not reported to connection listeners
            // here.
            clearAuthStartTime(die);
            forgetDie(die);
            removePendingDie(die);
        }
    }

    static class ListenerThread extends Thread {

        private final String threadName = new StringBuilder(String.valueOf(logTag)).append(".")
                .append(ListenerThread.class.getSimpleName()).toString();
        Die die;
        Packet packet;
        ListenerThread(Die die, Packet packet){
            this.die = die;
            this.packet = packet;
        }

        @Override
        public void run() {
            packet.handle(die);
        }
    }
}
