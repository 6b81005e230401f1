/*
 * Answers a NotifyRequest: the three-byte header is followed by one status byte. handle passes the
 * status to a fresh payload instance from the factory registered for the UUID, calling
 * handleNotifyResponse on it, because this packet carries no payload data.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DicePacketFactory;

/**
 * Response packet for a NotifyRequest
 * 
 */
public class NotifyResponse extends DicePacket {
    private static String TAG = NotifyResponse.class.getSimpleName();
    public static final DicePacketFactory<NotifyResponse> CREATOR =
            new DicePacketFactory<NotifyResponse>() {
                @Override
                public NotifyResponse readPacket(Die die, byte[] d) {
                    NotifyResponse result = new NotifyResponse();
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
    /**
     * Read as a signed byte, so a status byte of 0xFF becomes -1.
     */
    int status = 0;

    public NotifyResponse() {
        super();
    }

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = super.fromBytes(die, data);
        // Bytes after the status byte are ignored.
        status = buffer.get();
        return buffer;
    }

    @Override
    public void handle(Die die) {
        if (!invalid) {
            DiceController.getDataReaders(getUUID()).getInstance().handleNotifyResponse(die, status);
        }
    }
}
