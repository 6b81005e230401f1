/*
 * Reads and writes the die's orientation event frequency as a two-byte little-endian payload.
 * fromBytes decodes a read reply, and getData encodes a frequency given to the constructor. The
 * response handlers either start orientation notifications, report the frequency, or report a
 * failure tagged with the orientation data source.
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
 * Packet that holds the orientation configuration of the die
 */
public class OrientationConfigurationPacket extends DataPacket {

    private static final String TAG = OrientationConfigurationPacket.class.getSimpleName();

    /**
     * readPacket yields a packet filled from the received bytes, while getInstance yields one with
     * frequency zero.
     */
    public static final DataPacketFactory<OrientationConfigurationPacket> CREATOR =
            new DataPacketFactory<OrientationConfigurationPacket>() {
                @Override
                public OrientationConfigurationPacket readPacket(Die die, byte[] data) {
                    OrientationConfigurationPacket packet = new OrientationConfigurationPacket();
                    packet.fromBytes(die, data);
                    return packet;
                }

                @Override
                public OrientationConfigurationPacket getInstance() {
                    return new OrientationConfigurationPacket();
                }
            };

    /**
     * Orientation event frequency
     */
    private int freq;

    /**
     * Default constructor.
     */
    public OrientationConfigurationPacket() {
    }

    /**
     * Standard constructor
     * @param freq sensor event emission frequency
     */
    public OrientationConfigurationPacket(int freq) {
        this.freq = freq;
    }

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // The low byte is read first, so bytes 0A 00 give a frequency of 10, and the result always
        // lies in 0..65535.
        freq = (buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8);
        return buffer;
    }

    @Override
    public ByteBuffer getData() {
        // Two bytes, low then high; any frequency bits above 16 are lost, so 70000 is sent as
        // 0x1170. Position is 2 on return.
        ByteBuffer result = ByteBuffer.allocate(2);
        result.put((byte) (freq & 0xFF));
        result.put((byte) ((freq & 0xFF00) >> 8));
        return result;
    }

    @Override
    public void handleWriteResponse(Die die, int status) {
        // On success the config change is followed by a notify request for the orientation
        // readouts; listeners hear about the update only on failure here.
        if (status == 0) {
            NotifyRequest notifyRequest = new NotifyRequest(UUIDs.SensorOrientation, true);
            DiceController.sendPacket(notifyRequest, die);
        } else {
            DiceControllerNotifier.notifyDiceResponseListenersEventConfigUpdated(die, status,
                    Constants.DataSource.DATA_SOURCE_ORIENTATION);
        }
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == 0) {
            // The frequency reported on success is the one decoded from the read reply by
            // fromBytes.
            DiceControllerNotifier.notifyDiceResponseListenersOrientationConfig(die, freq);
        } else {
            DiceControllerNotifier.notifyDiceResponseListenersConfigurationFailedRead(die, status,
                    Constants.DataSource.DATA_SOURCE_ORIENTATION);
        }
    }
}
