/*
 * Builds the Retrofit instances that turn the endpoint declarations into HTTP calls, each with
 * Gson conversion and one shared connect, read and write timeout from AppConfig. The plain client
 * and the fixed-URL client are built once and kept in static fields. The authenticated client is
 * rebuilt on every call and adds a bearer header from the shared User.token.
 */
package com.nortetix.API;

import com.nortetix.Class.User;
import com.nortetix.Utils.AppConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Cached plain client: null until the first getClient call, then reused, so the timeouts and
     * base URL read on that first call stay fixed.
     */
    private static Retrofit retrofit;
    /**
     * Holds the latest authenticated client; getAuthClient replaces it on every call and never
     * reads it back.
     */
    private static Retrofit retrofitAuth;
    private static Retrofit retrofitV1;

    public static Retrofit getClient() {

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getAuthClient() {

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // User.token is read as each request is sent, not when the client is built, so a
                // token set later also applies to clients already returned; a null token yields
                // the text "Bearer null".
                Request newRequest = request.newBuilder()
                        .addHeader("Authorization", "Bearer " + User.token)
                        .build();
                return chain.proceed(newRequest);
            }
        });

        retrofitAuth = new Retrofit.Builder()
                    .baseUrl(AppConfig.API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();

        return retrofitAuth;
    }

    public static Retrofit getV1Client() {

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(AppConfig.API_CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        if (retrofitV1 == null) {
            // Uses its own fixed base URL, which ends with a slash as Retrofit requires, and is
            // cached after the first call like the plain client.
            retrofitV1 = new Retrofit.Builder()
                    .baseUrl("https://portal.chargeservice.example:8443/service/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofitV1;
    }
}
