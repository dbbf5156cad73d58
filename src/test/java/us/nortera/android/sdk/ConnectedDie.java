package us.nortera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norvator.example.DiceHost;

import dice.standin.DieStandIn;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Before each test, a die connected and authenticated through an accepting stand-in, and a
 * response listener that records every call as {callback name, its arguments...}.
 */
abstract class ConnectedDie {
    /** A new address for each test: a forgotten die's reader may still report its loss late. */
    private static int dieCount;
    Die die;
    DieStandIn standIn;
    final List<Object[]> heard = new CopyOnWriteArrayList<Object[]>();
    private DiceResponseListener listener;

    @Before
    public void connectDie() throws Exception {
        DiceController.initiate(new int[8]);
        BluetoothManipulator.initiate(RuntimeEnvironment.getApplication());
        DiceHost.enableBluetooth();
        die = DiceHost.bondedDie("Dice+ test", String.format("00:11:22:33:44:%02X", ++dieCount));
        standIn = DiceHost.connect(die);
        listener = (DiceResponseListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DiceResponseListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    List<Object> call = new ArrayList<Object>();
                    call.add(method.getName());
                    for (Object arg : args) {
                        call.add(arg);
                    }
                    heard.add(call.toArray());
                    return null;
                });
        DiceController.registerDiceResponseListener(listener);
    }

    @After
    public void forgetDie() {
        DiceController.unregisterDiceResponseListener(listener);
        DiceController.forgetDie(die);
        standIn.dropLink();
    }

    static void await(BooleanSupplier condition) {
        assertTrue(DiceHost.await(condition, 5000));
    }

    /** Takes the next call of that callback (waiting 5 s at most) and returns its arguments. */
    Object[] next(String callback) {
        Object[][] found = new Object[1][];
        await(() -> {
            for (Object[] call : heard) {
                if (call[0].equals(callback) && heard.remove(call)) {
                    found[0] = call;
                    return true;
                }
            }
            return false;
        });
        assertSame(die, found[0][1]);
        return found[0];
    }

    /** The data of the next call of that callback, which must carry no exception. */
    @SuppressWarnings("unchecked")
    <T> T data(String callback) {
        Object[] call = next(callback);
        assertNull(call[call.length - 1]);
        return (T) call[2];
    }

    /** The exception of the next call of that callback, which must carry no data. */
    Exception error(String callback) {
        Object[] call = next(callback);
        assertTrue(call.length == 3 || call[2] == null);
        assertNotNull(call[call.length - 1]);
        return (Exception) call[call.length - 1];
    }

    /** Runs a call that DiceController must refuse: that callback hears why, and nothing is sent. */
    Exception refused(String callback, Runnable call) throws InterruptedException {
        int sent = standIn.received().size();
        call.run();
        Exception error = error(callback);
        Thread.sleep(100);
        assertEquals(sent, standIn.received().size());
        return error;
    }

    /** After 200 ms, no call of these callbacks is left unread. */
    void none(String... callbacks) throws InterruptedException {
        Thread.sleep(200);
        for (Object[] call : heard) {
            for (String callback : callbacks) {
                assertNotEquals(callback, call[0]);
            }
        }
    }

    /** The data of the n-th (from 0) COMMAND with that id that the die got. */
    byte[] command(int id, int n) {
        List<byte[]> commands = new ArrayList<byte[]>();
        await(() -> {
            commands.clear();
            for (byte[] frame : standIn.received()) {
                if (frame[0] == DieStandIn.COMMAND && (frame[1] & 0xff | (frame[2] & 0xff) << 8) == id) {
                    commands.add(Arrays.copyOfRange(frame, 3, frame.length));
                }
            }
            return commands.size() > n;
        });
        return commands.get(n);
    }
}
