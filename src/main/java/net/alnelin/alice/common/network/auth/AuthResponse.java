/*
 * Gson model of an auth reply, whose token sits at resultBody.secureKey.
 */
package net.alnelin.alice.common.network.auth;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {

    public static class AuthToken {
        @SerializedName("secureKey")
        public String secureKey;
    }

    @SerializedName("resultBody")
    public AuthToken resultBody;
}
