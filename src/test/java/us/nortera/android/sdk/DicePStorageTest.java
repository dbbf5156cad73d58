/*
 * Robolectric tests of the die's persistent storage records through DiceController, run on the
 * authenticated die that ConnectedDie sets up. Initialization fetches the record descriptions into
 * die.valueDescriptions; reads, writes and reset are then answered through onPStorageResult. Each
 * result carries an operation code (here 3 for init, 5 for read, 7 for write and 1 for reset) that
 * result() checks. Calls that break a record's description are refused with nothing sent.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.nortera.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.protocol.payload.storage.record.String32Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3Value;
import us.nortera.android.sdk.responsedata.PStorageResult;

/**
 * The stand-in's records: 0 int, 1 int read-only, 2 int in [-100, 100], 3 vector3 in [-1000, 1000],
 * 4 string32, 5 string32 write-only.
 */
@RunWith(RobolectricTestRunner.class)
public class DicePStorageTest extends ConnectedDie {

    /**
     * Takes the next onPStorageResult that carries no exception, and fails unless its operation
     * code matches.
     */
    private PStorageResult result(int operation) {
        PStorageResult result = data("onPStorageResult");
        assertEquals(operation, result.getOperation());
        return result;
    }

    /**
     * Every test calls this first, so the descriptions are loaded before any read, write or reset.
     */
    private void initialize() {
        DiceController.initializePStorageCommunication(die);
        result(3);
    }

    private Object read(int handle) {
        DiceController.readPStorageValue(die, handle);
        PStorageResult result = result(5);
        assertEquals(handle, result.getHandle());
        return result.getValue();
    }

    @Test
    public void initStoresTheRecordDescriptions() {
        // Descriptions stay empty until initialization, then hold all six records.
        assertTrue(die.valueDescriptions.isEmpty());
        initialize();
        assertEquals(6, die.valueDescriptions.size());
        PStorageRecordDescription readOnly = die.valueDescriptions.get(1);
        assertTrue(readOnly.isReadable());
        assertFalse(readOnly.isWritable() || readOnly.hasMinValue() || readOnly.hasMaxValue());
        PStorageRecordDescription limited = die.valueDescriptions.get(3);
        assertTrue(limited.hasMinValue() && limited.hasMaxValue() && limited.isWritable());
        assertEquals(-1000, limited.getMinValue());
        assertEquals(1000, limited.getMaxValue());
        assertFalse(die.valueDescriptions.get(5).isReadable());
    }

    @Test
    public void readGivesTheRecordsValueByItsType() {
        initialize();
        assertEquals(1234, ((IntegerValue) read(1)).getValue());
        Vector3 vector = ((Vector3Value) read(3)).getValue();
        assertEquals(1, vector.getX());
        assertEquals(2, vector.getY());
        assertEquals(3, vector.getZ());
        assertEquals("die", ((String32Value) read(4)).getValue());
    }

    @Test
    public void readOfAnUnknownOrUnreadableRecordIsRefused() throws Exception {
        initialize();
        // Handle 6 is past the six records and record 5 is write-only; refused() checks that the
        // error arrives and that no frame is sent.
        refused("onPStorageResult", () -> DiceController.readPStorageValue(die, 6));
        refused("onPStorageResult", () -> DiceController.readPStorageValue(die, 5));
    }

    @Test
    public void writtenValuesAreStoredAndReadBack() {
        initialize();
        DiceController.writePStorageValue(die, 2, -100);
        assertEquals(2, result(7).getHandle());
        DiceController.writePStorageValue(die, 3, 1000, -1000, 5);
        assertEquals(3, result(7).getHandle());
        // A non-ASCII string must read back unchanged.
        DiceController.writePStorageValue(die, 4, "Würfel 7");
        assertEquals(4, result(7).getHandle());

        assertEquals(-100, ((IntegerValue) read(2)).getValue());
        Vector3 vector = ((Vector3Value) read(3)).getValue();
        assertEquals(1000, vector.getX());
        assertEquals(-1000, vector.getY());
        assertEquals(5, vector.getZ());
        assertEquals("Würfel 7", ((String32Value) read(4)).getValue());
    }

    @Test
    public void writesOutsideTheRecordsRulesAreRefused() throws Exception {
        initialize();
        // Record 1 is read-only and record 2 allows only -100 to 100; each axis of vector record 3
        // is checked against ±1000, and a null string is refused too.
        refused("onPStorageResult", () -> DiceController.writePStorageValue(die, 1, 5));
        refused("onPStorageResult", () -> DiceController.writePStorageValue(die, 2, 101));
        refused("onPStorageResult", () -> DiceController.writePStorageValue(die, 2, -101));
        // One axis out of range per row, so each bound of each axis is hit once.
        int[][] outside = {{1001, 0, 0}, {0, 1001, 0}, {0, 0, 1001}, {-1001, 0, 0}, {0, -1001, 0}, {0, 0, -1001}};
        for (int[] v : outside) {
            refused("onPStorageResult", () -> DiceController.writePStorageValue(die, 3, v[0], v[1], v[2]));
        }
        refused("onPStorageResult", () -> DiceController.writePStorageValue(die, 4, (String) null));
    }

    @Test
    public void resetReturnsTheRecordsToTheirDefaults() {
        initialize();
        DiceController.writePStorageValue(die, 0, 99);
        result(7);
        DiceController.resetPStorage(die);
        // Reset reports handle -1, and record 0 reads back as 7 rather than the 99 written before.
        assertEquals(-1, result(1).getHandle());
        assertEquals(7, ((IntegerValue) read(0)).getValue());
    }

    @Test
    public void anAckErrorCodeIsAPStorageError() throws Exception {
        initialize();
        // The DieStandIn answers message id 518 with error code 2, so the read that follows fails
        // with a message ending in that code.
        standIn.setAckError(518, 2);
        DiceController.readPStorageValue(die, 0);
        assertTrue(error("onPStorageResult").getMessage().endsWith(" 2"));
    }
}
