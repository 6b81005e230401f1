/*
 * Integer identifiers for die characteristics, grouped by high byte. 0x1xx covers sensor and event
 * data, 0x2xx covers system and sensor configuration, and 0x3xx covers authentication.
 */
package us.nortera.android.sdk.protocol.constants;

/** 
 * Protocol UUIDs
 * 
 * @see DataPacket
 */
public class UUIDs {
	public static final int RollStatus 				= 0x101;
	public static final int SensorMagnetometer 		= 0x102;

	public static final int SensorAccelerometer 	= 0x103;
	public static final int SensorThermometer 		= 0x104;


	public static final int SensorProximityTouch 	= 0x105;
	public static final int SensorProximity 		= 0x106;
	public static final int SensorOrientation 		= 0x107;
	public static final int Tap 					= 0x108;
	
	public static final int FaceChanged 			= 0x109;
	public static final int Led 					= 0x10A;
	public static final int DiceStats 				= 0x10B;
	
	// System service
	public static final int SystemInformation 		= 0x201;
	public static final int Sleep 					= 0x202;
	public static final int PowerMode 				= 0x203;
	public static final int BatteryState 			= 0x204;
	public static final int SetMode 				= 0x205;
	public static final int PersistentStorage 		= 0x206;

	// Configuration
	public static final int SensorMagnetometerConfig = 0x207;

	public static final int SensorAccelerometerConfig = 0x208;
	public static final int SensorProximityConfig 	 = 0x209;
	public static final int SensorOrientationConfig 	= 0x20A;

	// Authentication service
	public static final int Challenge 				= 0x301;
	/**
	 * AuthenticateChallengePacket writes its generated key to Key. After that write gets an OK
	 * response, AuthenticateKeyPacket issues a read of ChallengeStatus.
	 */
	public static final int Key 					= 0x302;
	public static final int ChallengeStatus 		= 0x303;

}
