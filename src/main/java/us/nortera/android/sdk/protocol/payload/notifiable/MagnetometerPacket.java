/*
 * Turns a magnetometer payload into an array of MagnetometerData readouts and passes each to
 * DiceControllerNotifier. The payload has a shared timestamp and a flags byte whose set bits say
 * how many x/y/z triples follow. fromBytes must fill results before handleNotification or
 * handleReadResponse runs, since both loop over it. handleNotifyResponse only relays the
 * notification-enable status for the magnetometer source.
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
import us.nortera.android.sdk.responsedata.MagnetometerData;

public class MagnetometerPacket extends DataPacket{

    /**
     * readPacket returns a packet that is already decoded, while getInstance returns one whose
     * results are still null.
     */
    public static final DataPacketFactory<MagnetometerPacket> CREATOR = new DataPacketFactory<MagnetometerPacket>() {

        @Override
        public MagnetometerPacket readPacket(Die die, byte[] b) {
            MagnetometerPacket ret = new MagnetometerPacket();
            ret.fromBytes(die, b);
            return ret;
        }

        @Override
        public MagnetometerPacket getInstance() {
            return new MagnetometerPacket();
        }
    };
    
    /**
     * Sized by the number of set flag bits, lowest bit first; each fromBytes call overwrites it.
     */
    private MagnetometerData[] results;

    /**
     * Consumes 5 bytes of header plus 6 bytes per set flag bit. The three axes are little-endian
     * signed 16-bit values. The returned buffer sits after the last byte read.
     */
    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        
        //read timestamp
        long timestamp = (buf.get() & 0xFF) | ((buf.get() & 0xFF) << 8) |
                ((buf.get() & 0xFF) << 16) | ((buf.get() & 0xFFL) << 24);
        // Example: 0x83 has bits 0, 1 and 7 set, giving three readouts and 5 + 18 = 23 bytes. Sign
        // extension of the byte does not matter, because only the low eight bits are tested.
        int flags = buf.get();
        
        //Determine how many packets of data we need to read
        int result_count = 0;
        for(int i = 0; i < 8; i++){
            result_count += (flags >> i) & 1;
        }
        
        MagnetometerData[] tmp = new MagnetometerData[result_count];
        
        //read all packets
        int current_index = 0;
        for(int i = 0; i < 8; i++){//check each flag
            // The readout's flags hold just this bit, such as 0x80 for bit 7, rather than the
            // whole byte.
            if(((1<<i) & flags) != 0){//if flag is set
                tmp[current_index] = new MagnetometerData();
                tmp[current_index].flags = (1<<i) & flags;
                tmp[current_index].timestamp = timestamp;

                //0x8000 = 32768
                int b1 = buf.get() & 0xFF;
                int b2 = buf.get() & 0xFF;
                int b = b1 | (b2 << 8);
                // Maps the unsigned 0 to 65535 range onto −32768 to 32767. Bytes 0x00 0x80 give
                // 32768, which becomes −32768.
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
        // A flags byte of zero leaves the array empty, so no listener call is made.
        for(int i = 0; i < results.length; i++){
            DiceControllerNotifier.notifyMagnetometerReadout(die, results[i], null);
        }
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            for(int i = 0; i < results.length; i++){
                DiceControllerNotifier.notifyMagnetometerReadout(die, results[i], null);
            }
        } else {
            // Failure sends one call with a null readout, whatever results holds, and the status
            // goes in the exception.
            DiceControllerNotifier.notifyMagnetometerReadout(die, null, new DieCommunicationException("Read failed", status));
        }
    }
    
    @Override
    public void handleNotifyResponse(Die die, int status) {
        // Relays the status of turning magnetometer notifications on or off.
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, status, Constants.DataSource.DATA_SOURCE_MAGNETOMETER);
    }
}
