package us.nortera.android.sdk.protocol.basic;

/**
 * Read request for a characteristic of a die.
 */
public class ReadRequest extends DicePacket {
    public ReadRequest(int uuid) {
        super();
        // A read request is only the 3-byte header with opcode 3.
        setOpcode(3);
        setUUID(uuid);
    }
}
