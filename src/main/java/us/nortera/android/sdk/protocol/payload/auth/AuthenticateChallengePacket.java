/*
 * Decodes the die's authentication challenge and drives the next handshake step. CREATOR builds an
 * instance and fills it through fromBytes, which lets the DataPacket superclass consume its share
 * of the bytes first, then reads a 32-bit little-endian challenge. On an OK status for a die whose
 * isKill is false, handleReadResponse records the send time and writes a generated
 * AuthenticateKeyPacket to UUIDs.Key. Otherwise it marks the die as failed, kills it and notifies
 * connection listeners.
 */
package us.nortera.android.sdk.protocol.payload.auth;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.basic.WriteRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.UUIDs;

/**
 * Receives the challenge from device and gets key based on this and generates a key to be sent
 * 
 * @see DataPacketFactory
 * @see WriteRequest
 */
public class AuthenticateChallengePacket extends DataPacket {
    private static final String TAG = AuthenticateChallengePacket.class.getSimpleName();

    private int challenge;
    
	public static final DataPacketFactory<AuthenticateChallengePacket> CREATOR = new DataPacketFactory<AuthenticateChallengePacket>() {
		@Override
		public AuthenticateChallengePacket readPacket(Die die, byte[] packedPsource) {
			AuthenticateChallengePacket e = new AuthenticateChallengePacket();
			e.fromBytes(die, packedPsource);
			return e;
		}
		
		@Override
		public AuthenticateChallengePacket getInstance() {
			return new AuthenticateChallengePacket();
		}
	};
	
	@Override
	public ByteBuffer fromBytes(Die die,byte[] packetsource) {
		ByteBuffer buffer = super.fromBytes(die,packetsource);
		
		// Masking with 0xFF stops sign extension. Without it, a byte 0x80 would become -128 and
		// set all upper bits when ORed.
		int byte1 = buffer.get() & 0xFF;
		int byte2 = buffer.get() & 0xFF;
		int byte3 = buffer.get() & 0xFF;
		int byte4 = buffer.get() & 0xFF;
		
		// Bytes are least-significant first: 0x78, 0x56, 0x34, 0x12 give 0x12345678.
		int challenge = byte1 | (byte2 << 8) | (byte3 << 16) | (byte4 << 24);
		
		setChallengeValue(challenge);
		return buffer;
	}
	
	private void setChallengeValue(int b) {
		challenge = b;
	}
	
	public int getChallengeValue() {
		return challenge;
	}
	
	@Override
	public void handleReadResponse(Die die, int status) {
		// The kill flag is read once and used both to block the key write and to choose the
		// failure message.
		boolean toBeKilled = die.isKill();
		if (status == Constants.Status.STATUS_OK.index() && !toBeKilled) {
			AuthenticateKeyPacket popet = DiceController.generateAuthenticationResponsePacket(challenge);
			
			// The send time is recorded before the write request goes out.
			DiceController.setAuthenticationPacketSentTime(die, System.currentTimeMillis());
			
			DiceController.sendPacket(new WriteRequest(UUIDs.Key, popet), die);
		} else {
			DiceController.markDieAsFailure(die);
			DiceController.kill(die);
			DiceController.disableAuthTimerConditionally();
			// A killed die is reported as deauthenticated, while a bad status is reported with its
			// numeric value.
			DiceControllerNotifier.notifyConnectionListenersConnectionFailed(
					die, 
					toBeKilled ? new AuthenticationException("Die " + die.getAddress() + " has been deauthenticated") 
							   : new AuthenticationException("Die " + die.getAddress() + "has failed to authenticate: Status: " + status)
					);
		}
	}
}
