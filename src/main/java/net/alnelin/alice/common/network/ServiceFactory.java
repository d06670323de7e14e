/*
 * Builds a fresh Retrofit client on each call, using API_BASE_URL with Gson conversion, and
 * returns an implementation of the requested service interface.
 */
package net.alnelin.alice.common.network;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class ServiceFactory {

    public <T> T create(Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConstants.API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(service);
    }
}
