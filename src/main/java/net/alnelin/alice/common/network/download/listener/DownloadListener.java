/*
 * Callbacks a download task uses to report progress and its final outcome.
 */
package net.alnelin.alice.common.network.download.listener;

public interface DownloadListener {
    public void onUpdateProgress(int progress);
    public void onFailure();
    public void onCompleted();
    public void onCancelled();
}
