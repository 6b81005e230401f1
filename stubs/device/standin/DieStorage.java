package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import us.nortera.android.sdk.protocol.constants.Constants.PStorageType;
import us.nortera.android.sdk.protocol.constants.PSConstants;
import us.nortera.android.sdk.protocol.payload.storage.StorageRequestPacket;
import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription.Flags;

/**
 * The stand-in die's persistent storage: an int record with lower and upper limits, a vector
 * record, a string record and a read-only int record, each with a default. It answers the
 * storage requests that the phone writes; the answer is what the phone then reads back.
 */
class DieStorage {
    private static final int RW = Flags.PS_FLAGS_RD | Flags.PS_FLAGS_WR | Flags.PS_FLAGS_DEF;

    private static final class Record {
        final PStorageType type;
        final int flags;
        final String name;
        final String description;
        final String unit;
        final int min;
        final int max;
        final byte[] defaultValue;
        byte[] value;

        Record(PStorageType type, int flags, String name, String description, String unit, int min, int max, byte[] defaultValue) {
            this.type = type;
            this.flags = flags;
            this.name = name;
            this.description = description;
            this.unit = unit;
            this.min = min;
            this.max = max;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }
    }

    private final Record[] records = {
        new Record(PStorageType.PSTORAGE_TYPE_INT, RW | Flags.PS_FLAGS_LLIMIT | Flags.PS_FLAGS_ULIMIT,
                "Sensitivity", "How hard a throw must be to count as a roll", "%", 10, 100, ints(50)),
        new Record(PStorageType.PSTORAGE_TYPE_VEC3D, RW, "Calibration", "Accelerometer offsets", "mg", 0, 0, ints(0, 0, 0)),
        new Record(PStorageType.PSTORAGE_TYPE_STR32, RW, "Owner", "Name the game shows for the die", "", 0, 0, text("Player", 32)),
        new Record(PStorageType.PSTORAGE_TYPE_INT, Flags.PS_FLAGS_RD | Flags.PS_FLAGS_DEF, "Serial", "Factory serial number", "", 0, 0, ints(1001)),
    };

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = buffer(4 * values.length);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    private static byte[] text(String text, int size) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), size);
    }

    private static int size(PStorageType type) {
        return type == PStorageType.PSTORAGE_TYPE_INT ? 4 : type == PStorageType.PSTORAGE_TYPE_VEC3D ? 12 : 32;
    }

    private Record record(int handle) {
        return handle < records.length ? records[handle] : null;
    }

    private static byte[] status(int opcode, int status, int handle) {
        return buffer(4).put((byte) opcode).put((byte) status).putShort((short) handle).array();
    }

    /**
     * The answer to one storage request (its opcode, then its payload), or null for an opcode
     * that the storage does not know.
     */
    synchronized byte[] answer(ByteBuffer request) {
        int opcode = request.get() & 0xFF;
        if (opcode == PSConstants.PS_OPC_RESTOREDEFREQ) {
            for (Record record : records) {
                record.value = record.defaultValue;
            }
            return new byte[] { PSConstants.PS_OPC_RESTOREDEFRES, StorageRequestPacket.PS_STAT_OK };
        }
        int handle = request.getShort() & 0xFFFF;
        Record record = record(handle);
        switch (opcode) {
            case PSConstants.PS_OPC_GETDESCREQ:
                if (record == null) {
                    return new byte[] { PSConstants.PS_OPC_GETDESCRES, StorageRequestPacket.PS_STAT_ERR };
                }
                return buffer(4 + 2 + 24 + 64 + 8 + 8 + size(record.type))
                        .put((byte) PSConstants.PS_OPC_GETDESCRES).put((byte) StorageRequestPacket.PS_STAT_OK)
                        .putShort((short) handle).put((byte) record.type.index()).put((byte) record.flags)
                        .put(text(record.name, 24)).put(text(record.description, 64)).put(text(record.unit, 8))
                        .putInt(record.min).putInt(record.max).put(record.defaultValue).array();
            case PSConstants.PS_OPC_GETVALREQ:
                if (record == null || (record.flags & Flags.PS_FLAGS_RD) == 0) {
                    return status(PSConstants.PS_OPC_GETVALRES, StorageRequestPacket.PS_STAT_ERR, handle);
                }
                return buffer(4 + record.value.length).put(status(PSConstants.PS_OPC_GETVALRES, StorageRequestPacket.PS_STAT_OK, handle))
                        .put(record.value).array();
            case PSConstants.PS_OPC_SETVALREQ:
                if (record == null || (record.flags & Flags.PS_FLAGS_WR) == 0 || request.remaining() != size(record.type)) {
                    return status(PSConstants.PS_OPC_SETVALRES, StorageRequestPacket.PS_STAT_ERR, handle);
                }
                byte[] value = new byte[request.remaining()];
                request.get(value);
                if (record.type == PStorageType.PSTORAGE_TYPE_INT) {
                    int number = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    if (((record.flags & Flags.PS_FLAGS_LLIMIT) != 0 && number < record.min)
                            || ((record.flags & Flags.PS_FLAGS_ULIMIT) != 0 && number > record.max)) {
                        return status(PSConstants.PS_OPC_SETVALRES, StorageRequestPacket.PS_STAT_ERR, handle);
                    }
                }
                record.value = value;
                return status(PSConstants.PS_OPC_SETVALRES, StorageRequestPacket.PS_STAT_OK, handle);
            default:
                return null;
        }
    }
}
