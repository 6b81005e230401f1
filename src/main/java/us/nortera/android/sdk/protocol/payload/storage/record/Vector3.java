/*
 * Three ints kept as comma-separated text; toString output such as "1,-2,3" reads back through
 * fromString unchanged.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

/**
 * Three int components, written as "x,y,z".
 */
public class Vector3 
{
	public int x;
	public int y;
	public int z;
	
	public String toString()
	{
		return x + "," + y + "," + z;
	}
	
	/**
	 * Reads "x,y,z"; any other string yields null.
	 */
	public static Vector3 fromString(String str)
	{
		// Null becomes an empty array and fails the count check; " 1, 2 ,3" still parses because
		// each part is trimmed.
		String[] parts = str == null ? new String[0] : str.split(",");
		
		if (parts.length != 3)
			return null;
		
		Vector3 vector = new Vector3();
		
		try
		{
			vector.x = Integer.parseInt(parts[0].trim());
			vector.y = Integer.parseInt(parts[1].trim());
			vector.z = Integer.parseInt(parts[2].trim());
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
		
		return vector;
	}
}
