/*
 * Implements DiceScanningListener with empty callbacks, so subclasses override only the scan
 * events they need.
 */
package us.nortera.android.sdk;

public class DiceScanningAdapter implements DiceScanningListener {
    @Override
    public void onNewDie(Die die) {

    }

    @Override
    public void onScanStarted() {

    }

    @Override
    public void onScanFailed() {

    }

    @Override
    public void onScanFinished() {

    }
}
