/*
 * Packet opcodes as bytes. Each request is odd and its response is the next even value; 0x07, the
 * notification, has no pair.
 */
package us.nortera.android.sdk.protocol.constants;

/**
 * Protocol operation codes
 * 
 * @see DataPacket
 */
public class Opcodes {
	public static final byte CMD_WRITE_REQ 		= 0x01;
	public static final byte CMD_WRITE_RES 		= 0x02;

	public static final byte CMD_READ_REQ 		= 0x03;
	public static final byte CMD_READ_RES 		= 0x04;
	
	public static final byte CMD_NOTIFY_REQ 	= 0x05;
	public static final byte CMD_NOTIFY_RES 	= 0x06;
	
	public static final byte CMD_NOTIFICATION 	= 0x07;
}
