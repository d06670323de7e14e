/*
 * Retrofit endpoint that posts a SecureKeyBody for the client id in the path and replies with an
 * AuthResponse.
 */
package net.alnelin.alice.common.network.auth;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ClientAuthService {
    @POST("/api/v1/auth/client/{clientId}")
    Call<AuthResponse> getAuthToken(@Path("clientId") String clientId, @Body SecureKeyBody body);
}
