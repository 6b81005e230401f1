/*
 * Carries LED animation commands to a die and decodes the LED state reports it sends back. To
 * send, the animation passed to the constructor is appended after whatever DataPacket.getData
 * produces. To receive, CREATOR runs fromBytes, which stores the decoded state in listLedData.
 * handleNotification and handleReadResponse then hand that state to notifyAnimationFinished, so
 * fromBytes must run first or they pass null. Write responses and notification-control responses
 * are reported through their own listener calls.
 */
package us.nortera.android.sdk.protocol.payload.writeonly.animation;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.LedStateData;

public class NLedAnimationPacket extends DataPacket 
{
	/**
	 * One bit per LED. LED_ALL is all six bits ORed together: 0x01 | … | 0x20 = 0x3F.
	 */
	public static final int LED_1 = 0x0001;
	public static final int LED_2 = 0x0002;
	public static final int LED_3 = 0x0004;
	public static final int LED_4 = 0x0008;
	public static final int LED_5 = 0x0010;
	public static final int LED_6 = 0x0020;
	
	public static final int LED_ALL = 0x003F;
	
	public static final DataPacketFactory<NLedAnimationPacket> CREATOR = new DataPacketFactory<NLedAnimationPacket>() {
		@Override
		public NLedAnimationPacket getInstance() {
			return new NLedAnimationPacket();
		}
		
        @Override
        public NLedAnimationPacket readPacket(Die die, byte[] payload) {
        	NLedAnimationPacket p = new NLedAnimationPacket();
            p.fromBytes(die, payload);
            return p;
        }
    };

	private NLedAnimation animation;

	private int status;
	/**
	 * Stays null until fromBytes runs.
	 */
	public LedStateData listLedData; 
	
	public int getStatus()
	{
		return status;
	}
	
	public NLedAnimationPacket()
	{
	}
	
	public NLedAnimationPacket(NLedAnimation animation)
	{
		this.animation = animation;
	}
	
	@Override
	public ByteBuffer getData()
	{
		// animation must be non-null, which only the one-argument constructor ensures. The result
		// holds the parent bytes followed by the animation bytes, sized as the parent's capacity
		// plus getDataLength.
		ByteBuffer parent = super.getData();
		parent.rewind();
		
		ByteBuffer result = ByteBuffer.allocate(parent.capacity() + animation.getDataLength());
		
		result.put(parent.array());
		result.put(animation.getData().array());
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof NLedAnimationPacket))
			return false;
		
		NLedAnimationPacket lp = (NLedAnimationPacket)obj;
		
		// NLedAnimation does not override equals, so two non-null animations match only when they
		// are the same object.
		return ((animation == null && lp.animation == null) || (animation != null && animation.equals(lp.animation))) &&
				status == lp.status;
	}
	
	@Override
	public void handleWriteResponse(Die d, int status)
	{
		// A zero status reports no error. Any other status is wrapped in an exception that carries
		// it.
		DiceControllerNotifier.notifyDiceResponseListenersLedAnimationStatus(d, status == 0 ? null : new DieCommunicationException("Running led animation failed", status));
	}

	@Override
	public ByteBuffer fromBytes(Die d, byte[] payload)
	{
		ByteBuffer buff = ByteBuffer.wrap(payload);
		
		LedStateData result = new LedStateData();
		
		// Layout: bytes 0–3 timestamp, 4–7 animation id, 8–11 mask, 12 type, all little-endian.
		// The get calls run left to right, consuming bytes in order. The timestamp's top byte uses
		// a long mask so it stays non-negative; the animation id and mask use int shifts, so a top
		// byte of 0x80 or above makes them negative. A payload shorter than 13 bytes throws
		// BufferUnderflowException.
		result.timestamp =  (buff.get() & 0x000000FF) | ((buff.get() & 0x000000FF) << 8)
					|   ((buff.get() & 0x000000FF) << 16)|  ((buff.get() & 0x000000FFL) << 24);
		
		result.animation_id =  (buff.get() & 0x000000FF) | ((buff.get() & 0x000000FF) << 8)
					|   ((buff.get() & 0x000000FF) << 16)	|  ((buff.get() & 0x000000FF) << 24);
		
		result.mask = (buff.get() & 0x000000FF) | ((buff.get() & 0x000000FF) << 8)
			|   ((buff.get() & 0x000000FF) << 16)	|  ((buff.get() & 0x000000FF) << 24);
		
		result.type = buff.get() & 0x000000FF;
		
		listLedData = result;
		
		return buff;
	}
	
	@Override
	public void handleNotification(Die d){
		// Notifications reuse the state decoded by fromBytes and never carry an error.
		DiceControllerNotifier.notifyAnimationFinished(d, listLedData, null);
	}
	
	@Override
	public void handleReadResponse(Die d, int status){
		// A non-zero status still passes the decoded state, alongside an exception holding that
		// status.
		if(status == 0){
			DiceControllerNotifier.notifyAnimationFinished(d, listLedData, null);
		} else {
			DiceControllerNotifier.notifyAnimationFinished(d, listLedData, new DieCommunicationException("Read failed", status));
		}
	}
	@Override
	public void handleNotifyResponse(Die d, int status){
		// The status is tagged with the LED-state data source so listeners can tell which
		// notification subscription it concerns.
		DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(d, status, Constants.DataSource.DATA_SOURCE_LED_STATE);
	}
}
