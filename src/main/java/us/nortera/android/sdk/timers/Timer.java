/*
 * Base thread for the timers, holding the delay in milliseconds and the listener that each
 * subclass's run method sleeps on and then calls.
 */
package us.nortera.android.sdk.timers;

abstract class Timer extends Thread {
	private static String TAG;
	
	long timeout;

	TimeoutListener listener;
	
	Timer(String TAG, long timeout, TimeoutListener listener) {
		// The tag becomes this thread's name.
		super(TAG);
		this.timeout = timeout;
		this.listener = listener;
	}

	public void interrupt() {
		super.interrupt();
	}

	public abstract void run();
}
