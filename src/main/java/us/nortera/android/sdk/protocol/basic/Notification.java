/*
 * An unsolicited packet from a die: after the three-byte header, every remaining byte is the
 * payload. The payload is parsed by the factory DiceController.getDataReaders returns for the
 * packet's UUID, and handle passes control to that payload. For example, with bytes 34 12 AA BB
 * after the opcode, the UUID is 0x1234 and the payload is AA BB.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DicePacketFactory;

public class Notification extends DicePacket {
    private static String TAG = Notification.class.getSimpleName();
    public static final DicePacketFactory<Notification> CREATOR =
            new DicePacketFactory<Notification>() {
                @Override
                public Notification readPacket(Die die, byte[] d) {
                    Notification result = new Notification();
                    // Any exception, including a too-short frame, marks the packet invalid instead
                    // of escaping, so the caller always receives a packet.
                    try {
                        result.fromBytes(die, d);
                    } catch (BufferUnderflowException | InvalidPacketException e) {
                        result.invalid = true;
                    } catch (Exception e) {
                        result.invalid = true;
                    }
                    return result;
                }
            };
    public DataPacket packetdata;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = super.fromBytes(die, data);
        byte[] b = new byte[buffer.remaining()];
        buffer.get(b);
        packetdata = DiceController.getDataReaders(getUUID()).readPacket(die, b);
        return buffer;
    }

    @Override
    public void handle(Die die) {
        // Invalid packets are ignored, which also avoids calling a payload that was never parsed.
        if (!invalid) {
            packetdata.handleNotification(die);
        }
    }
}
