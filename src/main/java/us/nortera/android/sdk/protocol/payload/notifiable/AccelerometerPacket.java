/*
 * Decodes an accelerometer payload from a die into one or more AccelerometerData readouts and
 * forwards them to DiceControllerNotifier. CREATOR builds a packet and runs fromBytes on the raw
 * bytes, which stores the readouts in results. handleNotification and handleReadResponse then
 * publish each stored readout, so fromBytes has to run before either handler. handleNotifyResponse
 * uses no decoded data and reports only the status of the request to enable notifications for the
 * accelerometer source.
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
import us.nortera.android.sdk.responsedata.AccelerometerData;

public class AccelerometerPacket extends DataPacket{
    private final static String TAG = AccelerometerPacket.class.getSimpleName();

    /**
     * readPacket decodes at once, while getInstance returns an empty packet whose results stay
     * null until fromBytes is called on it.
     */
    public static final DataPacketFactory<AccelerometerPacket> CREATOR = new DataPacketFactory<AccelerometerPacket>() {

        @Override
        public AccelerometerPacket readPacket(Die die, byte[] b) {
            AccelerometerPacket ret = new AccelerometerPacket();
            ret.fromBytes(die, b);
            return ret;
        }

        @Override
        public AccelerometerPacket getInstance() {
            return new AccelerometerPacket();
        }
    };
    
    /**
     * Holds one entry per set bit in the flags byte, in ascending bit order, and is replaced as a
     * whole on each fromBytes call.
     */
    private AccelerometerData[] results;

    /**
     * Reads a 4-byte little-endian timestamp and one flags byte, then six bytes per set flag bit:
     * x, y and z as little-endian signed 16-bit values. Returns the buffer positioned just past
     * the last byte consumed. A payload shorter than this layout makes ByteBuffer.get throw
     * BufferUnderflowException.
     */
    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        
        //read timestamp
        long timestamp = (buf.get() & 0xFF) | ((buf.get() & 0xFF) << 8) |
                ((buf.get() & 0xFF) << 16) | ((buf.get() & 0xFFL) << 24);
        // The byte is sign-extended, but only bits 0 to 7 are examined below, so a set top bit
        // still counts once. Example: 0x05 has bits 0 and 2 set and gives two readouts, taking 5 +
        // 2 × 6 = 17 bytes in all.
        int flags = buf.get();
        
        //Determine how many packets of data we need to read
        int result_count = 0;
        for(int i = 0; i < 8; i++){
            result_count += (flags >> i) & 1;
        }
        
        AccelerometerData[] tmp = new AccelerometerData[result_count];
        
        //read all packets
        int current_index = 0;
        for(int i = 0; i < 8; i++){//check each flag
            // Each readout keeps only its own bit as flags. For 0x05 the first gets 0x01 and the
            // second 0x04, and both share the one timestamp.
            if(((1<<i) & flags) != 0){//if flag is set
                tmp[current_index] = new AccelerometerData();
                tmp[current_index].flags = (1<<i) & flags;
                tmp[current_index].timestamp = timestamp;

                //0x8000 = 32768
                int b1 = buf.get() & 0xFF;
                int b2 = buf.get() & 0xFF;
                int b = b1 | (b2 << 8);
                // Two's-complement conversion: bytes 0xFE 0xFF give 0xFFFE = 65534, and 65534 −
                // 65536 = −2. Values below 0x8000 are kept as they are.
                if (b >= 0x8000)
                    b = b - (0xFFFF + 1);
                tmp[current_index].x = b;

                b1 = buf.get() & 0xFF;
                b2 = buf.get() & 0xFF;
                b = b1 | (b2 << 8);
                if (b >= 0x8000)
                    b = b - (0xFFFF + 1);
                tmp[current_index].y = b;

                b1 = buf.get() & 0xFF;
                b2 = buf.get() & 0xFF;
                b = b1 | (b2 << 8);
                if (b >= 0x8000)
                    b = b - (0xFFFF + 1);
                tmp[current_index].z = b;
                
                current_index++;
            }
        }
        
        //store all readouts 
        results = tmp;

        return buf;
    }

    @Override
    public void handleNotification(Die die) {
        // Makes one notifier call per readout. With a flags byte of zero the array is empty and
        // nothing is sent.
        for(int i = 0; i < results.length; i++){
            DiceControllerNotifier.notifyAccelerometerReadout(die, results[i], null);
        }
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            for(int i = 0; i < results.length; i++){
                DiceControllerNotifier.notifyAccelerometerReadout(die, results[i], null);
            }            
        } else {
            // On failure, listeners get a single call with a null readout, and the GATT status is
            // wrapped in the exception instead of any decoded data.
            DiceControllerNotifier.notifyAccelerometerReadout(die, null, new DieCommunicationException("Read failed", status));
        }
    }
    
    @Override
    public void handleNotifyResponse(Die die, int status) {
        // Carries the status of the request that turns notifications on or off, reported against
        // the accelerometer data source.
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, status, Constants.DataSource.DATA_SOURCE_ACCELEROMETER);
    }
}
