/*
 * Holds text as a persistent-storage value, serialized into a fixed 32-byte field.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

public class String32Value implements Value 
{
	private String str;
	
	public String32Value(String str)
	{
		this.str = str;
	}
	
	public String getString()
	{
		return str;
	}
	
	@Override
	public ByteBuffer getData() 
	{
		// str must be non-null. Each char is cut to its low byte, chars past index 31 are dropped,
		// and shorter strings are zero-padded, so "abc" gives three bytes then 29 zeros.
		ByteBuffer buff = ByteBuffer.allocate(32);
		
		for (int i = 0; i < 32; i++)
		{
			if (i < str.length())
				buff.put((byte)str.charAt(i));
			else
				buff.put((byte)0);
		}
		
		return buff;
	}
	
	public String toString()
	{
		return str;
	}
	
	public static String32Value fromString(String str)
	{
		// Null text maps to null rather than to a wrapper.
		return str == null ? null : new String32Value(str);
	}
}
