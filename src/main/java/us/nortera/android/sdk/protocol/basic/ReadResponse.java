/*
 * Answers a ReadRequest: the header is followed by a status byte and, when the status is 0, the
 * characteristic value. That value is parsed by the factory registered for the UUID; for any other
 * status an empty payload instance is used, so handle can always pass the status on. For example,
 * status 0 followed by AA BB yields a payload parsed from AA BB.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DicePacketFactory;

public class ReadResponse extends DicePacket {

    private static String TAG = ReadResponse.class.getSimpleName();
    public static final DicePacketFactory<ReadResponse> CREATOR =
            new DicePacketFactory<ReadResponse>() {
                @Override
                public ReadResponse readPacket(Die die, byte[] d) {
                    ReadResponse result = new ReadResponse();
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
    public int status = 0;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = super.fromBytes(die, data);
        // Read as a signed byte, so every nonzero status byte takes the error branch.
        status = buffer.get();
        if (status == 0) {
            byte[] b = new byte[buffer.remaining()];
            buffer.get(b);
            packetdata = DiceController.getDataReaders(getUUID()).readPacket(die, b);
        } else {
            packetdata = DiceController.getDataReaders(getUUID()).getInstance();
        }
        return buffer;
    }

    @Override
    public void handle(Die die) {
        if (!invalid) {
            packetdata.handleReadResponse(die, status);
        }
    }

}
