package us.nortera.android.sdk.protocol;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.basic.DicePacket;

/**
 * Turns one decoded SLIP frame into a packet; SLIPInputStream picks the factory by the frame's
 * first byte.
 */
public interface DicePacketFactory<PacketType extends DicePacket> {
    /**
     * Reads the data from the incoming buffer.
     * 
     * @param die
     *            The die from which the data came
     * @param d
     *            The incoming buffer
     * @return The constructed packet object
     */
    PacketType readPacket(Die die, byte[] d);
}
