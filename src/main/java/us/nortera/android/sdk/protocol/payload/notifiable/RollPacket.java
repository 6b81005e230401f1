/*
 * Decodes an eight-byte roll payload into a RollData and forwards it to DiceControllerNotifier.
 * The layout is a four-byte timestamp, a two-byte duration, a flags byte and a face byte, with
 * multi-byte fields least significant first. fromBytes stores the result that both handlers
 * publish, so it has to be called before them. handleNotifyResponse reports the
 * notification-enable status for the roll source.
 */
package us.nortera.android.sdk.protocol.payload.notifiable;

import java.nio.ByteBuffer;

import android.bluetooth.BluetoothGatt;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.RollData;

public class RollPacket extends DataPacket {

    private final static String TAG = RollPacket.class.getSimpleName();

    public static final DataPacketFactory<RollPacket> CREATOR = new DataPacketFactory<RollPacket>() {

        @Override
        public RollPacket readPacket(Die die, byte[] b) {
            RollPacket ret = new RollPacket();
            ret.fromBytes(die, b);
            return ret;
        }

        @Override
        public RollPacket getInstance() {
            return new RollPacket();
        }
    };
    
    /**
     * Replaced on each decode and null before the first one.
     */
    private RollData rolls;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        
        RollData tmp = new RollData();

        int b1 = buf.get() & 0xFF;
        int b2 = (buf.get() & 0xFF) << 8;
        int b3 = (buf.get() & 0xFF) << 16;
        int b4 = (buf.get() & 0xFF) << 24;
        // The mask keeps the timestamp unsigned. A top byte of 0xFF yields at least 0xFF000000 =
        // 4278190080 instead of a negative int.
        tmp.timestamp = (b1 | b2 | b3 | b4) & 0xFFFFFFFFL;

        b1 = buf.get() & 0xFF;
        b2 = (buf.get() & 0xFF) << 8;
        // The duration is unsigned 16-bit and little-endian, so 0xE8 0x03 give 1000, and it never
        // goes negative.
        tmp.duration = b1 | b2;
        
        // Kept as the raw byte, 0 to 255; no individual bits are decoded here.
        tmp.flags = buf.get() & 0xFF;

        // The face byte is the final byte of the payload.
        tmp.face = buf.get() & 0xFF;
            
        rolls = tmp;
        
        return buf;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyRoll(die, rolls, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceControllerNotifier.notifyRoll(die, rolls, null);
        } else {
            // On failure the stored roll is still passed, with the exception carrying the GATT
            // status.
            DiceControllerNotifier.notifyRoll(die, rolls, new DieCommunicationException("Read failed", status));
        }
    }
    
    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, status, Constants.DataSource.DATA_SOURCE_ROLL);
    }
}
