// Stand-in for the Facebook SDK's FacebookSdk (a sign-in service, not rebuilt).
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    /**
     * Empty here, unlike the real SDK, which initializes itself from the context.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
