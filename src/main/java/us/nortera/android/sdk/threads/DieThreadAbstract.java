/*
 * Base thread for per-die work that keeps the die and a log prefix KEY of the form "[address] ".
 */
package us.nortera.android.sdk.threads;

import us.nortera.android.sdk.Die;

class DieThreadAbstract extends Thread {
	protected Die die;
	protected String KEY;

	protected DieThreadAbstract(Die die, String name){
		super(name);
		
		this.die = die;
		
		KEY = "[" + die.getAddress() + "]" + " ";
	}
	
	/**
	 * Builds thread names as TAG::address, for example DieReadThread::address.
	 */
	public static String getThreadName(String TAG, Die die) {
		return TAG + "::" + die.getAddress();
	}
}
