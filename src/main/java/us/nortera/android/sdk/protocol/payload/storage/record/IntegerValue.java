/*
 * Wraps an int as a persistent-storage value, serialized as four little-endian bytes and parsed
 * from decimal text.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

public class IntegerValue implements Value
{
	private int value;
	
	public IntegerValue(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
	
	@Override
	public ByteBuffer getData()
	{
		// For example, 0x12345678 becomes 78 56 34 12. The last mask is a long, so the top byte is
		// isolated in long arithmetic before the shift.
		ByteBuffer result = ByteBuffer.allocate(4);
		
		result.put((byte)(value & 0x000000FF));
		result.put((byte)((value & 0x0000FF00) >> 8));
		result.put((byte)((value & 0x00FF0000) >> 16));
		result.put((byte)((value & 0xFF000000l) >> 24));
		
		return result;
	}
	
	public String toString()
	{
		return Integer.toString(value);
	}
	
	public static IntegerValue fromString(String str)
	{
		// Returns null when the text is not a valid int, for example "12a", an out-of-range
		// number, or null.
		IntegerValue value = null;
		
		try
		{
			value = new IntegerValue(Integer.parseInt(str));
		}
		catch (NumberFormatException ex)
		{
		}
		
		return value;
	}
}
