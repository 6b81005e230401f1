/*
 * Common header for packets exchanged with a die: byte 0 is the opcode and bytes 1 and 2 are the
 * UUID, low byte first. Subclasses extend getData to append their body and call fromBytes first,
 * reading their fields from the buffer it leaves positioned at byte 3. The factories set invalid
 * when parsing throws, and the handle overrides then skip the packet.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.SDKLog;

public abstract class DicePacket {
    protected boolean invalid = false;
    private static String TAG = DicePacket.class.getSimpleName();
    private int opcode;
    /**
     * Only the low 16 bits are serialized; uuid 0x12345 is sent as 45 23.
     */
    private int uuid;
    private byte[] rawBytes;

    DicePacket() {

    }

    DicePacket(byte[] bytesFromWhichCreated) {
        rawBytes = bytesFromWhichCreated;
    }

    public void setOpcode(int opcode) {
        this.opcode = opcode;
    }

    public int getOpcode() {
        return opcode;
    }

    public void setUUID(int uuid) {
        this.uuid = uuid;
    }

    public int getUUID() {
        return uuid;
    }

    public byte[] getRawData() {
        return rawBytes;
    }

    public void setRawData(byte[] bytesFromWhichCreated) {
        rawBytes = bytesFromWhichCreated;
    }

    public ByteBuffer getData() {
        // The buffer is left at position 3 with no free space, so subclasses combine it using
        // array() rather than by reading it.
        ByteBuffer result = ByteBuffer.allocate(3);
        result.put((byte) opcode);
        result.put((byte) ((uuid) & 0xff));
        result.put((byte) ((uuid & 0xff00) >> 8));
        return result;
    }

    ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        setOpcode(buffer.get());
        // Each byte is masked so it is not sign-extended: bytes 34 12 give uuid 0x1234.
        setUUID((buffer.get() & 0xff) | (buffer.get() & 0xff) << 8);
        // The returned buffer sits just past the header, ready for the subclass body.
        return buffer;
    }

    /**
     * Handles the packet logic.
     * 
     * @param die
     */
    public void handle(Die die) {
        SDKLog.d(TAG, "handle - invalid packet");
    }

}
