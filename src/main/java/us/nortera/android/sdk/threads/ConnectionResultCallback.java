package us.nortera.android.sdk.threads;

import us.nortera.android.sdk.Die;

/**
 * All the callbacks for reporting a success/failure of a 
 * Die connexion attempt.
 *
 */
public interface ConnectionResultCallback {
    /**
     * Called at most once per DieConnectorThread, guarded by its notificationPosted flag.
     */
    public void dieConnectionOK(Die die);
    public void dieConnectionFail(Die die, Exception e);
}
