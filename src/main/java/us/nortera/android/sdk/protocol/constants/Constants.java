/*
 * Gathers the protocol's wire values. Each enum pairs its constants with an integer index. Every
 * enum except Status also has a static lookup from an integer back to a constant, which returns
 * null for any unmatched value. The nested classes hold plain int bit masks and readout flags.
 * Packets compare raw status integers against Status.index(), as the authentication packets do.
 */
package us.nortera.android.sdk.protocol.constants;

/**
 * Basic constants used in DataPackets and beyond
 * 
 * @see DataPacket
 */
public class Constants {
	
	public enum BatteryState {
		BATTERY_STATE_DISCHARGING(0),
		BATTERY_STATE_CHARGING(1);
		

	    private final int index;   

	    BatteryState(int index) {
	        this.index = index;
	    }

	    public int index() { 
	    	return index; 
	    }
	    
	    /**
	     * Only 0 and 1 map to a state; any other value returns null, so callers must null-check
	     * the result.
	     */
	    public static BatteryState getType(int i) {
	        switch (i) {
                case 0: 
                    return BATTERY_STATE_DISCHARGING;
                case 1: 
                    return BATTERY_STATE_CHARGING;

                default: 
                    return null;
	        }
	    }				

	}
	
	/**
	 * The indices are not contiguous: 0, 8 and 0xC have no constant, so getType returns null for
	 * them.
	 */
	public enum DataSource {
		DATA_SOURCE_ROLL(1),
		DATA_SOURCE_MAGNETOMETER(2),
		DATA_SOURCE_ACCELEROMETER(3),
		DATA_SOURCE_TEMPERATURE(4),
		DATA_SOURCE_TOUCH(5),
		DATA_SOURCE_CAPACITIVE(6),
		DATA_SOURCE_RSSI(7),
		DATA_SOURCE_ORIENTATION(9),
		DATA_SOURCE_LED_STATE(0xA),
		DATA_SOURCE_POWER_MODE(0xB),
		DATA_SOURCE_BATTERY_LEVEL(0xD),
		DATA_SOURCE_STATISTICS(0xE),
		DATA_SOURCE_FACE(0xF),
		DATA_SOURCE_TAP(0x10);
		

	    private final int index;   

	    DataSource(int index) {
	        this.index = index;
	    }

	    public int index() { 
	    	return index; 
	    }
	    
	    /**
	     * Scans the constants in declaration order and returns the first whose index matches; the
	     * indices are distinct, so at most one matches. For example, getType(0xD) returns
	     * DATA_SOURCE_BATTERY_LEVEL, and getType(8) falls through to null.
	     */
	    public static DataSource getType(int i) {
	        // lets just iterate and do a comparison
	        for (int x = 0; x < DataSource.values().length; x++) {
	            if (i == DataSource.values()[x].index) {
	                return DataSource.values()[x];
	            }
	        }
	        return null;
	    }				
	}
	

	public enum DieMode {
		DIE_MODE_NORMAL(0),
		DIE_MODE_NO_ROLL_ANIMATIONS(1);

	    private final int index;   

	    DieMode(int index) {
	        this.index = index;
	    }

	    public int index() { 
	    	return index; 
	    }
	    
	    /**
	     * This lookup is named getMode rather than getType; any value other than 0 or 1 returns
	     * null.
	     */
	    public static DieMode getMode(int i) {
	        switch (i) {
            case 0: 
                return DIE_MODE_NORMAL;
            case 1: 
                return DIE_MODE_NO_ROLL_ANIMATIONS;

            default: 
                return null;
	        }
	    }		

	}
	
	/**
	 * The indices are 0, 4 and 5, so getType(1) through getType(3) return null.
	 */
	public enum LedAnimationType {
		ANIMATION_CLEAR(0),
		ANIMATION_ROLL_OK(4),
		ANIMATION_ROLL_FAILED(5);

	    private final int index;   

	    LedAnimationType(int index) {
	        this.index = index;
	    }

	    public int index() { 
	    	return index; 
	    }

	    public static LedAnimationType getType(int i) {
	        switch (i) {
                case 0: 
                    return ANIMATION_CLEAR;
                case 4: 
                    return ANIMATION_ROLL_OK;
                case 5: 
                    return ANIMATION_ROLL_FAILED;

                default: 
                    return null;
	        }
	    }		

	}
	
