/*
 * Fallback payload for response opcodes with no dedicated parser. It keeps the base behavior,
 * parsing nothing and only logging when its read response is handled.
 */
package us.nortera.android.sdk.protocol.payload.storage.payload;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.PersistentStoragePacketFactory;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;

public class FailSafePSPacket extends StoragePacket {
	
	public static final PersistentStoragePacketFactory<FailSafePSPacket> CREATOR
    = new PersistentStoragePacketFactory<FailSafePSPacket>() {
        @Override
        public FailSafePSPacket readPacket(Die die, byte[] bytes) {
            FailSafePSPacket packet = new FailSafePSPacket();
            packet.fromBytes(die, bytes);
            return packet;
        }
	};
}
