/*
 * Wraps persistent-storage payloads in both directions. An outgoing request is built from an
 * opcode and a StoragePacket, then serialized as the parent header, one opcode byte and the
 * payload bytes. After a successful write, handleWriteResponse issues a read on the
 * persistent-storage characteristic. The bytes read back come through CREATOR and fromBytes, which
 * picks a payload parser from the response opcode, and handleReadResponse then hands control to
 * that parsed payload. Failures at either step go to the invalid-PS-communication listeners.
 */
package us.nortera.android.sdk.protocol.payload.storage;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.PersistentStoragePacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.basic.ReadRequest;
import us.nortera.android.sdk.protocol.constants.PSConstants;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.storage.payload.FailSafePSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.GetDescriptionPSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.GetValuePSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.RestoreDefaultsPSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.SetValuePSPacket;

public class StorageRequestPacket extends DataPacket {

    private static final String TAG = StorageRequestPacket.class.getSimpleName();

    /**
     * Opcode read from the first byte of a response. It is separate from opcode, which is the
     * value a request sends.
     */
    int ps_opcode;

    private int opcode;

    /**
     * The outgoing payload for a request, or the parsed payload after fromBytes.
     */
    StoragePacket packet;

    public static final int PS_STAT_OK = 0;
    public static final int PS_STAT_ERR = 1;
	
	public StorageRequestPacket() {
		
	}

    public StorageRequestPacket(int opcode, StoragePacket packet) {
		this.opcode = opcode;
		this.packet = packet;
	}
	

    @Override
    public ByteBuffer getData() {

        ByteBuffer parent = super.getData();
        ((Buffer) parent).rewind();
        ByteBuffer byteData = packet.getData();
        // Sized from capacities rather than positions, so every byte of the parent's backing array
        // and of the payload is copied: a 2-byte parent and a 2-byte payload give 5 bytes. The
        // returned buffer is left positioned at its end.
        ByteBuffer result = ByteBuffer.allocate(parent.capacity() + 1 + byteData.capacity());

        result.put(parent.array());
        result.put((byte)opcode);   // opcode (1 byte)
        result.put(byteData.array()); // data is remainder

        return result;
    }
    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof StorageRequestPacket)) {
            return false;
        }

        StorageRequestPacket lp = (StorageRequestPacket)other;

        // Equality looks only at the request opcode, so two requests with the same opcode but
        // different payloads compare equal.
        return this.opcode == lp.opcode;
    }
	
	@Override
	public void handleWriteResponse(Die die, int status) {

        // A successful write is followed by a read request for the storage response.
        if (status == 0) {
            ReadRequest packet = new ReadRequest(UUIDs.PersistentStorage);
            DiceController.sendPacket(packet, die);
        }
        else {
            DiceControllerNotifier.notifyDiceResponseListenersInvaildPSCommunication(die, status);
        }
	}

    @Override
    public ByteBuffer fromBytes(Die die, byte[] bytes) {

        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        // The first response byte selects the payload parser. Any opcode not listed falls back to
        // FailSafePSPacket, whose read handler only logs.
        ps_opcode = buffer.get();

        PersistentStoragePacketFactory<?> reader = null;

        switch(ps_opcode) {
            case PSConstants.PS_OPC_RESTOREDEFRES:

                reader = RestoreDefaultsPSPacket.CREATOR;
                break;
            case PSConstants.PS_OPC_GETDESCRES:
                reader = GetDescriptionPSPacket.CREATOR;
                break;

            case PSConstants.PS_OPC_GETVALRES:
                reader = GetValuePSPacket.CREATOR;
                break;
            case PSConstants.PS_OPC_SETVALRES:
                reader = SetValuePSPacket.CREATOR;
                break;
            default:
                reader = FailSafePSPacket.CREATOR;
        }

        // All bytes after the opcode go to the chosen parser, so the returned buffer is fully
        // consumed.
        byte[] b = new byte[buffer.remaining()];
        buffer.get(b);

        packet = reader.readPacket(die, b);

        return buffer;
    }

    @Override
    public void handleReadResponse(Die die, int status) {

        if (status == 0) {
            // On success, control passes to the parsed payload, which may send follow-up requests
            // or notify listeners.
            packet.handleReadResponse(die);
        }
        else {
            DiceControllerNotifier.notifyDiceResponseListenersInvaildPSCommunication(die, status);
        }
    }

    public static final DataPacketFactory<StorageRequestPacket> CREATOR
            = new DataPacketFactory<StorageRequestPacket>() {
        @Override
        public StorageRequestPacket readPacket(Die die, byte[] bytes) {
            StorageRequestPacket packet = new StorageRequestPacket();
            packet.fromBytes(die, bytes);
            return packet;
        }

        @Override
        public StorageRequestPacket getInstance() {
            return new StorageRequestPacket();
        }
    };
}
