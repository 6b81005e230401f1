/*
 * Decodes a six-byte temperature readout from a die and reports it to the controller's listeners.
 * CREATOR parses the bytes into a new packet, and its results field then feeds both the
 * notification and the read-response handlers, so parsing must happen before either handler runs.
 * A packet from getInstance has no results until fromBytes is called on it.
 */
package us.nortera.android.sdk.protocol.payload.notifiable;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.TemperatureData;

public class TemperaturePacket extends DataPacket {
    private static final String TAG = TemperaturePacket.class.getSimpleName();
    
    /**
     * Set only by fromBytes, so it is null until a payload has been parsed.
     */
    private TemperatureData results;
    
    @Override
    public ByteBuffer fromBytes(Die die, byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        
        TemperatureData readout = new TemperatureData();
        // Little-endian 32-bit timestamp from the first four bytes; the top byte is masked as a
        // long so it is not sign-extended.
        readout.timestamp = (buffer.get() & 0xff) | (buffer.get() & 0xff) << 8 |
                (buffer.get() & 0xff) << 16 | (buffer.get() & 0xffL) << 24;
        
        // Next two bytes are a little-endian 16-bit raw value, read as unsigned at this point.
        int temp = (buffer.get() & 0xff) | (buffer.get() & 0xff) << 8;
        
        // Reinterprets the value as two's complement: bytes F6 FF give 65526, minus 65536 is -10,
        // reported as -1.0; bytes E7 00 give 231, reported as 23.1.
        if (temp >= 0x8000) {
            temp -= 65536;
        }
        
        readout.temperature = temp / 10.0f;
        
        results = readout;
        
        return buffer;
    }
    
    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyThermometerReadout(die, results, null);
    }
    
    @Override
    public void handleReadResponse(Die die, int status) {
        // A nonzero status still passes the last parsed results, together with an exception
        // carrying the status.
        if (status == 0) {
            DiceControllerNotifier.notifyThermometerReadout(die, results, null);
        } else {
            DiceControllerNotifier.notifyThermometerReadout(die, results, new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, status, Constants.DataSource.DATA_SOURCE_TEMPERATURE);
    }

    public static final DataPacketFactory<TemperaturePacket> CREATOR = new DataPacketFactory<TemperaturePacket>() {
        @Override
        public TemperaturePacket readPacket(Die die, byte[] bytes) {
            TemperaturePacket packet = new TemperaturePacket();
            packet.fromBytes(die, bytes);
            return packet;
        }

        @Override
        public TemperaturePacket getInstance() {
            return new TemperaturePacket();
        }
    };
}
