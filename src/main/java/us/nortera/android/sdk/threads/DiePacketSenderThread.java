package us.nortera.android.sdk.threads;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.basic.DicePacket;

/**
 * Takes packets off the queue in order and sends them one at a time. A new send unit starts only
 * after the previous one is no longer alive.
 */
public class DiePacketSenderThread extends DieSenderThread {
	protected static final String TAG = DiePacketSenderThread.class.getSimpleName();

	public DiePacketSenderThread(Die die, long sendingTimeout) {
		super(die, sendingTimeout);
	}
	
	@Override
	public void run() {
		running = true;
		
		while(running){
            try {
            	// Waiting for the current packet to be sent.
            	// This is done by using synchronized for a
            	// single state check.

            	boolean isSendingInProg;
            	
            	synchronized(this){
            		// The state is read under the lock because onTimeout and interrupt may clear
            		// currentSendUnit at the same time.
            		isSendingInProg = isSendingInProgress();
            	}

            	if(isSendingInProg){
            		// Polls every intervalBetweenQueueCheck (40 ms) until the current unit thread
            		// ends.
            		Thread.sleep(intervalBetweenQueueCheck);
            	}
            	else{
            		// Livecycle of DiePacketSendUnits ends here.
            		// They are released only here when another
            		// unit is about to be created.
            		synchronized(this){
	            		if (currentSendUnit != null) {
	            			if (currentTimer != null) {
	                    		currentTimer.interrupt();
	                    		currentTimer = null;
	            			}
	                    	
	                    	// Currect unit is fully released here, so we set
	                    	// it to null, so isSendingInProgress() will notice it.
	                    	currentSendUnit = null;
	            		}
            		}
            		
            		// We take the whole packet and hand it off to a
            		// separate thread that sends it.
                	DicePacket packet = packetsToSendQueue.take();
                	
                	if (packet != null) {
                    	startSendingPacket(packet);
                    }
            	}
            } 
            catch (InterruptedException e) {
            	running = false;
            	break;
            }
		}
	}
	
	@Override
	public synchronized void onTimeout() {
		// When the timer fires while the unit is still writing, the unit is interrupted; the loop
		// moves on to the next packet once its thread has ended, so no two units write at once.
		if(isSendingInProgress() && !currentSendUnit.packetSent()){
			if(currentTimer != null){
				currentTimer.interrupt();
				currentTimer = null;
			}
			
			if(currentSendUnit != null){
				currentSendUnit.interrupt();
			}
		}
	}
	
	@Override
	public boolean equals(Object o){
		boolean sameClass = o != null && o instanceof DiePacketSenderThread;
		
		if(!sameClass){
			return false;
		}
		
		DiePacketSenderThread t = (DiePacketSenderThread)o;
		
		boolean sameDie = (die != null && t.die != null) && die.getAddress().equals(t.die.getAddress());

		return sameDie;
	}
}
