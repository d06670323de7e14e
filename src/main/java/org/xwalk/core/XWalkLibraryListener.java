package org.xwalk.core;

interface XWalkLibraryListener {
    /**
     * Result of matching the runtime library against the SDK build, passed to the error callbacks.
     */
    public enum LibraryStatus {
        MATCHED,
        NOT_FOUND,
        SIGNATURE_CHECK_ERROR,
        NEWER_VERSION,
        OLDER_VERSION,
    };

    public void onXWalkLibraryMatched();
    public void onXWalkLibraryCancelled();
    /**
     * Runtime and startup errors share a status and cause; the Throwable may describe why matching
     * failed.
     */
    public void onXWalkLibraryRuntimeError(XWalkLibraryListener.LibraryStatus status, Throwable e);
    public void onXWalkLibraryStartupError(XWalkLibraryListener.LibraryStatus status, Throwable e);

    // Called when a reflected method call could not be made.
    public void onMethodCallMissed(ReflectMethod method);
    // Called when creating an object through reflection failed.
    public void onObjectInitFailed(Object object);
}
