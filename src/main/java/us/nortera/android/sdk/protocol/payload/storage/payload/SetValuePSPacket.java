/*
 * Builds a request that writes a value into the persistent-storage record with a given 16-bit
 * handle, and parses the die's reply to it. To send, use the two-argument constructor; getData
 * then writes the handle followed by the value's bytes. To receive, CREATOR runs fromBytes to read
 * the status and the echoed handle, and handleReadResponse reports either success or a
 * PStorageWriteException.
 */
package us.nortera.android.sdk.protocol.payload.storage.payload;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.PStorageWriteException;
import us.nortera.android.sdk.protocol.PersistentStoragePacketFactory;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;
import us.nortera.android.sdk.protocol.payload.storage.record.Value;

public class SetValuePSPacket extends StoragePacket 
{
	public static final PersistentStoragePacketFactory<SetValuePSPacket> CREATOR = new PersistentStoragePacketFactory<SetValuePSPacket>() {
        @Override
        public SetValuePSPacket readPacket(Die die, byte[] payload) {
        	SetValuePSPacket p = new SetValuePSPacket();
            p.fromBytes(die, payload);
            return p;
        }
    };
	
	/**
	 * Only the low 16 bits are sent or read back, so handles above 0xFFFF wrap.
	 */
	private int handle = 0;
	private Value ps_value;
	
	public SetValuePSPacket()
	{
	}
	
	public SetValuePSPacket(int handle, Value value)
	{
		this.handle = handle;
		ps_value = value;
	}
	
	@Override
	public void handleReadResponse(Die d)
	{
		// A status of zero means the write succeeded. Any other status is wrapped in the exception
		// together with the handle.
		if (ps_status == 0)
		{
			DiceControllerNotifier.notifyDiceResponseListenersValueSet(d, handle);
		}
		else
		{
			DiceControllerNotifier.notifyDiceResponseListenersPSFailedOperation(d, new PStorageWriteException("PStorage record value write failed", ps_status, handle));
		}
	}
	
	@Override
	public ByteBuffer fromBytes(Die d, byte[] payload)
	{
		ByteBuffer buff = ByteBuffer.wrap(payload);
		
		ps_status = buff.get();
		
		// The handle is little-endian: bytes 0x34, 0x12 give 0x1234. Each byte is masked with 0xFF
		// so that values of 0x80 and above do not sign-extend into negative ints.
		handle = (buff.get() & 0x000000FF) | ((buff.get() & 0x000000FF) << 8);
		
		return buff;
	}
	
	@Override
	public ByteBuffer getData()
	{
		// ps_value must be set, which only the two-argument constructor does. The two extra bytes
		// hold the handle, and the value's whole backing array is copied in after them.
		ByteBuffer buff = ps_value.getData();
		ByteBuffer result = ByteBuffer.allocate(buff.capacity() + 2);
		
		result.put((byte)(handle & 0x000000FF));
		result.put((byte)((handle & 0x0000FF00) >> 8));
		
		result.put(buff.array());
		
		// The buffer is returned with its position at the end, not rewound.
		return result;
	}
}
