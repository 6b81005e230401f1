/*
 * Calls a listener once, on its own thread, after a delay in milliseconds.
 */
package us.nortera.android.sdk.timers;

public class TimerOneShot extends Timer {

	private static String TAG = TimerOneShot.class.getSimpleName();

	public TimerOneShot(long timeout, TimeoutListener listener) {
		super(TAG, timeout, listener);
	}
	
	public void run() {
		try {
			// An interrupt during this sleep skips the callback, but one arriving after the sleep
			// returns does not stop it.
			Thread.sleep(timeout);
			if(listener != null) {
				listener.onTimeout();
			}
		} catch (InterruptedException e) {
			// interrupted before the timeout: the timer is cancelled
		}
	}
	
	public void interrupt() {
		super.interrupt();
	}
}
