/*
 * Requests and decodes the current value of one persistent-storage record by handle. A request
 * serializes the 16-bit handle. The response is parsed by CREATOR, and handleReadResponse then
 * passes the value to the listener for its type, or reports a read failure with the status and
 * handle. Decoding relies on the die's value descriptions to supply each handle's type, so
 * descriptions must be loaded before values are read.
 */
package us.nortera.android.sdk.protocol.payload.storage.payload;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.PStorageReadException;
import us.nortera.android.sdk.protocol.PersistentStoragePacketFactory;
import us.nortera.android.sdk.protocol.basic.InvalidPacketException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;
import us.nortera.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.nortera.android.sdk.protocol.payload.storage.record.String32Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3Value;

public class GetValuePSPacket extends StoragePacket {

	public static final PersistentStoragePacketFactory<GetValuePSPacket> CREATOR
    = new PersistentStoragePacketFactory<GetValuePSPacket>() {
        @Override
        public GetValuePSPacket readPacket(Die die, byte[] bytes) {
            GetValuePSPacket packet = new GetValuePSPacket();
            packet.fromBytes(die, bytes);
            return packet;
        }
	};

    /**
     * Set from the stored description during fromBytes; stays null when the status is nonzero.
     */
    private Constants.PStorageType type = null;
    private Value ps_value = null;
    /**
     * The handle to request or, after parsing, the handle echoed in the response.
     */
    private int handle = 0;
	
	public GetValuePSPacket() {
		super();
	}
	
	public GetValuePSPacket(int handle) {
		super();
		this.handle = handle;
	}

    @Override
    public void handleReadResponse(Die die) {
        if (ps_status == 0) {

            // type and ps_value are set only on success, and this is the only branch that reads
            // them.
            switch(type) {
                case PSTORAGE_TYPE_INT:
                    IntegerValue iv = (IntegerValue)ps_value;
                    DiceControllerNotifier.notifyDiceResponseListenersGotIntValue(die, handle, iv.getValue());
                    break;
                case PSTORAGE_TYPE_VEC3D:
                    Vector3Value vv = (Vector3Value)ps_value;
                    DiceControllerNotifier.notifyDiceResponseListenersGotVector3Value(die, handle, vv.getVector());
                    break;
                case PSTORAGE_TYPE_STR32:
                    String32Value sv = (String32Value)ps_value;
                    DiceControllerNotifier.notifyDiceResponseListenersGotStringValue(die, handle, sv.getString());
                    break;
                default:
                    break;
            }
        }
        else {

            // The failure carries the status and the handle, both of which fromBytes reads even
            // when the status is nonzero.
            DiceControllerNotifier.notifyDiceResponseListenersPSFailedOperation(die,
                    new PStorageReadException("PStorage record value read failed", ps_status, handle));
        }
    }

    @Override
    public ByteBuffer fromBytes(Die die, byte[] bytes) {

        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        ps_status = buffer.get();

        // The handle is read before the status check so a failure can still be reported against
        // it; bytes 0A 00 give 10.
        handle = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8);

        if (ps_status == 0) {

            // The handle must already have an entry in die.valueDescriptions. Its type decides how
            // many bytes follow, because this response has no type byte of its own.
            type = die.valueDescriptions.get(handle).getType();

            // Layouts match those in a description response: 4 bytes for an int, 12 for a vector,
            // 32 for a string.
            switch(type) {
                case PSTORAGE_TYPE_INT: {
                    int value = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8) | ((buffer.get() & 0xff) << 16) | ((buffer.get() & 0xff) << 24);
                    ps_value = new IntegerValue(value);
                    break;
                }
                case PSTORAGE_TYPE_VEC3D: {

                    Vector3 vector = new Vector3();
                    vector.x = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8) | ((buffer.get() & 0xff) << 16) | ((buffer.get() & 0xff) << 24);
                    vector.y = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8) | ((buffer.get() & 0xff) << 16) | ((buffer.get() & 0xff) << 24);
                    vector.z = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8) | ((buffer.get() & 0xff) << 16) | ((buffer.get() & 0xff) << 24);

                    ps_value = new Vector3Value(vector);
                    break;
                }
                case PSTORAGE_TYPE_STR32: {

                    // A fixed 32-byte field, cut at the first NUL.
                    byte[] value = new byte[32]; // TODO - CONSTANTS
                    for (int i = 0; i < value.length; i++) {
                        value[i] = buffer.get();
                    }
                    ps_value = new String32Value(nullTerminatedToString(value));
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

        // The handle as two little-endian bytes, the same layout a description request uses.
        ByteBuffer result = ByteBuffer.allocate(2);

        result.put((byte) (handle & 0xff));
        result.put((byte) ((handle & 0xff00) >> 8));

        return result;
	}
}
