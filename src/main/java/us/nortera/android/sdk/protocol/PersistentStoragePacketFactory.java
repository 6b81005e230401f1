package us.nortera.android.sdk.protocol;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;

/**
 * Same shape as DicePacketFactory, but for persistent storage packets.
 */
public interface PersistentStoragePacketFactory<PacketType extends StoragePacket> {
    /**
     * Reads the data from the incoming buffer.
     * 
     * @param die The die from which the data came
     * @param d The incoming buffer
     * @return The constructed packet object
     */
    PacketType readPacket(Die die, byte[] d);
}
