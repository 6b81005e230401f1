/*
 * Decodes a two-byte battery payload into a charging state, a low-battery flag and a charge level,
 * and forwards them to DiceControllerNotifier. fromBytes fills the three fields that
 * handleNotification and handleReadResponse later pass on, so it must run first.
 * handleNotifyResponse reports only the notification-enable status for the battery-level source.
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

public class BatteryStatePacket extends DataPacket {

    private final static String TAG = BatteryStatePacket.class.getSimpleName();

    public static final DataPacketFactory<BatteryStatePacket> CREATOR = new DataPacketFactory<BatteryStatePacket>() {

        @Override
        public BatteryStatePacket readPacket(Die die, byte[] b) {
            BatteryStatePacket ret = new BatteryStatePacket();
            ret.fromBytes(die, b);
            return ret;
        }

        @Override
        public BatteryStatePacket getInstance() {
            return new BatteryStatePacket();
        }
    };
    
    /**
     * Chosen from bit 0 of the first byte alone, so only two state values can come out of
     * decoding.
     */
    private Constants.BatteryState state;
    private boolean low;
    private int battery_charge_level = 0;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        
        int istate = buf.get() & 0xFF;
        
        // Example: a first byte of 0x03 gives the state for type 1 with low true, and 0x02 gives
        // type 0 with low true. Bits above bit 1 are ignored.
        state = Constants.BatteryState.getType(istate & 0x01);
        low = (istate & 0x02) != 0;
        
        // The second byte is read unsigned, 0 to 255. The field stays 0 until a packet is decoded.
        battery_charge_level = (buf.get() & 0xFF);
        
        return buf;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyBatteryState(die, state, battery_charge_level, low, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if(status == BluetoothGatt.GATT_SUCCESS){
            DiceControllerNotifier.notifyBatteryState(die, state, battery_charge_level, low, null);
        } else {
            // A failed read still passes the fields as they stand, with the GATT status carried in
            // the exception.
            DiceControllerNotifier.notifyBatteryState(die, state, battery_charge_level, low, new DieCommunicationException("Read failed", status));
        }
    }
    
    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, status, Constants.DataSource.DATA_SOURCE_BATTERY_LEVEL);
    }
}
