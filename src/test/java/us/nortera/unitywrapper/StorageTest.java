/*
 * Drives the die's persistent records through the bridge: descriptions, typed reads and writes,
 * reset, and refused operations. Both tests first connect and initialize storage communication,
 * which reports 4, before any record call.
 */
package us.nortera.unitywrapper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The die's persistent storage, through the bridge.
 */
public class StorageTest extends BridgeTestBase {

    private void initialized() throws Exception {
        connect();
        wrapper.initializePStorageCommunication(ADDRESS);
        await("onPStorageCommunicationInitialized", ADDRESS + "#4");
    }

    @Test
    public void recordsAreDescribedReadWrittenAndReset() throws Exception {
        initialized();
        assertEquals("0#1#31#Sensitivity#How hard a throw must be to count as a roll#%#10#100#50",
                wrapper.getPStorageRecordDescription(ADDRESS, 0));
        assertEquals("1#2#7#Calibration#Accelerometer offsets#mg#0#0#0,0,0", wrapper.getPStorageRecordDescription(ADDRESS, 1));
        // Index 4 has no record, matching the 4 reported at initialization, so the description is
        // empty.
        assertEquals("", wrapper.getPStorageRecordDescription(ADDRESS, 4));

        wrapper.readPStorageValue(ADDRESS, 0);
        await("onPStorageIntValueRead", ADDRESS + "#0#50");
        // The write succeeds with only the record index in its status, and the following read
        // shows 75.
        wrapper.writePStorageIntValue(ADDRESS, 0, 75);
        await("onPStorageValueWrite", ADDRESS + "#0");
        wrapper.readPStorageValue(ADDRESS, 0);
        await("onPStorageIntValueRead", ADDRESS + "#0#75");

        wrapper.writePStorageVecValue(ADDRESS, 1, 3, -4, 5);
        await("onPStorageValueWrite", ADDRESS + "#1");
        wrapper.readPStorageValue(ADDRESS, 1);
        await("onPStorageVec3ValueRead", ADDRESS + "#1#3#-4#5");

        wrapper.writePStorageStrValue(ADDRESS, 2, "Ada");
        await("onPStorageValueWrite", ADDRESS + "#2");
        wrapper.readPStorageValue(ADDRESS, 2);
        await("onPStorageStrValueRead", ADDRESS + "#2#Ada");

        // After reset, record 0 reads its first value 50 again and record 2 reads Player instead
        // of Ada.
        wrapper.resetPStorage(ADDRESS);
        await("onPStorageReset", ADDRESS + "#");
        wrapper.readPStorageValue(ADDRESS, 0);
        await("onPStorageIntValueRead", ADDRESS + "#0#50");
        wrapper.readPStorageValue(ADDRESS, 2);
        await("onPStorageStrValueRead", ADDRESS + "#2#Player");
    }

    @Test
    public void refusedOperationsCarryTheError() throws Exception {
        initialized();
        // 500 for record 0, a write to record 3 and a write to record 9 are all refused with the
        // same status 1 message.
        wrapper.writePStorageIntValue(ADDRESS, 0, 500);
        await("onPStorageOperationFailed", ADDRESS + "#error:PStorage record value write failed: Status: 1");
        wrapper.writePStorageIntValue(ADDRESS, 3, 7);
        await("onPStorageOperationFailed", ADDRESS + "#error:PStorage record value write failed: Status: 1");
        wrapper.writePStorageIntValue(ADDRESS, 9, 7);
        await("onPStorageOperationFailed", ADDRESS + "#error:PStorage record value write failed: Status: 1");
        // Reading record 9 fails the same way under the read message.
        wrapper.readPStorageValue(ADDRESS, 9);
        await("onPStorageOperationFailed", ADDRESS + "#error:PStorage record value read failed: Status: 1");

        // Record 0 still holds 50, so the refused 500 was not stored.
        wrapper.readPStorageValue(ADDRESS, 0);
        await("onPStorageIntValueRead", ADDRESS + "#0#50");
    }
}