	/**
	 * Available LEDs on the die (can be or'ed together)
	 */
	public class LedFace {
		/**
		 * LED_n is bit n-1, so masks combine by OR: LED_1 | LED_3 is 0b101, which is 5.
		 */
		public static final int LED_1 = 1 << 0;
		public static final int LED_2 = 1 << 1;
		public static final int LED_3 = 1 << 2;
		public static final int LED_4 = 1 << 3;
		public static final int LED_5 = 1 << 4;
		public static final int LED_6 = 1 << 5;
		/**
		 * All 32 bits are set (the int -1), so this covers the six face bits and every higher bit
		 * too.
		 */
		public static final int LED_ALL = 0xFFFFFFFF;
	}
	
	/**
	 * Types of magnetometer readouts
	 */
	public class MagnetometerReadoutType {
		public static final int MAGNETOMETER_READOUT_RAW 		= 0x01;
		public static final int MAGNETOMETER_READOUT_LOW_PASS 	= 0x02;
	}
	
	/**
	 * Types of the accelerometer readouts
	 */
	public class AccelerometerReadoutType {
		/**
		 * The three values are distinct single bits: 1, 2 and 4.
		 */
		public static final int ACCELEROMETER_READOUT_RAW 		= 0x01;
		public static final int ACCELEROMETER_READOUT_LOW_PASS 	= 0x02;
		public static final int ACCELEROMETER_READOUT_HIGH_PASS = 0x04;
	}

	/**
	 * Status bits
	 */
	public class RollFlag {
		/**
		 * The flags are separate bits, so a value of 5 means both ROLL_FLAG_TILT and
		 * ROLL_FLAG_TOUCH.
		 */
		public static final int ROLL_FLAG_TILT = 1 << 0;
		public static final int ROLL_FLAG_TOO_SHORT = 1 << 1;
		public static final int ROLL_FLAG_TOUCH = 1 << 2;
	}
	
	/**
	 * Operation statuses returned by data packets
	 * 
	 * @see DataPacket
	 */
	public enum Status {
		/**
		 * There is no reverse lookup here, so callers compare the received int with index().
		 */
		STATUS_OK(0x00),
		STATUS_UNKNOWN_CMD(0x01),
		STATUS_UNKNOWN_UUID(0x02),
		STATUS_PERMISSION_DENIED(0x03),
		STATUS_UNSUPPORTED_FEATURE(0x04),
		STATUS_WRONG_PAYLOAD(0x05);
		
	    private final int index;   

	    Status(int index) {
	        this.index = index;
	    }

	    public int index() { 
	    	return index; 
	    }		
	}
	
	/**
	 * Available peristent storage types
	 */
	public enum PStorageType {
		PSTORAGE_TYPE_INT(0x01),
		PSTORAGE_TYPE_VEC3D(0x02),
		PSTORAGE_TYPE_STR32(0x03);

		/**
		 * Numbering starts at 1, so 0 and anything above 3 return null.
		 */
		public static PStorageType getType(int i) {
	        switch (i) {
                case 1: 
                    return PSTORAGE_TYPE_INT;
                case 2: 
                    return PSTORAGE_TYPE_VEC3D;
                case 3: 
                    return PSTORAGE_TYPE_STR32;

                default:
                    return null;
	        }
	    }
		
	    private final int index;   

	    PStorageType(int index) {
	        this.index = index;
	    }

	    public int index() { 
	    	return index; 
	    }		
	}
	
	/**
	 * Die power modes
	 */
	public enum PowerMode {
		POWER_MODE_NORMAL(0),
		POWER_MODE_SHUTDOWN(1),
		POWER_MODE_SLEEP(2);
		
	    private final int index;   
	    
	    PowerMode(int index) {
	        this.index = index;
	    }
	    
	    public int index() { 
	    	return index; 
	    }
	    
	    /**
	     * 0, 1 and 2 map to the normal, shutdown and sleep modes; any other value returns null.
	     */
	    public static  PowerMode getType(int i) {
	        switch (i) {
                case 0: 
                    return PowerMode.POWER_MODE_NORMAL;
                case 1: 
                    return PowerMode.POWER_MODE_SHUTDOWN;
                case 2: 
                    return PowerMode.POWER_MODE_SLEEP;

                default: 
                    return null;
	        }
	    }		
	}

}
