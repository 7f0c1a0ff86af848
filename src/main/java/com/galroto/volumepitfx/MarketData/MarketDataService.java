package com.galroto.volumepitfx.MarketData;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public interface MarketDataService {
    /**
     * The market-data server is this machine unless the system property marketdata.url names
     * another address; it is read once, when getInstance first builds the service.
     */
    String DEFAULT_URL = "http://127.0.0.1:8080/";
    /**
     * In seconds, applied to the read, connect and write timeouts alike.
     */
    int TIMEOUT_TIME = 30;

    /**
     * One snapshot of all five data sets for every pair.
     */
    @GET("/data")
    Call<MarketDataHolder> getData();

    class Factory {
        private static MarketDataService service;

        public static MarketDataService getInstance() {
            // Built on first use. A later change to marketdata.url takes effect only if this field
            // is reset, as MarketDataTest does.
            if (service == null) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(TIMEOUT_TIME, TimeUnit.SECONDS)
                        .connectTimeout(TIMEOUT_TIME, TimeUnit.SECONDS)
                        .writeTimeout(TIMEOUT_TIME, TimeUnit.SECONDS)
                        .build();
                Retrofit retrofit = new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .baseUrl(System.getProperty("marketdata.url", DEFAULT_URL))
                        .build();
                service = retrofit.create(MarketDataService.class);
            }
            return service;
        }
    }
}
