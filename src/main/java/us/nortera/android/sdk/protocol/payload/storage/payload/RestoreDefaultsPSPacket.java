/*
 * Parses the reply a die sends after a persistent-storage restore-defaults request and passes its
 * status on to the response listeners. The CREATOR factory builds an empty packet and fills it
 * through fromBytes, and handleReadResponse then reports the status that fromBytes stored.
 */
package us.nortera.android.sdk.protocol.payload.storage.payload;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.PersistentStoragePacketFactory;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;

public class RestoreDefaultsPSPacket extends StoragePacket 
{
	/**
	 * Each packet made here has ps_status set from the payload before it is returned, so
	 * handleReadResponse can be called right away.
	 */
	public static final PersistentStoragePacketFactory<RestoreDefaultsPSPacket> CREATOR = new PersistentStoragePacketFactory<RestoreDefaultsPSPacket>() {
        @Override
        public RestoreDefaultsPSPacket readPacket(Die die, byte[] payload) {
        	RestoreDefaultsPSPacket p = new RestoreDefaultsPSPacket();
            p.fromBytes(die, payload);
            return p;
        }
    };
	
	public RestoreDefaultsPSPacket()
	{
	}
	
	@Override
	public void handleReadResponse(Die d)
	{
		// The status goes to the listeners unchanged, whether it is zero or not. No separate
		// success or failure branch exists here, unlike SetValuePSPacket.
		DiceControllerNotifier.notifyDiceResponseListenersRestored(d, ps_status);
	}
	
	@Override
	public ByteBuffer fromBytes(Die d, byte[] payload)
	{
		ByteBuffer buff = ByteBuffer.wrap(payload);
		
		// Only the first byte is read, and the returned buffer is positioned just after it. An
		// empty payload throws BufferUnderflowException.
		ps_status = buff.get();
		
		return buff;
	}
}
