/*
 * Decodes a five-byte face payload, a four-byte little-endian timestamp followed by one face byte,
 * into a FaceData and forwards it to DiceControllerNotifier. fromBytes stores the readout that
 * handleNotification and handleReadResponse later publish, so decoding has to happen first.
 * handleNotifyResponse reports only the notification-enable status for the face source.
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
import us.nortera.android.sdk.responsedata.FaceData;

public class FacePacket extends DataPacket {

    private final static String TAG = FacePacket.class.getSimpleName();

    public static final DataPacketFactory<FacePacket> CREATOR = new DataPacketFactory<FacePacket>() {

        @Override
        public FacePacket readPacket(Die die, byte[] b) {
            FacePacket ret = new FacePacket();
            ret.fromBytes(die, b);
            return ret;
        }

        @Override
        public FacePacket getInstance() {
            return new FacePacket();
        }
    };
    
    /**
     * Replaced on each fromBytes call; it is null on a packet made by getInstance until then.
     */
    private FaceData readout;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        
        FaceData tmp = new FaceData();

        // Bytes are assembled least significant first. For example, 0x01 0x02 0x00 0x00 give a
        // timestamp of 0x0201 = 513.
        int b1 = buf.get() & 0xFF;
        int b2 = (buf.get() & 0xFF) << 8;
        int b3 = (buf.get() & 0xFF) << 16;
        int b4 = (buf.get() & 0xFF) << 24;
        // The top byte is shifted into the int sign bit, so the int is read back as unsigned.
        tmp.timestamp = (b1 | b2 | b3 | b4) & 0xFFFFFFFFL;
        
        // The face number is read unsigned, 0 to 255, and is not checked against the die's face
        // count.
        tmp.face = buf.get() & 0xFF;
            
        readout = tmp;
        
        return buf;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyFaceReadout(die, readout, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceControllerNotifier.notifyFaceReadout(die, readout, null);      
        } else {
            // A failed read still hands over the stored readout, with the GATT status in the
            // exception.
            DiceControllerNotifier.notifyFaceReadout(die, readout, new DieCommunicationException("Read failed", status));
        }
    }
    
    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, status, Constants.DataSource.DATA_SOURCE_FACE);
    }
}
