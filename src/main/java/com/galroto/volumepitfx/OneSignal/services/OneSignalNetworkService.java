/*
 * Declares a Retrofit interface for reading notifications from the OneSignal REST API, with a
 * nested factory that lazily builds one shared client. On its first call, getInstance builds an
 * OkHttp client with 30-second read, connect and write timeouts and a Gson-converting Retrofit,
 * then caches the generated service. Later calls reuse that cached service, and getRetrofit
 * exposes the underlying Retrofit.
 */
package com.galroto.volumepitfx.OneSignal.services;

import com.galroto.volumepitfx.OneSignal.Notification;
import com.galroto.volumepitfx.OneSignal.NotificationsHolder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OneSignalNetworkService {
    String BASE_URL = "https://onesignal.com";
    int TIMEOUT_TIME = 30;

    /**
     * The offset query parameter pages through the list, and the token is sent as given in the
     * Authorization header.
     */
    @GET("/api/v1/notifications")
    Call<NotificationsHolder> getNotifications(@Header("Authorization") String token, @Query("app_id") String appId, @Query("offset") int offset);

    /**
     * The id argument fills the {id} path segment.
     */
    @GET("/api/v1/notifications/{id}")
    Call<Notification> getNotification(@Header("Authorization") String token, @Query("app_id") String appId, @Path("id") String id);

    class Factory {
        private static OneSignalNetworkService service;
        private static Retrofit retrofit;
        private static final String TAG = "OneSignalNetworkService";

        public static OneSignalNetworkService getInstance() {
            // This builds the client only once, so the timeouts and base URL in effect on the
            // first call are kept for the process.
            if (service == null) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(TIMEOUT_TIME, TimeUnit.SECONDS)
                        .connectTimeout(TIMEOUT_TIME, TimeUnit.SECONDS)
                        .writeTimeout(TIMEOUT_TIME, TimeUnit.SECONDS)
                        .build();
                retrofit = new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .baseUrl(System.getProperty("onesignal.url", BASE_URL))
                        .build();
                service = retrofit.create(OneSignalNetworkService.class);
            }
            return service;
        }

        /**
         * This returns null until getInstance has run once.
         */
        public static Retrofit getRetrofit() {
            return retrofit;
        }
    }
}
