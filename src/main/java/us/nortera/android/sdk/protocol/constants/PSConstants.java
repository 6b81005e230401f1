/*
 * Persistent-storage operation codes as ints. Each request is odd and its matching response is the
 * request plus one, for example GETVALREQ 5 and GETVALRES 6.
 */
package us.nortera.android.sdk.protocol.constants;

/**
 * Protocol operation codes
 * 
 * @see DataPacket
 */
public class PSConstants {
	public static final int PS_OPC_RESTOREDEFREQ 	= 0x01;
	public static final int PS_OPC_RESTOREDEFRES 	= 0x02;

	public static final int PS_OPC_GETDESCREQ 		= 0x03;
	public static final int PS_OPC_GETDESCRES 		= 0x04;
	
	public static final int PS_OPC_GETVALREQ 	= 0x05;
	public static final int PS_OPC_GETVALRES 	= 0x06;
	
	public static final int PS_OPC_SETVALREQ 	= 0x07;
	public static final int PS_OPC_SETVALRES 	= 0x08;
}
