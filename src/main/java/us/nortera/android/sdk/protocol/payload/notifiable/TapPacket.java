/*
 * Decodes a ten-byte tap payload into a TapData holding a timestamp and a signed x, y and z, and
 * forwards it to DiceControllerNotifier. fromBytes reads a four-byte little-endian timestamp and
 * then three little-endian signed 16-bit axes, storing the result that handleNotification and
 * handleReadResponse publish. Decoding must therefore happen first. handleNotifyResponse relays
 * only the notification-enable status for the tap source.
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
import us.nortera.android.sdk.responsedata.TapData;

public class TapPacket extends DataPacket{

    private final static String TAG = TapPacket.class.getSimpleName();

    public static final DataPacketFactory<TapPacket> CREATOR = new DataPacketFactory<TapPacket>() {

        @Override
        public TapPacket readPacket(Die die, byte[] b) {
            TapPacket ret = new TapPacket();
            ret.fromBytes(die, b);
            return ret;
        }

        @Override
        public TapPacket getInstance() {
            return new TapPacket();
        }
    };

    
    /**
     * One readout per packet, unlike the multi-readout sensor packets; it is null until fromBytes
     * runs.
     */
    private TapData results;
    
    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {

        ByteBuffer buf = ByteBuffer.wrap(data);
        
        TapData tmp = new TapData();

        // The four timestamp bytes come least significant first. For example, 0x00 0x00 0x01 0x00
        // give 65536.
        int b1 = buf.get() & 0xFF;
        int b2 = (buf.get() & 0xFF) << 8;
        int b3 = (buf.get() & 0xFF) << 16;
        int b4 = (buf.get() & 0xFF) << 24;
        // The top byte is shifted into the int sign bit, so the int is read back as unsigned.
        tmp.timestamp = (b1 | b2 | b3 | b4) & 0xFFFFFFFFL;
        
        //0x8000 = 32768
        b1 = buf.get() & 0xFF;
        b2 = buf.get() & 0xFF;
        int b = b1 | (b2 << 8);
        // Converts to signed. Bytes 0x9C 0xFF give 0xFF9C = 65436, and 65436 − 65536 = −100.
        if (b >= 0x8000)
            b = b - (0xFFFF + 1);
        tmp.x = b;

        b1 = buf.get() & 0xFF;
        b2 = buf.get() & 0xFF;
        b = b1 | (b2 << 8);
        if (b >= 0x8000)
            b = b - (0xFFFF + 1);
        tmp.y = b;

        b1 = buf.get() & 0xFF;
        b2 = buf.get() & 0xFF;
        b = b1 | (b2 << 8);
        if (b >= 0x8000)
            b = b - (0xFFFF + 1);
        tmp.z = b;
        
        // Stored only after all ten bytes are read, so a short payload throws
        // BufferUnderflowException before results changes.
        results = tmp;
        
        return buf;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyTapReadout(die, results, null);
    }
    
    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceControllerNotifier.notifyTapReadout(die, results, null);
        } else {
            // Even a failed read passes the current readout, along with an exception holding the
            // GATT status.
            DiceControllerNotifier.notifyTapReadout(die, results, new DieCommunicationException("Read failed", status));
        }
    }
    
    @Override
    public void handleNotifyResponse(Die die, int status) {
        // Reports the result of turning tap notifications on or off, under the tap data source.
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, status, Constants.DataSource.DATA_SOURCE_TAP);
    }

}
