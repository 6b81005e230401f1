/*
 * A write-only command whose body is one fixed byte, with the die's write status passed straight
 * on to the response listeners. CREATOR can build a fresh instance directly, or build one and pass
 * it through fromBytes as inherited from DataPacket.
 */
package us.nortera.android.sdk.protocol.payload.writeonly;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;

public class SleepPacket extends DataPacket 
{
	public static final DataPacketFactory<SleepPacket> CREATOR = new DataPacketFactory<SleepPacket>() {
		@Override
		public SleepPacket getInstance() {
			return new SleepPacket();
		}
		
        @Override
        public SleepPacket readPacket(Die die, byte[] payload) {
        	SleepPacket p = new SleepPacket();
            p.fromBytes(die, payload);
            return p;
        }
    };
    
	@Override
	public ByteBuffer getData()
	{
		// super.getData is not called, so the buffer holds only this one byte, with its position
		// left after it.
		ByteBuffer data = ByteBuffer.allocate(1);
		data.put((byte)(0x01));
		
		return data;
	}
	
	@Override
	public void handleWriteResponse(Die d, int status)
	{
		// The status is forwarded as given; zero and non-zero are not told apart here.
		DiceControllerNotifier.notifyDiceResponseListenersSleepStatus(d, status);
	}
}
