/*
 * Decodes a capacitive sensor payload into a ProximityData that holds a timestamp and one reading
 * per die face, then forwards it to DiceControllerNotifier. The payload carries no count of
 * readings; fromBytes asks the Die for its face count instead, so the die passed in must match the
 * one that sent the bytes. The handlers publish the stored results, which fromBytes must fill
 * first. handleNotifyResponse reports the notification-enable status for the capacitive source.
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
import us.nortera.android.sdk.responsedata.ProximityData;

public class CapacitySensorPacket extends DataPacket{

    private final static String TAG = CapacitySensorPacket.class.getSimpleName();

    public static final DataPacketFactory<CapacitySensorPacket> CREATOR = new DataPacketFactory<CapacitySensorPacket>() {

        @Override
        public CapacitySensorPacket readPacket(Die die, byte[] b) {
            CapacitySensorPacket ret = new CapacitySensorPacket();
            ret.fromBytes(die, b);
            return ret;
        }

        @Override
        public CapacitySensorPacket getInstance() {
            return new CapacitySensorPacket();
        }
    };
    
    private ProximityData results;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        
        ProximityData tmp = new ProximityData();

        // The timestamp is four bytes, least significant first. For example, 0x10 0x00 0x00 0x80
        // give 0x80000010, which the mask keeps as 2147483664 rather than a negative number.
        int b1 = buf.get() & 0xFF;
        int b2 = (buf.get() & 0xFF) << 8;
        int b3 = (buf.get() & 0xFF) << 16;
        int b4 = (buf.get() & 0xFF) << 24;
        // The top byte is shifted into the int sign bit, so the int is read back as unsigned.
        tmp.timestamp = (b1 | b2 | b3 | b4) & 0xFFFFFFFFL;
        
        //Get list of sensor data. 
        int result_count = die.getFaceCount();
        // A six-face die makes this read six bytes after the timestamp, ten in total, and a
        // shorter payload throws BufferUnderflowException. Each reading is one unsigned byte, 0 to
        // 255.
        int[] values = new int[result_count];
        for (int j = 0; j < result_count; j++) {
            b1 = buf.get() & 0xFF;
            
            values[j] = b1;
        }
        
        tmp.readouts = values;
        results = tmp;
        
        return buf;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyCapacitiveReadout(die, results, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceControllerNotifier.notifyCapacitiveReadout(die, results, null);
        } else {
            // On failure the stored results are still passed, alongside the exception that carries
            // the GATT status.
            DiceControllerNotifier.notifyCapacitiveReadout(die, results, new DieCommunicationException("Read failed", status));
        }
    }
    
    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, status, Constants.DataSource.DATA_SOURCE_CAPACITIVE);
    }
}
