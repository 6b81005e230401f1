/*
 * Holds an incoming frame whose opcode has no registered factory, storing its bytes unparsed.
 * getData returns those bytes as they are, so sending such a packet writes exactly the bytes
 * received, header included. Its inherited opcode and UUID stay at zero because fromBytes is never
 * called.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DicePacketFactory;

public class FailSafePacket extends DicePacket {
    public static final DicePacketFactory<FailSafePacket> CREATOR =
            new DicePacketFactory<FailSafePacket>() {
                @Override
                public FailSafePacket readPacket(Die die, byte[] d) {
                    // Uses the one-argument constructor, so rawBytes stays null until
                    // SLIPInputStream sets it.
                    return new FailSafePacket(d);
                }
            };

    protected byte[] data;

    public FailSafePacket(byte[] data) {
        this.data = data;
    }

    public FailSafePacket(byte[] data, byte[] bytesFromWhichCreated) {
        super(bytesFromWhichCreated);
        this.data = data;
    }

    @Override
    public ByteBuffer getData() {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return buffer;
    }

    @Override
    public String toString() {
        StringBuilder logstring = new StringBuilder();
        logstring.append("Dice packet: ");
        ByteBuffer data = getData();
        // Absolute get over the whole capacity prints every stored byte, whatever the buffer's
        // position.
        for (int i = 0; i < data.capacity(); i++) {
            logstring.append(String.format("%#x ", data.get(i)));
        }
        return logstring.toString();
    }
}
