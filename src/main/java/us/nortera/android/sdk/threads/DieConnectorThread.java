/*
 * Connects a die over Bluetooth RFCOMM on its own thread, with up to three attempts, and reports
 * the outcome to a ConnectionResultCallback only once. The first attempt uses an insecure socket
 * when the device class offers createInsecureRfcommSocketToServiceRecord, and the secure public
 * socket otherwise. The later attempts use the insecure socket or, through reflection,
 * createRfcommSocket on channel 1. A pairing-cancel broadcast for this die's address and onTimeout
 * from the timer given to addSimpleTimer both lead to cancel(), which stops further attempts and
 * can post the failure early. run() ends in fin(), which unregisters the receiver, stops the timer
 * and posts the result if cancel has not.
 */
package us.nortera.android.sdk.threads;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import us.nortera.android.sdk.BluetoothManipulator;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.SDKLog;
import us.nortera.android.sdk.timers.TimeoutListener;
import us.nortera.android.sdk.timers.TimerOneShot;

public class DieConnectorThread extends DieThreadAbstract implements TimeoutListener {
	private static final String TAG = DieConnectorThread.class.getSimpleName();
	
	/**
	 * Receives exactly one call per thread, either OK or fail, guarded by notificationPosted.
	 */
	private ConnectionResultCallback connectionResultCallback;
	private BluetoothSocket socket = null;
    /**
     * Set to true only by a successful socket.connect() in connectToDie, and never set back to
     * false afterwards.
     */
    private boolean connected = false;
	private boolean timedOut = false;
	/**
	 * True while run() is active; cancel() also clears it, so the pairing receiver ignores any
	 * later broadcasts.
	 */
	private boolean running = false;
	private TimerOneShot simpleTimer;
	private boolean canCreateInsecureConnection;
	private boolean notificationPosted;
	/**
	 * Set when the failure callback has gone out, so that fin() can close a socket whose connect
	 * finished after the failure was reported.
	 */
	private boolean failurePosted;
	/**
	 * Cleared by cancel() or by an interrupt during the first attempt; the second and third
	 * attempts run only while it is true.
	 */
	private boolean canReconnect;
	private Context mContext;
	
	/**
	 * Last exception seen by connectToDie, passed to dieConnectionFail. It stays null when an
	 * attempt fails because no socket could be created, or when cancel posts before any attempt
	 * has failed.
	 */
	private Exception connectionException;
	
	/**
	 * Keys for createSocket(short), which picks how the RFCOMM socket is built.
	 */
	private final short MODE_INSECURE  = 1;
	private final short MODE_PUBLIC    = 2;
	private final short MODE_HACK      = 666;
	
