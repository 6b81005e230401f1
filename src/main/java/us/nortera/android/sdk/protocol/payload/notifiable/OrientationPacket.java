/*
 * Decodes a ten-byte orientation payload into an OrientationData holding a timestamp and signed
 * roll, pitch and yaw, then hands it to DiceControllerNotifier. fromBytes reads a four-byte
 * little-endian timestamp followed by three little-endian signed 16-bit angles, and stores the
 * result that both handlers publish, so it must run before them. handleNotifyResponse only reports
 * the notification-enable status for the orientation source.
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
import us.nortera.android.sdk.responsedata.OrientationData;

public class OrientationPacket extends DataPacket{

    private final static String TAG = OrientationPacket.class.getSimpleName();

    public static final DataPacketFactory<OrientationPacket> CREATOR = new DataPacketFactory<OrientationPacket>() {

        @Override
        public OrientationPacket readPacket(Die die, byte[] b) {
            OrientationPacket ret = new OrientationPacket();
            ret.fromBytes(die, b);
            return ret;
        }

        @Override
        public OrientationPacket getInstance() {
            return new OrientationPacket();
        }
    };
    
    /**
     * Null until fromBytes runs, and replaced on each call.
     */
    private OrientationData results;
    
    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        
        OrientationData tmp = new OrientationData();

        // Least significant byte first. For example, 0xE8 0x03 0x00 0x00 give a timestamp of 1000.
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
        // Two's-complement conversion: 0x00 0x80 give 0x8000 = 32768, which becomes −32768, while
        // 0xFF 0x7F give 32767 and stay unchanged.
        if (b >= 0x8000)
            b = b - (0xFFFF + 1);
        tmp.roll = b;

        b1 = buf.get() & 0xFF;
        b2 = buf.get() & 0xFF;
        b = b1 | (b2 << 8);
        if (b >= 0x8000)
            b = b - (0xFFFF + 1);
        tmp.pitch = b;

        b1 = buf.get() & 0xFF;
        b2 = buf.get() & 0xFF;
        b = b1 | (b2 << 8);
        if (b >= 0x8000)
            b = b - (0xFFFF + 1);
        // Yaw uses the same conversion, taken from bytes 8 and 9.
        tmp.yaw = b;
        
        results = tmp;
        
        return buf;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyOrientationReadout(die, results, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceControllerNotifier.notifyOrientationReadout(die, results, null);

        } else {
            // The stored readout is passed even on failure, together with the exception carrying
            // the GATT status.
            DiceControllerNotifier.notifyOrientationReadout(die, results, new DieCommunicationException("Read failed", status));
        }
    }
    
    @Override
    public void handleNotifyResponse(Die die, int status) {
        // Reports only whether enabling orientation notifications succeeded, as a raw status.
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, status, Constants.DataSource.DATA_SOURCE_ORIENTATION);
    }
}
