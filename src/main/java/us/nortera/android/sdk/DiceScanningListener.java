/*
 * Callbacks through which BluetoothManipulator reports scan start, failure, end and each die
 * found.
 */
package us.nortera.android.sdk;

/**
 * Scan events from BluetoothManipulator.
 */
public interface DiceScanningListener {
    void onNewDie(Die die);

    void onScanStarted();

    void onScanFailed();

    void onScanFinished();
}
