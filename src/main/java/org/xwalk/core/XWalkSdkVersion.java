package org.xwalk.core;

/* package */ class XWalkSdkVersion {

    // The current SDK version.
    public static final int SDK_VERSION = 1;

    // Algorithm and expected hash of the XWalk APK file.
    public static final String XWALK_APK_HASH_ALGORITHM = "SHA-256";
    /**
     * Only consulted when VERIFY_XWALK_APK is true, which it is not in this build.
     */
    public static final String XWALK_APK_HASH_CODE = "6fd3002c5ca9a1f55ed51e92233ed4626120c266efea9d9746058c995ece68c4";

    // Flag to verify Crosswalk APK. "true" means to verify.
    public static final boolean VERIFY_XWALK_APK = false;

}
