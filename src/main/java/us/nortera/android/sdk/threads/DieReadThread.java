package us.nortera.android.sdk.threads;

import java.io.IOException;
import java.util.Map;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.InternalDieConnectionNotifier;
import us.nortera.android.sdk.protocol.DicePacketFactory;
import us.nortera.android.sdk.protocol.SLIPInputStream;
import us.nortera.android.sdk.protocol.basic.DicePacket;

/**
 * Reads SLIP-framed packets from the die's input stream and hands each one to DiceController until
 * the stream closes or is interrupted.
 */
public class DieReadThread extends DieThreadAbstract {
	private static final String TAG = DieReadThread.class.getSimpleName();
	
	private SLIPInputStream reader = null;
	private boolean reading = true;
	private Object readerLock = new Object();
	
	private Die die;
	
	private Map<Byte, DicePacketFactory<?>> readers;
	
	public DieReadThread(Die die, Map<Byte, DicePacketFactory<?>> readers) {
		super(die, getThreadName(TAG, die));
		
		this.die = die;
		this.readers = readers;
	}
	
	@Override
	public void run() {
		try{
		   	synchronized(readerLock){
		    	reader = new SLIPInputStream(die.getInputStream());
		    }
		}
		catch (Exception e){
			// A failure to open the stream is reported here once, and reading never starts.
			InternalDieConnectionNotifier.notifyConnectionLost(die);
			DiceControllerNotifier.notifyConnectionListenersConnectionLost(die);
			return;
		}
		
		// Not a loop on the reading flag: an interrupt() that comes between two packets clears the
		// flag, and the loss must still be reported, at the null reader check below.
		while (true) {
			SLIPInputStream nreader;
			
			synchronized(readerLock){
				nreader = reader;
			}

			// A null reader means interrupt() closed it: connection loss is reported and reading
			// stops.
			if(nreader == null){
				InternalDieConnectionNotifier.notifyConnectionLost(die);
				DiceControllerNotifier.notifyConnectionListenersConnectionLost(die);
				break;
			}
			else{
				DicePacket packet = null;

				try{
					packet = nreader.readPacket(die, readers);
					
					// A null packet ends the thread silently, without any connection-lost
					// notification.
					if(packet == null){
						return;
					}
				}
				catch (Exception e){
					InternalDieConnectionNotifier.notifyConnectionLost(die);
					DiceControllerNotifier.notifyConnectionListenersConnectionLost(die);
					return;
				}

				DiceController.addReceivedPacket(die, packet);
			}
		}
	}
	
	@Override
	public void interrupt() {
		if (reading) {
			synchronized(readerLock) {
				if (reader != null) {
					try{
						// Closing the stream unblocks a readPacket call that is waiting on the
						// socket. Interrupting the thread alone may not unblock it.
						reader.close();
						reader = null;
					}
					catch(IOException e){}
				}
			}
			
			reading = false;
		}
		
		super.interrupt();
	}
	
	@Override
	public boolean equals(Object o){
		boolean sameClass = o != null && o instanceof DieReadThread;
		
		if(!sameClass){
			return false;
		}
		
		DieReadThread t = (DieReadThread)o;
		
		boolean sameDie = (die != null && t.die != null) && die.getAddress().equals(t.die.getAddress());

		return sameDie;
	}
}
