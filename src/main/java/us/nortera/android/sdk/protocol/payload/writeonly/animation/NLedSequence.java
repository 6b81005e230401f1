/*
 * A group of keyframes applied to the LEDs selected by mask. It is serialized as a 4-byte
 * little-endian mask, a 1-byte keyframe count, then each keyframe's 6 bytes in order.
 */
package us.nortera.android.sdk.protocol.payload.writeonly.animation;

import java.nio.ByteBuffer;

public class NLedSequence {
	public long mask;
	public NLedKeyframe[] kframes;
	public int reapet_count;
	
	
	public NLedSequence(long mask, NLedKeyframe[] kframes) {
		super();
		this.mask = mask;
		this.kframes = kframes;
	}
	public ByteBuffer getData()
	{
		ByteBuffer data = ByteBuffer.allocate(getDataLength());
		data.put((byte)(mask & 0x000000FF));
		data.put((byte)((mask & 0x0000FF00) >> 8));
		data.put((byte)((mask & 0x00FF0000) >> 16));
		data.put((byte)((mask & 0xFF000000l) >> 24));
		// The count is one byte, so more than 255 keyframes wrap it. Three keyframes give 5 + 3 ×
		// 6 = 23 bytes in total.
		data.put((byte)kframes.length);
		int i = 0;
		for(i = 0; i < kframes.length; i ++){
			data.put(kframes[i].getData().array());
		}
		return data;
	}
	// Get total number of bytes in this sequence
	public int getDataLength()
	{
		int byteLength = 4 + 1;
		int i = 0;
		for(i = 0; i < kframes.length; i ++){
			byteLength += kframes[i].getDataLength();
		}
		return byteLength;
	}
	
}
