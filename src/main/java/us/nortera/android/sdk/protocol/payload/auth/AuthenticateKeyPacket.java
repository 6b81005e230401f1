/*
 * Holds an eight-slot key that getData serializes as the payload of the key write, and handles
 * that write's response. On OK it requests a read of UUIDs.ChallengeStatus. On any other status it
 * marks the die as failed, kills it, calls disableAuthTimerConditionally and notifies connection
 * listeners with an AuthenticationException.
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
 * Writes an authentication key
 * 
 * @see DataPacketFactory
 * @see ReadRequest
 */
public class AuthenticateKeyPacket extends DataPacket {
   private static final String TAG = AuthenticateKeyPacket.class.getSimpleName();

	public static final DataPacketFactory<AuthenticateKeyPacket> CREATOR = new DataPacketFactory<AuthenticateKeyPacket>() {
		@Override
		public AuthenticateKeyPacket readPacket(Die die, byte[] packedPsource) {
			AuthenticateKeyPacket e = new AuthenticateKeyPacket();
			e.fromBytes(die, packedPsource);
			return e;
		}
		
		@Override
		public AuthenticateKeyPacket getInstance() {
			return new AuthenticateKeyPacket();
		}
	};
	
	/**
	 * Slots are 0 to 7. setKey throws ArrayIndexOutOfBoundsException for any other position, and
	 * unset slots stay 0.
	 */
	private int[] key = new int[8];	
	
	public void setKey(int position, int i) {
		key[position] = i;
	}
	
	@Override
	public ByteBuffer getData() {
		ByteBuffer packetsource = ByteBuffer.allocate(key.length);
		
		// Each int is cut to its low byte, so 0x1FF is sent as 0xFF. The payload is always eight
		// bytes.
		for(int k: key) packetsource.put((byte)k);
		
		return packetsource;
	}

	@Override
	public void handleWriteResponse(Die die, int status) {
		if (status == Constants.Status.STATUS_OK.index()) {
			// Only an OK status moves on to reading the challenge status.
			DiceController.sendPacket(new ReadRequest(UUIDs.ChallengeStatus), die);	
		} else {
			DiceController.markDieAsFailure(die);
			DiceController.kill(die);
			DiceController.disableAuthTimerConditionally();
			DiceControllerNotifier.notifyConnectionListenersConnectionFailed(die, new AuthenticationException("Die " + die.getAddress() + "has failed to write authentication key: Status: " + status));
		}
	}

}
