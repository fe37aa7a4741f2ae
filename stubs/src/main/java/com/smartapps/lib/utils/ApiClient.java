// Working replacement for the maker's marketing library (com.smartapps.lib): Retrofit client.
package com.smartapps.lib.utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the marketing API. The base URL is a setting ("server.url").
 * Callbacks run on the main thread, as Retrofit does on a device.
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        String baseUrl = System.getProperty("server.url", "http://127.0.0.1:8089") + "/";
        // Built again when the setting changes, so a run can point it at another server.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
