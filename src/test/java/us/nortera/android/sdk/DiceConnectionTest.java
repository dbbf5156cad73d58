/*
 * Robolectric tests of connecting and authenticating a die. DiceController.connect opens the link,
 * DiceHost attaches a DieStandIn that accepts or refuses the handshake, and DiceConnectionListener
 * events are queued as strings that expect() matches by prefix. Each test makes dice at fresh
 * addresses, then forgets them and drops their links. Further cases cover handshake timeout, a
 * link that can't open, activity stop, link loss, frame parsing and key length.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.norvator.DicePlusActivityProxy;
import com.norvator.example.DiceHost;

import dice.link.BytePacket;
import dice.standin.DieStandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.nortera.android.sdk.responsedata.HardwareVersion;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

@RunWith(RobolectricTestRunner.class)
public class DiceConnectionTest {
    /**
     * Eight-cell developer key given to initiate; assertKeyedResponse recomputes the expected
     * handshake answer from it.
     */
    private static final int[] KEY = {11, 22, 33, 44, 55, 66, 77, 88};
    /** Each test has its own dice, so a late report from an earlier test's threads finds no die of its own. */
    private static int next = 0;

    /**
     * Events arrive asynchronously and expect() polls with a timeout, hence a blocking queue.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private final List<Die> dice = new ArrayList<Die>();
    private final List<DieStandIn> standIns = new ArrayList<DieStandIn>();
    private final DiceConnectionListener listener = new DiceConnectionListener() {
        public void onConnectionEstablished(Die die) {
            // Records the authentication flag and the UID at the time of the report, so expect()
            // can check that authentication had finished before the listener was told.
            events.add("connected " + die + " " + DiceController.isDieAuthenticated(die) + " " + die.getUID());
        }

        public void onConnectionFailed(Die die, Exception e) {
            // Formats a failure as class and message, e.g. "AuthenticationException: Connection
            // canceled."; a null exception prints as null.
            events.add("failed " + die + " " + (e == null ? null : e.getClass().getSimpleName() + ": " + e.getMessage()));
        }

        public void onConnectionLost(Die die) {
            events.add("lost " + die);
        }
    };

    @Before
    public void setUp() throws Exception {
        DiceHost.enableBluetooth();
        BluetoothManipulator.initiate(RuntimeEnvironment.getApplication());
        DiceController.initiate(KEY);
        DiceController.registerDiceConnectionListener(listener);
    }

    @After
    public void tearDown() {
        DiceController.unregisterDiceConnectionListener(listener);
        for (Die die : dice) {
            DiceController.forgetDie(die);
        }
        for (DieStandIn standIn : standIns) {
            standIn.dropLink();
        }
    }

    private Die newDie() {
        // Two hex digits from the incremented counter, so the fifth die gets 00:11:22:33:44:05.
        Die die = DiceHost.bondedDie("DICE+", String.format("00:11:22:33:44:%02X", ++next));
        dice.add(die);
        return die;
    }

    private DieStandIn attach(Die die, boolean accepting) {
        DieStandIn standIn = DiceHost.attach(die, accepting);
        standIns.add(standIn);
        return standIn;
    }

    /** Waits for the listener to hear an event starting so, skipping others. */
    private void expect(String event) throws InterruptedException {
        // One 10 s deadline covers every skipped event; poll returns null when it passes, and the
        // assertion names the missing event.
        long end = System.currentTimeMillis() + 10000;
        String heard;
        do {
            heard = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            assertNotNull("never heard: " + event, heard);
        } while (!heard.startsWith(event));
    }

    /** Waits until the phone has sent something on the link, i.e. the handshake has started. */
    private void awaitRequestSent(Die die) {
        assertTrue(DiceHost.await(() -> {
            try {
                // Bytes waiting in the socket's output sink mean the phone has written its
                // request; the socket is null until the link opens.
                return die.getSocket() != null && shadowOf(die.getSocket()).getOutputStreamSink().available() > 0;
            } catch (IOException e) {
                return false;
            }
        }, 5000));
    }

    /** The handshake response the die got is the developer key applied to its challenge. */
    private void assertKeyedResponse(DieStandIn standIn) throws InterruptedException {
        byte[] sent = standIn.awaitReceived(DieStandIn.COMMAND, DieStandIn.HANDSHAKE_RESPONSE, 5000);
        // The expected response is the eight computed cells, each narrowed to a byte, so a cell of
        // 300 would become 44.
        int[] cells = ChallengeResponse.computeResponse(KEY, standIn.getChallenge());
        byte[] expected = new byte[8];
        for (int i = 0; i < 8; i++) {
            expected[i] = (byte) cells[i];
        }
        assertArrayEquals(expected, sent);
    }

    @Test
    public void refusedHandshakeFailsWithAuthenticationException() throws Exception {
        Die die = newDie();
        DiceController.connect(die);
        // The die is attached after connect; a refusing DieStandIn makes the connection fail with
        // an AuthenticationException, after it has received the keyed response.
        DieStandIn standIn = attach(die, false);

        expect("failed " + die + " AuthenticationException: Die refused the handshake response.");
        assertKeyedResponse(standIn);
        assertFalse(DiceController.isDieAuthenticated(die));
    }

    @Test
    public void acceptedHandshakeStoresDieInfoThenReportsConnected() throws Exception {
        Die die = newDie();
        DiceController.connect(die);
        DieStandIn standIn = attach(die, true);

        // The connected event must already show authentication and the UID, then the die info the
        // handshake stored is checked; a second connect to the same die reports a failure instead
        // of reconnecting.
        expect("connected " + die + " true 00001001-00002002-00003003");
        assertKeyedResponse(standIn);
        assertEquals(Integer.valueOf(6), die.getFaceCount());
        assertEquals(Integer.valueOf(6), die.getLedCount());
        assertEquals(new SoftwareVersion(1, 0, 17), die.getSoftwareVersion());
        assertEquals(new HardwareVersion(1, 2), die.getHardwareVersion());
        assertEquals(Integer.valueOf(25), die.getAnimFps());
        assertEquals(Long.valueOf(1), die.getModelNumber());

        DiceController.connect(die);
        expect("failed " + die + " InvalidArgumentException: Die is already connected.");
    }

    @Test
    public void unansweredHandshakeTimesOut() throws Exception {
        Die die = newDie();
        DiceController.connect(die);
        awaitRequestSent(die);
        // Setting the auth start time to 0 once the request is out makes the pending handshake
        // look expired without waiting out the real timeout.
        DiceController.setAuthStartTime(die, 0);

        expect("failed " + die + " AuthenticationException: Authentication procedure timed out.");
        assertFalse(DiceController.isDieAuthenticated(die));
    }

    @Test
    public void linkThatCannotOpenFails() throws Exception {
        Die die = newDie();
        // A disabled adapter keeps the link from opening; only the failure prefix is matched,
        // since the exception isn't fixed here.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DiceController.connect(die);

        expect("failed " + die);
        assertFalse(DiceController.isDieAuthenticated(die));
    }

    @Test
    public void activityStopDisconnectsConnectedDiceAndCancelsPendingOnes() throws Exception {
        Die connected = newDie();
        DieStandIn standIn = DiceHost.connect(connected);
        standIns.add(standIn);
        Die pending = newDie();
        DiceController.connect(pending);
        awaitRequestSent(pending);

        // Stopping the activity cancels the pending handshake and drops the connected die; the
        // frame counts below check everything the connected die received.
        DicePlusActivityProxy.onStop();

        expect("failed " + pending + " AuthenticationException: Connection canceled.");
        expect("lost " + connected);
        assertFalse(DiceController.isDieAuthenticated(connected));
        // Handshake requests are matched on the type byte and a 16-bit little-endian id in bytes 1
        // and 2; two are expected, with exactly one COMMAND frame.
        long handshakes = standIn.received().stream().filter(f -> f[0] == DieStandIn.REQUEST
                && (f[1] & 0xff | f[2] << 8) == DieStandIn.HANDSHAKE).count();
        assertEquals(2, handshakes);
        assertEquals(1, standIn.received().stream().filter(f -> f[0] == DieStandIn.COMMAND).count());
    }

    @Test
    public void droppedLinkIsReportedLost() throws Exception {
        Die die = newDie();
        DieStandIn standIn = DiceHost.connect(die);
        standIns.add(standIn);

        standIn.dropLink();

        expect("lost " + die);
        assertFalse(DiceController.isDieAuthenticated(die));
    }

    @Test
    public void linkClosedByTheDieIsReportedLost() throws Exception {
        Die die = newDie();
        standIns.add(DiceHost.connect(die));

        // Closing the feeder ends the stream from die to phone, as when the die closes its side.
        shadowOf(die.getSocket()).getInputStreamFeeder().close();

        expect("lost " + die);
    }

    @Test
    public void oneByteFrameIsSkippedAndTheLinkReadsOn() throws Exception {
        Die die = newDie();
        standIns.add(DiceHost.connect(die));

        // A frame with one byte between two 0xC0 bytes must be skipped, and the loss after
        // disconnectDie must still be reported normally.
        shadowOf(die.getSocket()).getInputStreamFeeder().write(new byte[] {(byte) 0xC0, 7, (byte) 0xC0});
        DiceController.disconnectDie(die);

        expect("lost " + die);
    }

    @Test
    public void messageIdTakesItsLowByteUnsigned() {
        // The id is bytes 1 and 2 little-endian with the low byte unsigned: 0x81 | 1 << 8 =
        // 0x0181, where a sign-extended 0x81 would give -127.
        assertEquals(0x0181, BytePacket.PARSER.parse(null, new byte[] {6, (byte) 0x81, 1, 0}).getValue());
    }

    @Test
    public void initiateTakesOnlyAnEightCellKey() {
        // A key of seven cells is rejected by initiate.
        assertThrows(IllegalArgumentException.class, () -> DiceController.initiate(new int[7]));
    }

    @Test
    public void maxSupportedVersionIsOne() {
        assertEquals(new SoftwareVersion(1, 0, 0), DiceController.getMaxSupportedMajorSoftwareVersion());
    }
}
