/*
 * Calls a listener on its own thread after an initial delay, then again after every interval,
 * until interrupted.
 */
package us.nortera.android.sdk.timers;

public class TimerPeriodic extends Timer {
	private static String TAG = TimerPeriodic.class.getSimpleName();
	
	private long interval;
	
	public TimerPeriodic(long timeout, TimeoutListener listener, long interval) {
		super(TAG, timeout, listener);
		this.interval = interval;
	}

	public void run() {
		try {
			Thread.sleep(timeout);
			
			// A null listener ends the thread after the first delay; otherwise the loop stops once
			// an interrupt reaches a sleep.
			while(listener != null) {
				listener.onTimeout();
				// The interval counts from the end of each callback, so calls drift by the
				// callback's run time.
				Thread.sleep(interval);
			}
		} catch (InterruptedException e) {
			// interrupted: the timer is stopped
		}
	}

	public void interrupt() {
		super.interrupt();
	}
}
