/*
 * Request body that Gson writes as a single secureKey field.
 */
package net.alnelin.alice.common.network.auth;

import com.google.gson.annotations.SerializedName;

public class SecureKeyBody {
    @SerializedName("secureKey")
    public String secureKey;
}
