/*
 * Decodes a twelve-byte touch readout made of a timestamp and two 32-bit masks, one for the
 * current state and one for what changed. CREATOR parses the bytes into a packet, and the stored
 * results are then passed to the capacitive-status listeners on a notification or a read response.
 * fromBytes must therefore run before those handlers.
 */
package us.nortera.android.sdk.protocol.payload.notifiable;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.TouchData;

public class TouchPacket extends DataPacket {

    private static final String TAG = TouchPacket.class.getSimpleName();

    /**
     * Null until fromBytes has parsed a payload.
     */
    private TouchData results;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        TouchData readout = new TouchData();
        // All three fields are little-endian 32-bit values; fewer than twelve bytes makes
        // ByteBuffer.get throw BufferUnderflowException.
        readout.timestamp = (buffer.get() & 0xff) | (buffer.get() & 0xff) << 8 |
                (buffer.get() & 0xff) << 16 | (buffer.get() & 0xffL) << 24;
        // Masks are built in an int, so a set bit in the top byte makes the value negative: bytes
        // 01 00 00 80 give 0x80000001. Test individual bits rather than comparing magnitudes.
        readout.current_state_mask = (buffer.get() & 0xff) | (buffer.get() & 0xff) << 8 |
                (buffer.get() & 0xff) << 16 | (buffer.get() & 0xff) << 24;
        readout.change_mask = (buffer.get() & 0xff) | (buffer.get() & 0xff) << 8 |
                (buffer.get() & 0xff) << 16 | (buffer.get() & 0xff) << 24;
        results = readout;

        return buffer;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyDiceResponseListenersCapacitiveStatus(die, results, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        // A nonzero status forwards whatever results were last parsed, along with an exception
        // holding the status.
        if (status == 0) {
            DiceControllerNotifier.notifyDiceResponseListenersCapacitiveStatus(die, results, null);
        } else {
            DiceControllerNotifier.notifyDiceResponseListenersCapacitiveStatus(die, results, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        // Reports the status of the notify request, tagged with the touch data source.
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, status, Constants.DataSource.DATA_SOURCE_TOUCH);
    }

    public static final DataPacketFactory<TouchPacket> CREATOR = new DataPacketFactory<TouchPacket>() {
        @Override
        public TouchPacket readPacket(Die die, byte[] bytes) {
            TouchPacket packet = new TouchPacket();
            packet.fromBytes(die, bytes);
            return packet;
        }

        @Override
        public TouchPacket getInstance() {
            return new TouchPacket();
        }
    };
}
