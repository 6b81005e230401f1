/*
 * Writes one DicePacket to the die's output stream through a SLIPOutputStream on its own thread.
 * isSending is true only while writePacket runs. packetSent becomes true only after writePacket
 * returns, and stays false when the stream cannot be wrapped or the write throws.
 */
package us.nortera.android.sdk.threads;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.SLIPOutputStream;
import us.nortera.android.sdk.protocol.basic.DicePacket;

/**
 * Sends one packet on its own thread so the sender can interrupt it on timeout. It is created and
 * discarded per packet.
 */
class DiePacketSendUnitThread extends DieThreadAbstract {
	private static final String TAG = DiePacketSendUnitThread.class.getSimpleName();
	private DicePacket packet;
	
	private boolean sent;
	private boolean isSending;
	
	DiePacketSendUnitThread(Die die, DicePacket packet) {
		super(die, getThreadName(TAG, die));
		
		this.packet = packet;
		this.sent = false;
		this.isSending = false;
	}
	
	private void sendPacket() {
		SLIPOutputStream writer = null;
		
		try {
			// Failure to get or wrap the output stream leaves the packet unsent without throwing.
			writer = new SLIPOutputStream(die.getOutputStream());
		}
		catch (Exception e) {
			sent = false;
		}
		
		if (writer == null) {
			sent = false;
		}
		else {
			try {
				isSending = true;
				writer.writePacket(packet);
				sent = true;
			}
			catch(Exception e){
				isSending = false;
				return;
			}
			isSending = false;
		}
	}
	
	@Override
	public void run() {
		sendPacket();
	}
	
	boolean isSending() {
		return isSending;
	}
	
	boolean packetSent() {
		return sent;
	}
}
