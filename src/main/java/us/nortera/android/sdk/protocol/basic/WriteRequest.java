/*
 * Builds a write packet: opcode 1, the UUID low byte then high byte, followed by the whole
 * serialized payload.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class WriteRequest extends DicePacket {

    DataPacket data;

    public WriteRequest(int uuid, DataPacket data) {
        super();
        setOpcode(1);
        setUUID(uuid);
        this.data = data;
    }

    @Override
    public ByteBuffer getData() {
        ByteBuffer parent = super.getData();
        ((Buffer) parent).rewind();
        ByteBuffer byteData = data.getData();
        // The payload's backing array is copied in full, so the payload's getData must return an
        // array holding exactly the bytes to send.
        ByteBuffer result = ByteBuffer.allocate(parent.capacity() + byteData.capacity());
        result.put(parent.array());
        result.put(byteData.array());
        return result;
    }

}
