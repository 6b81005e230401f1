/*
 * Requests and decodes the description of one persistent-storage record by its 16-bit handle,
 * walking handles in sequence to fill die.valueDescriptions. A request serializes only the handle.
 * The response, parsed by CREATOR, carries a status byte and, on success, the record's handle,
 * type, flags, name, description, unit, range and current value, which are stored on the die under
 * that handle. handleReadResponse then requests the next handle, so the walk repeats until the die
 * answers with a nonzero status, at which point persistent storage is reported initialized.
 */
package us.nortera.android.sdk.protocol.payload.storage.payload;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.PersistentStoragePacketFactory;
import us.nortera.android.sdk.protocol.basic.InvalidPacketException;
import us.nortera.android.sdk.protocol.basic.WriteRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.PSConstants;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;
import us.nortera.android.sdk.protocol.payload.storage.StorageRequestPacket;
import us.nortera.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.protocol.payload.storage.record.String32Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3Value;

public class GetDescriptionPSPacket extends StoragePacket {
	
    private static String TAG = GetDescriptionPSPacket.class.getSimpleName();

    public static final PersistentStoragePacketFactory<GetDescriptionPSPacket> CREATOR
    = new PersistentStoragePacketFactory<GetDescriptionPSPacket>() {
        @Override
        public GetDescriptionPSPacket readPacket(Die die, byte[] bytes) {
            GetDescriptionPSPacket packet = new GetDescriptionPSPacket();
            packet.fromBytes(die, bytes);
            return packet;
        }
    };

    /**
     * When built for sending, the handle to request. After a successful parse it holds the handle
     * the die reported, and the next request is built from it.
     */
    private int handle = 0;

	public GetDescriptionPSPacket() {
		super();
	}
	
	public GetDescriptionPSPacket(int handle) {
		super();
		this.handle = handle;
	}

    @Override
    public void handleReadResponse(Die die) {
        // ps_status is set by fromBytes, so this must run on a parsed response packet.
        if (ps_status == 0) {

            // Chains the next description request for handle + 1; the walk ends when
            // the die answers with a nonzero status.
            WriteRequest packet = new WriteRequest(UUIDs.PersistentStorage, new StorageRequestPacket(
                    PSConstants.PS_OPC_GETDESCREQ, new GetDescriptionPSPacket(handle + 1)));
            DiceController.sendPacket(packet, die);
        }
        else {
            // Gets here when there are no more value descriptions or error occurred
            DiceControllerNotifier.notifyDiceResponseListenersPersistentStorageInitialized(die);
        }
    }

    @Override
    public ByteBuffer fromBytes(Die die, byte[] bytes) {

        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        ps_status = buffer.get();

        if (ps_status == 0) {

            // Little-endian handle: bytes 05 00 give 5.
            handle = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8);

            // get the type
            int index = buffer.get();
            // The type index selects which value layout follows the fixed fields.
            Constants.PStorageType type = Constants.PStorageType.getType(index);

            int flags = buffer.get();

            // Fixed-width, NUL-padded text fields follow: name 24 bytes, description 64, unit 8.
            // Together with the status, handle, type and flags, this puts min and max at offset
            // 101 and the value at offset 109.
            byte[] tmp = new byte[24]; // TODO - CONSTANTS
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = buffer.get();
            }

            String name = nullTerminatedToString(tmp);

            tmp = new byte[64]; // TODO - CONSTANTS
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = buffer.get();
            }

            String desc = nullTerminatedToString(tmp);

            tmp = new byte[8]; // TODO - CONSTANTS
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = buffer.get();
            }

            String unit = nullTerminatedToString(tmp);

            // Range bounds are little-endian signed 32-bit ints.
            int min = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8) | ((buffer.get() & 0xff) << 16) | ((buffer.get() & 0xff) << 24);
            int max = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8) | ((buffer.get() & 0xff) << 16) | ((buffer.get() & 0xff) << 24);

            // Value size depends on type: 4 bytes for an int, 12 for a vector, 32 for a string.
            // Any other type throws InvalidPacketException before anything is stored for this
            // handle.
            switch(type) {
                case PSTORAGE_TYPE_INT: {

                    int value = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8) | ((buffer.get() & 0xff) << 16) | ((buffer.get() & 0xff) << 24);

                    PStorageRecordDescription<IntegerValue> ivd = new PStorageRecordDescription<IntegerValue>(handle, type, flags, name, desc, unit, min, max, new IntegerValue(value));
                    // put replaces any earlier description with the same handle, so reading
                    // descriptions again refreshes them.
                    die.valueDescriptions.put(handle, ivd);
                    break;
                }
                case PSTORAGE_TYPE_VEC3D: {

                    Vector3 vector = new Vector3();
                    // Each component is a little-endian 32-bit int, read in x, y, z order.
                    vector.x = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8) | ((buffer.get() & 0xff) << 16) | ((buffer.get() & 0xff) << 24);
                    vector.y = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8) | ((buffer.get() & 0xff) << 16) | ((buffer.get() & 0xff) << 24);
                    vector.z = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8) | ((buffer.get() & 0xff) << 16) | ((buffer.get() & 0xff) << 24);

                    PStorageRecordDescription<Vector3Value> vvd = new PStorageRecordDescription<Vector3Value>(handle, type, flags, name, desc, unit, min, max, new Vector3Value(vector));
                    die.valueDescriptions.put(handle, vvd);
                    break;
                }
                case PSTORAGE_TYPE_STR32: {

                    byte[] value = new byte[32]; // TODO - CONSTANTS
                    for (int i = 0; i < value.length; i++) {
                        value[i] = buffer.get();
                    }
                    PStorageRecordDescription<String32Value> svd = new PStorageRecordDescription<String32Value>(handle, type, flags, name, desc, unit, min, max, new String32Value(nullTerminatedToString(value)));
                    die.valueDescriptions.put(handle, svd);
                    break;
                }
                default:
                    throw new InvalidPacketException("PStorage record type is invalid.");
            }

        }
        return buffer;
    }

    @Override
	public ByteBuffer getData() {
        // The request payload is the handle as two little-endian bytes: handle 258 (0x0102) gives
        // 02 01.
        ByteBuffer result = ByteBuffer.allocate(2);


        result.put((byte) (handle & 0xff));
        result.put((byte) ((handle & 0xff00) >> 8));

		return result;
	}

}
