/*
 * Callback for the result of an asynchronous task, identified by an integer code.
 */
package de.brineRia.utils.interfaces;

public interface OnAsyncTaskResultListener {

    /**
     * The result is typed as Object, so implementations must cast it themselves.
     */
    public void onTaskResult(int taskCode, Object result);
}
