/*
 * Outcome of an asynchronous request: the response text, or the failure.
 */
package net.alnelin.alice.common.network;

public interface ResponseCallback {
    public void onSuccess(String response);
    public void onFailure(Exception e);
}
