/*
 * Callback the progress dialog invokes once the user confirms cancelling a run.
 */
package org.tornenex.rnai.poolq.gui;

public interface PoolQRunCancelledListener {
    public void poolQRunCancelled();
}
