/*
 * Reads and writes the proximity sensor's event frequency as a two-byte little-endian payload.
 * fromBytes and getData are mirror images, and the handlers turn the die's response into either a
 * notify request or a listener callback. Both failure paths report under the capacitive data
 * source rather than a proximity-specific one.
 */
package us.nortera.android.sdk.protocol.payload.config;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.basic.NotifyRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.UUIDs;

/**
 * Packet that holds the proximity sensor configuration of the die
 */
public class ProximityConfigurationPacket extends DataPacket {

    private static final String TAG = ProximityConfigurationPacket.class.getSimpleName();

    /**
     * readPacket returns a packet decoded from the received bytes, while getInstance returns one
     * whose frequency is still zero.
     */
    public static final DataPacketFactory<ProximityConfigurationPacket> CREATOR =
            new DataPacketFactory<ProximityConfigurationPacket>() {
                @Override
                public ProximityConfigurationPacket readPacket(Die die, byte[] data) {
                    ProximityConfigurationPacket packet = new ProximityConfigurationPacket();
                    packet.fromBytes(die, data);
                    return packet;
                }

                @Override
                public ProximityConfigurationPacket getInstance() {
                    return new ProximityConfigurationPacket();
                }
            };

    /**
     * Proximity sensor frequency
     */
    private int freq;

    /**
     * Default constructor.
     */
    public ProximityConfigurationPacket() {
    }

    /**
     * Standard constructor
     * @param freq sensor event emission frequency
     */
    public ProximityConfigurationPacket(int freq) {
        this.freq = freq;
    }

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Little-endian: bytes E8 03 decode to 1000.
        freq = (buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8);
        return buffer;
    }

    @Override
    public ByteBuffer getData() {
        // The encoding matches fromBytes, low byte first, so 1000 becomes E8 03; bits above 16 are
        // dropped. The buffer is not flipped before it is returned.
        ByteBuffer result = ByteBuffer.allocate(2);
        result.put((byte) (freq & 0xFF));
        result.put((byte) ((freq & 0xFF00) >> 8));
        return result;
    }

    @Override
    public void handleWriteResponse(Die die, int status) {
        // On success the config change is followed by a notify request for the proximity
        // readouts; listeners hear about the update only on failure here.
        if (status == 0) {
            NotifyRequest notifyRequest = new NotifyRequest(UUIDs.SensorProximity, true);
            DiceController.sendPacket(notifyRequest, die);
        } else {
            // The failed write is tagged with the capacitive data source, the same one used for
            // failed reads below.
            DiceControllerNotifier.notifyDiceResponseListenersEventConfigUpdated(die, status,
                    Constants.DataSource.DATA_SOURCE_CAPACITIVE);
        }
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == 0) {
            // On success, listeners receive the frequency decoded from this reply.
            DiceControllerNotifier.notifyDiceResponseListenersProximityConfig(die, freq);
        } else {
            DiceControllerNotifier.notifyDiceResponseListenersConfigurationFailedRead(die, status,
                    Constants.DataSource.DATA_SOURCE_CAPACITIVE);
        }
    }
}
