/*
 * Retrofit definition of the update check: a GET whose path carries the os value and which sends
 * the given Authorization header.
 */
package net.alnelin.alice.common.network.update;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public interface UpdateCheckService {
    @GET("/api/v1/appversion/{type}")
    Call<UpdateCheckResponse> checkUpdate(@Header("Authorization") String
                                                  authorization, @Path("type") String os);
}
