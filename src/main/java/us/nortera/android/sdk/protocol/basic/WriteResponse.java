/*
 * Answers a WriteRequest: one status byte follows the three-byte header. Because no payload comes
 * back, handle creates an empty payload instance for the UUID and calls its handleWriteResponse
 * with the status.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DicePacketFactory;

public class WriteResponse extends DicePacket {

    private static String TAG = WriteResponse.class.getSimpleName();
    public static final DicePacketFactory<WriteResponse> CREATOR =
            new DicePacketFactory<WriteResponse>() {
                @Override
                public WriteResponse readPacket(Die die, byte[] d) {
                    WriteResponse result = new WriteResponse();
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
    int status = 0;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = super.fromBytes(die, data);
        // A signed byte is read, so 0x80 is stored as -128.
        status = buffer.get();
        return buffer;
    }

    @Override
    public void handle(Die die) {
        if (!invalid) {
            DiceController.getDataReaders(getUUID()).getInstance().handleWriteResponse(die, status);
        }
    }
}
