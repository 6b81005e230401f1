/*
 * Wraps a Vector3 as a persistent-storage value, serialized as three 32-bit components in 12
 * bytes. Parsing is delegated to Vector3.fromString, and the result is null whenever that call
 * yields null.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

public class Vector3Value implements Value 
{
	private Vector3 vector;
	
	public Vector3Value(Vector3 vector)
	{
		this.vector = vector;
	}
	
	public Vector3 getVector()
	{
		return vector;
	}

	@Override
	public ByteBuffer getData() 
	{
		// Layout: bytes 0–3 hold x, 4–7 hold y and 8–11 hold z, each with the low byte first. For
		// example, x = 1 gives 01 00 00 00. The long mask on each top byte isolates it before the
		// shift.
		ByteBuffer buff = ByteBuffer.allocate(12);
		
		buff.put((byte)(vector.x & 0x000000FF));
		buff.put((byte)((vector.x & 0x0000FF00) >> 8));
		buff.put((byte)((vector.x & 0x00FF0000) >> 16));
		buff.put((byte)((vector.x & 0xFF000000l) >> 24));
		
		buff.put((byte)(vector.y & 0x000000FF));
		buff.put((byte)((vector.y & 0x0000FF00) >> 8));
		buff.put((byte)((vector.y & 0x00FF0000) >> 16));
		buff.put((byte)((vector.y & 0xFF000000l) >> 24));
		
		buff.put((byte)(vector.z & 0x000000FF));
		buff.put((byte)((vector.z & 0x0000FF00) >> 8));
		buff.put((byte)((vector.z & 0x00FF0000) >> 16));
		buff.put((byte)((vector.z & 0xFF000000l) >> 24));
		
		return buff;
	}
	
	public static Vector3Value fromString(String str)
	{
		Vector3 v = Vector3.fromString(str);
		// A failed parse is passed back as null instead of a wrapper around null.
		return v != null ? new Vector3Value(v) : null;
	}
	
	public String toString()
	{
		// vector must be non-null here, since the text comes straight from Vector3.toString.
		return vector.toString();
	}
}
