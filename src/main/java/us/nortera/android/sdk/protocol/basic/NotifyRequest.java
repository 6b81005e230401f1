/*
 * Builds the four-byte subscription request: opcode 5, the UUID low byte then high byte, and 1 to
 * subscribe or 0 to unsubscribe.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Request to subscribe to or unsubscribe from notifications for a characteristic
 * 
 */
public class NotifyRequest extends DicePacket {
    boolean subscribe;

    public NotifyRequest(int uuid, boolean subscribe) {
        super();
        setOpcode(5);
        setUUID(uuid);
        this.subscribe = subscribe;
    }

    @Override
    public ByteBuffer getData() {
        ByteBuffer parent = super.getData();
        ((Buffer) parent).rewind();
        ByteBuffer result = ByteBuffer.allocate(parent.capacity() + 1);
        result.put(parent.array());
        result.put((byte) (subscribe ? 1 : 0));
        return result;
    }
}
