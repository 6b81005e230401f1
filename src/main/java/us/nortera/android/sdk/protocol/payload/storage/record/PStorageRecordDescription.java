/*
 * Describes one persistent-storage record: its handle, type, display strings, unit, numeric
 * limits, default value and a flag bitmask. Each is/has method tests a single bit of flags, so the
 * limits and the default apply only when their bit is set. The getters return the stored values
 * either way.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import us.nortera.android.sdk.protocol.constants.Constants;

public class PStorageRecordDescription<DataType extends Value> 
{
	/**
	 * These bit values are ORed together into flags. For example, 0x1B is RD|WR|LLIMIT|ULIMIT with
	 * no default value.
	 */
	public class Flags
	{
		public static final int PS_FLAGS_RD = 0x01;
		public static final int PS_FLAGS_WR = 0x02;
		
		public static final int PS_FLAGS_DEF = 0x04;
		
		public static final int PS_FLAGS_LLIMIT = 0x08;
		public static final int PS_FLAGS_ULIMIT = 0x10;
	}
	
	private int handle;
	private Constants.PStorageType type;
	private String name;
	private String description;
	private String unit;
	/**
	 * The limits are plain ints whatever DataType is, and are meaningful only when hasMinValue or
	 * hasMaxValue is true.
	 */
	private int minValue;
	private int maxValue;
	
	private DataType defValue;
	private int flags;
	
	/**
	 * All arguments are stored as given. Nothing checks that minValue ≤ maxValue or that flags
	 * match the supplied values.
	 */
	public PStorageRecordDescription(int handle, Constants.PStorageType type, int flags, String name, String description,
			String unit, int minValue, int maxValue, DataType defValue) 
	{
		this.handle = handle;
		this.type = type;
		
		this.flags = flags;
		
		this.name = name;
		this.description = description;
		this.unit = unit;
		
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.defValue = defValue;
	}

	public int getHandle() 
	{
		return handle;
	}
	
	public Constants.PStorageType getType() 
	{
		return type;
	}
	
	public String getName() 
	{
		return name;
	}
	
	public String getDescription() 
	{
		return description;
	}
	
	public String getUnit() 
	{
		return unit;
	}
	
	public int getMinValue()
	{
		return minValue;
	}
	
	public int getMaxValue()
	{
		return maxValue;
	}
	
	public DataType getDefaultValue()
	{
		return defValue;
	}
	
	public int getFlags()
	{
		return flags;
	}
	
	/**
	 * With flags 0x05, isReadable and hasDefaultValue return true and the other tests return
	 * false.
	 */
	public boolean isWritable()
	{
		return (flags & Flags.PS_FLAGS_WR) != 0;
	}
	
	public boolean hasMaxValue()
	{
		return (flags & Flags.PS_FLAGS_ULIMIT) != 0;
	}
	
	public boolean hasMinValue()
	{
		return (flags & Flags.PS_FLAGS_LLIMIT) != 0;
	}
	
	public boolean isReadable()
	{
		return (flags & Flags.PS_FLAGS_RD) != 0;
	}
	
	public boolean hasDefaultValue()
	{
		return (flags & Flags.PS_FLAGS_DEF) != 0;
	}
}
