/*
 * Decodes a five-byte power-mode payload, a four-byte little-endian timestamp followed by a mode
 * byte, into a PowerModeData and forwards it to DiceControllerNotifier. fromBytes fills results,
 * which handleNotification and handleReadResponse pass on unchanged, so decoding must come first.
 * handleNotifyResponse reports the notification-enable status for the power-mode source.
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
import us.nortera.android.sdk.responsedata.PowerModeData;

public class PowerModePacket extends DataPacket{

    private final static String TAG = PowerModePacket.class.getSimpleName();

    public static final DataPacketFactory<PowerModePacket> CREATOR = new DataPacketFactory<PowerModePacket>() {

        @Override
        public PowerModePacket readPacket(Die die, byte[] b) {
            PowerModePacket ret = new PowerModePacket();
            ret.fromBytes(die, b);
            return ret;
        }

        @Override
        public PowerModePacket getInstance() {
            return new PowerModePacket();
        }
    };


    /**
     * Null until fromBytes runs; each decode replaces it.
     */
    private PowerModeData results;
    
    @Override
    public ByteBuffer fromBytes(Die die, byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        
        PowerModeData tmp = new PowerModeData();

        //read timestamp
        int b1 = buf.get() & 0xFF;
        // Each byte is shifted into place as it is read. For example, 0x00 0x01 0x00 0x00 give
        // 0x100 = 256.
        int b2 = (buf.get() & 0xFF) << 8;
        int b3 = (buf.get() & 0xFF) << 16;
        int b4 = (buf.get() & 0xFF) << 24;
        // The top byte is shifted into the int sign bit, so the int is read back as unsigned.
        tmp.timestamp = (b1 | b2 | b3 | b4) & 0xFFFFFFFFL;

        // The fifth byte, read unsigned as 0 to 255, selects the mode through
        // Constants.PowerMode.getType, which decides how a value with no matching mode is handled.
        b1 = buf.get() & 0xFF;
        tmp.mode = Constants.PowerMode.getType(b1);
        
        results = tmp;
        
        return buf;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyPowerModeReadout(die, results, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceControllerNotifier.notifyPowerModeReadout(die, results, null);
        } else {
            // The stored results still go out on failure, paired with an exception holding the
            // GATT status.
            DiceControllerNotifier.notifyPowerModeReadout(die, results, new DieCommunicationException("Read failed", status));
        }        
    }
    
    @Override
    public void handleNotifyResponse(Die die, int status) {
        // Passes on the status of the power-mode notification request, tagged with its data
        // source.
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, status, Constants.DataSource.DATA_SOURCE_POWER_MODE);
    }
}
