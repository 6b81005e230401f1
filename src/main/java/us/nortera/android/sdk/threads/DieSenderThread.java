/*
 * Base for per-die sender threads. Packets from addPacketToSend wait in a queue, and the
 * subclass's run loop passes each one to startSendingPacket. That method starts a TimerOneShot,
 * whose expiry calls the subclass's onTimeout, and a DiePacketSendUnitThread that does the write.
 * isSendingInProgress stays true while that unit thread is alive. interrupt() stops the timer and
 * the unit and clears running.
 */
package us.nortera.android.sdk.threads;

import java.util.concurrent.LinkedBlockingQueue;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.basic.DicePacket;
import us.nortera.android.sdk.timers.TimeoutListener;
import us.nortera.android.sdk.timers.TimerOneShot;

abstract class DieSenderThread extends DieThreadAbstract implements TimeoutListener {
	/**
	 * Milliseconds a subclass sleeps between checks while a unit is still alive.
	 */
	protected static final long intervalBetweenQueueCheck = 40L;
	protected static String TAG = DieSenderThread.class.getSimpleName();
	/**
	 * Static, so it is shared by every sender thread, and the sendingTimeout of the most recently
	 * built one applies to all.
	 */
	private static long timeout = 700L;
	
	/**
	 * Unbounded, so add never blocks the caller.
	 */
	protected LinkedBlockingQueue<DicePacket> packetsToSendQueue = new LinkedBlockingQueue<DicePacket>();
	protected DicePacket currentPacket;
	
	protected TimerOneShot currentTimer;
	protected DiePacketSendUnitThread currentSendUnit;
	
	protected boolean running;
	
	protected String sGotPacket;
	protected String sSendingInProgress;
	protected String sPacketSent;
	protected String sStartSending;
	protected String sAddPacket;
	
	protected DieSenderThread(Die die, long sendingTimeout) {
		super(die, getThreadName(TAG, die));
		
		// Set timeout.
		
		timeout = sendingTimeout;
		
		// Few strings for SDKLog.
		
		sGotPacket = KEY + "Got a packet from the queue.";
		sSendingInProgress = KEY + "sending in progress... sleeping...";
		sPacketSent = KEY + "Packet has been sent.";
		sStartSending = KEY + " "
				      	    	   + "startSendingPacket(..), "
			                       + "starting sending packet to die " + die.getAddress();
		
		sAddPacket = KEY + " "
				   				+ "addPacketToSend(..), "
				   				+ "adding a packet to send to die " + die.getAddress();
	}
	
	public synchronized void addPacketToSend(DicePacket packet) {
		packetsToSendQueue.add(packet);
	}
	
	// Checks if we are sending any bytes right now.
	protected boolean isSendingInProgress() {
		// Stays true after the packet is written until the unit's thread has ended.
		return currentSendUnit != null && currentSendUnit.isAlive();
	}
	
	@Override
	public synchronized void interrupt() {
		// The timer and unit are stopped only while running, but the thread itself is always
		// interrupted.
		if (running) {
			if(currentTimer != null && !currentTimer.isInterrupted()){
				currentTimer.interrupt();
				currentTimer = null;
			}
			
			if(currentSendUnit != null && !currentSendUnit.isInterrupted()){
				currentSendUnit.interrupt();
				currentSendUnit = null;
			}
			
			running = false;
		}
		
		super.interrupt();
	}
	
	// Starts the timeout timer and a send unit for the packet.
	protected synchronized void startSendingPacket(DicePacket packet){
		currentPacket = packet;
		
		// The timer is started before the unit, so the timeout covers the whole write; this thread
		// is its listener.
		currentTimer = new TimerOneShot(timeout, this);
        
		if(currentTimer != null){
			currentTimer.start();
		}
		
		currentSendUnit = new DiePacketSendUnitThread(die, currentPacket);
		
		if(currentSendUnit != null){
			currentSendUnit.start();
		}
	}
	
	@Override
	public abstract void onTimeout();
}
