/*
 * Callback that a timer thread runs, on that thread, when its delay elapses.
 */
package us.nortera.android.sdk.timers;

public interface TimeoutListener {
	public void onTimeout();
}
