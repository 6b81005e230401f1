/*
 * Serializes an LED animation: a 7-byte header followed by the bytes of each sequence in array
 * order. getDataLength adds the header to every sequence's length, so getData can allocate
 * exactly.
 */
package us.nortera.android.sdk.protocol.payload.writeonly.animation;

import java.nio.ByteBuffer;

public class NLedAnimation 
{
	public long anim_id;
	public int reapet_count;
	public NLedSequence[] seq;
	public int priority;
	
	public NLedAnimation(int animation_id, int priority, int reapetCount, NLedSequence[] sequences)
	{
		this.anim_id = animation_id;
		this.reapet_count = reapetCount;
		this.priority = priority;
		this.seq = sequences;
	}
	
	public ByteBuffer getData()
	{
		ByteBuffer data = ByteBuffer.allocate(getDataLength());
		// The id is written as four little-endian bytes. Priority, sequence count and repeat count
		// are one byte each, so values above 255 wrap.
		data.put((byte)(anim_id & 0x000000FF));
		data.put((byte)((anim_id & 0x0000FF00) >> 8));
		data.put((byte)((anim_id & 0x00FF0000) >> 16));
		data.put((byte)((anim_id & 0xFF000000l) >> 24));
		data.put((byte)(priority));
		data.put((byte)seq.length);
		data.put((byte)(reapet_count));
		int i = 0;
		for(i = 0; i < seq.length; i ++){
			data.put(seq[i].getData().array());
		}
		return data;
	}
	
	public int getDataLength()
	{
		// The header is 4 bytes of id plus 1 byte each for priority, count and repeat. Two
		// sequences of one keyframe each give 7 + 2 × (5 + 6) = 29.
		int byteLength = 7;
		int i = 0;
		for(i = 0; i < seq.length; i ++){
			byteLength += seq[i].getDataLength();
		}
		return byteLength;
	}
}