	private static final String ACTION_PAIRING_CANCEL = "android.bluetooth.device.action.PAIRING_CANCEL";
    private static final IntentFilter pairingCanceledFilter = new IntentFilter(ACTION_PAIRING_CANCEL);
	private final BroadcastReceiver pairingCanceledReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (ACTION_PAIRING_CANCEL.equals(intent.getAction())) {
	        	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        	
	        	// The broadcast is acted on only while an attempt is still pending and only for
	        	// this die's address, so a cancel for another device does not stop this
	        	// connection.
	        	if (!connected && running && device != null && die.getAddress().equals(device.getAddress())) {
	        		cancel();
	        	}
	        }
	    }
	};
	
	/**
	 * The receiver is registered here, but it is unregistered only in fin() at the end of run(),
	 * so the thread has to be started to release it.
	 */
	public DieConnectorThread(Die die, ConnectionResultCallback _connectionResultCallback, Context context) {
		super(die, getThreadName(TAG, die));
		connectionResultCallback = _connectionResultCallback;
		mContext = context;
		mContext.registerReceiver(pairingCanceledReceiver, pairingCanceledFilter);
		// Checked once, and the result decides the socket mode for all three attempts.
		canCreateInsecureConnection = canCreateInsecureConnection();
		notificationPosted = false;
		canReconnect = true;
		connectionException = null;
	}
	
	@Override
	public void run() {
		try{
    		
    		running = true;
    		
	    	// Trying to connect for the first time.
    		
    		if (canCreateInsecureConnection) {
    			connectToDie(MODE_INSECURE);
    		}
    		else {
    			connectToDie(MODE_PUBLIC);
    		}
    		
    	}catch(InterruptedException e){
    		closeSocket();
    		canReconnect = false;
    	}
		
	   	// A retry happens only if the last attempt did not connect and neither cancel nor timeout
	   	// has occurred.
	   	if (!connected && canReconnect && !timedOut) {
	   		// Second connection attempt.
	   		connectionException = null;
	   		
	   		try {
	   			if (canCreateInsecureConnection) {
		    		connectToDie(MODE_INSECURE);
		    	}
		    	else {
		    		connectToDie(MODE_HACK);
		    	}
	    	} 
	    	catch(InterruptedException e){
	    		closeSocket();
	    	}	
    	}
	   	
	   	if (!connected && canReconnect && !timedOut) {
	   		// Third connection attempt.
	   		connectionException = null;
	   		
	   		try {
	   			if (canCreateInsecureConnection) {
		    		connectToDie(MODE_INSECURE);
		    	}
		    	else {
		    		connectToDie(MODE_HACK);
		    	}
	    	} 
	    	catch(InterruptedException e){
	    		closeSocket();
	    	}	
    	}
	   	
		fin();
		
		running = false;
	}
	
	private void fin() {
		try {
			mContext.unregisterReceiver(pairingCanceledReceiver);
		}
		catch (IllegalArgumentException iae) {
			// The receiver may already have been unregistered.
			SDKLog.e(TAG, "Unregister pairing canceled reciever", iae);
		}
		
    	// Stops the timer so that onTimeout cannot fire after the attempts are over.
    	killTimer();
		
    	postNotification();
    	
    	// A connect that completed after a timeout or cancel had reported the failure is closed
    	// here, so the failed die keeps no open socket.
    	if (connected && failurePosted) {
    		closeSocket();
    	}
	}
	
	/**
	 * Synchronized with the notificationPosted flag, so that fin() on this thread and cancel()
	 * from the timer or receiver thread give a single callback. For example, if connected is true
	 * and timedOut is also true, the result reported is a failure.
	 */
	private synchronized void postNotification() {
		if (!notificationPosted) {
			notificationPosted = true;
			
			if (connected && !timedOut) {
				connectionResultCallback.dieConnectionOK(die);
			}
			else {
				failurePosted = true;
				connectionResultCallback.dieConnectionFail(die, connectionException);
			}
		}
	}
	
	/**
	 * Only stores the timer; killTimer() interrupts it and drops the reference.
	 */
	public void addSimpleTimer(TimerOneShot timer) {
        simpleTimer = timer;
    }
	
	/**
	 * Secure RFCOMM socket found by service UUID. On an IOException the socket field keeps its
	 * previous value, and that value is returned and stored on the die.
	 */
	private BluetoothSocket createSocket(Die die) {
		try {
			try {
				socket = die.getDevice().createRfcommSocketToServiceRecord(BluetoothManipulator.uuid);
    		} catch (IOException e) {}
    				die.setSocket(socket);
		} catch (SecurityException e) {}
				return socket;
	}
	
	/**
	 * Gets createRfcommSocket(int) by reflection and opens the given channel. Any reflection
	 * failure leaves the socket field unchanged.
	 */
	@SuppressWarnings("rawtypes")
	private BluetoothSocket createSocket(Die die, int chan){
        try {
            Method method;

            method = die.getDevice().getClass().getMethod("createRfcommSocket", new Class[] {int.class});

            socket = (BluetoothSocket) method.invoke(die.getDevice(), chan);
            die.setSocket(socket);
            
        } catch (SecurityException e){
        } catch (NoSuchMethodException e){
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {}
        
        return socket;
    }
	
	/**
	 * Returns true when the device class has createInsecureRfcommSocketToServiceRecord(UUID), that
	 * is, when getMethod succeeds.
	 */
	private boolean canCreateInsecureConnection() {
		@SuppressWarnings("rawtypes")
		Method method = null;
        
		try {
			method = die.getDevice().getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[] {UUID.class});
		} 
		catch (SecurityException e) {} 
        catch (NoSuchMethodException e) {} 
        catch (IllegalArgumentException e) {}
        
        return method != null;
	}
	
	/**
	 * Calls createInsecureRfcommSocketToServiceRecord through reflection with
	 * BluetoothManipulator.uuid. Failures leave the socket field unchanged.
	 */
	@SuppressWarnings("rawtypes")
	private BluetoothSocket createInsecureSocket(Die die, int chan){
		try {
            Method method;
            
            method = die.getDevice().getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[] {UUID.class});
            socket = (BluetoothSocket) method.invoke(die.getDevice(), BluetoothManipulator.uuid);
            die.setSocket(socket);

        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e){
        } catch (IllegalAccessException e){
        } catch (InvocationTargetException e){}
        
        return socket;
	}
	
	private void recreateDevice(){
		// Gets a fresh BluetoothDevice for the same address from the default adapter and replaces
		// the die's device with it.
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(die.getAddress());
		die.setDevice(dev);
	}
	
    /**
     * Maps a mode to a socket factory; a mode that is not listed returns null.
     */
    private BluetoothSocket createSocket(short mode){
    	BluetoothSocket s = null;
    	
    	switch(mode){
    		case MODE_INSECURE:
    			s = createInsecureSocket(die, 1);
    			break;
    		case MODE_PUBLIC:
    			s = createSocket(die);
    			break;
    		case MODE_HACK:
    			s = createSocket(die, 1);
    			break;
    	}
    	
    	return s;
    }

	/**
	 * Returns the connected flag. On any exception it closes the streams and the socket, clears
	 * the die's socket and keeps the exception for the failure report.
	 */
	private boolean connectToDie(short mode) throws InterruptedException {
		try {
			// Cancel any Bluetooth discovery operations (otherwise the connection would be slowed down).
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            
            // Recreating the device object instance to prevent
            // from remembering any states that might mess
            // up a connection.
            recreateDevice();
            
			socket = createSocket(mode);
            die.setSocket(socket);
            
            // A missing socket counts as a failed attempt with no exception recorded.
            if (die.getSocket() == null) {
            	connected = false;
            	return connected;
            }
        
            // Blocks until the remote side accepts or the connect throws.
            socket.connect();
            
            connected = true;
            connectionException = null;
		}
		catch (Exception e) {
			if (socket != null) {
				try {
					try {
						socket.getInputStream().close();
					}
					catch (Exception ex) {  }
					
					try {
						socket.getOutputStream().close();
					}
					catch (Exception ex) {  }
					
					socket.close();
					socket = null;
        			die.setSocket(null);
        		}
        		catch(IOException ex) {  }
			}
			
			connectionException = e;
		}
		
		return connected;
	}

	/**
	 * Synchronized and clears the reference, so a second call from cancel() or fin() does nothing.
	 */
	private synchronized void killTimer(){
    	if(simpleTimer != null && !simpleTimer.isInterrupted()){
    		simpleTimer.interrupt();
    		simpleTimer = null;
    	}
    }
	
	@Override
	public void onTimeout() {
		// Set before cancel() so that postNotification reports a failure even if connect succeeds
		// later, and run() skips the remaining attempts.
		timedOut = true;
		
		cancel();
	}
	
	/**
	 * Can run on the timer or broadcast thread as well as directly. It blocks retries, stops the
	 * timer and posts the result if nothing has been posted yet.
	 */
	public void cancel() {
		canReconnect = false;
		
		killTimer();
		
		// The socket is closed here only when run() has not started or has finished. While run()
		// is active, the socket is left for run() to close, in its attempt or in fin().
		if (!connected && !running && socket != null) {
			closeSocket();
		}
		
		if (!notificationPosted) {
			postNotification();
		}
		
		running = false;
	}
	
	/**
	 * Closes the input stream, output stream and socket, ignoring errors from the streams, then
	 * clears the die's socket. If socket.close() throws, both references are kept.
	 */
	private synchronized void closeSocket() {
		if (socket != null) {
			try {
				if (socket != null) {
					try {
						socket.getInputStream().close();
					}
					catch (Exception ex) {  }
					
					try {
						socket.getOutputStream().close();
					}
					catch (Exception ex) {  }
					
					socket.close();
				}
				
				socket = null;
    			die.setSocket(null);
			}
			catch(IOException e) {  }
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// Two connectors are equal when their dies have the same address, whatever their state.
		final boolean sameClass = (o != null && o instanceof DieConnectorThread);
		
		if (!sameClass) {
			return false;
		}
		
		final DieConnectorThread t = (DieConnectorThread)o;
		
		final boolean sameDie = ((die != null && t.die != null) && die.getAddress().equals(t.die.getAddress()));
		
		return sameDie;
	}
}
