/*
 * Reads the one-byte authentication result and decides whether the handshake continues. Unlike
 * AuthenticateChallengePacket, fromBytes wraps the raw bytes itself without calling
 * super.fromBytes, so the first byte of packetsource is the result. handleReadResponse moves on to
 * a SystemInformation read only when the operation status is OK and the result is 2.
 */
package us.nortera.android.sdk.protocol.payload.auth;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.basic.ReadRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.UUIDs;

/**
 * Reads result of an authentication, if successful move on to reading system info
 * 
 * @see DataPacketFactory
 * @see ReadRequest
 */
public class AuthenticateStatusPacket extends DataPacket {
    private static final String TAG = AuthenticateStatusPacket.class.getSimpleName();
    
    /**
     * Starts at STATUS_OK's index, 0. If fromBytes never runs, that value fails the check in
     * handleReadResponse.
     */
    private int auth_status = Constants.Status.STATUS_OK.index();
    
    public static final DataPacketFactory<AuthenticateStatusPacket> CREATOR = new DataPacketFactory<AuthenticateStatusPacket>() {
		@Override
		public AuthenticateStatusPacket readPacket(Die die, byte[] packedPsource) {
			AuthenticateStatusPacket e = new AuthenticateStatusPacket();
			e.fromBytes(die, packedPsource);
			return e;
		}
		
		@Override
		public AuthenticateStatusPacket getInstance() {
			return new AuthenticateStatusPacket();
		}
	};
	
	@Override
	public ByteBuffer fromBytes(Die die,byte[] packetsource) {
		ByteBuffer buffer = ByteBuffer.wrap(packetsource);
		
		// The masked value lies in 0 to 255. An empty array throws BufferUnderflowException.
		int receivedstatus = buffer.get() & 0xFF;
		
		auth_status = receivedstatus;
		
		return buffer;
	}
    
	@Override
	public void handleReadResponse(Die die, int status) {
		// Both conditions must hold. For example, status 0 with auth_status 1 takes the failure
		// branch.
		if(status == Constants.Status.STATUS_OK.index() && auth_status == 2) {			
			DiceController.sendPacket(new ReadRequest(UUIDs.SystemInformation), die);
		} else {
			DiceController.markDieAsFailure(die);
			DiceController.kill(die);
			DiceController.disableAuthTimerConditionally();
			// The message carries both the operation status and the authentication result, so
			// either cause can be told apart.
			DiceControllerNotifier.notifyConnectionListenersConnectionFailed(die, new AuthenticationException("Die " + die.getAddress() + "has failed to authenticate: Operation status: " + status + " Authentication status: " + auth_status));
		}
	}

}
