/*
 * Builds a new Retrofit client on every call, so BASEURL is read at that moment; it uses Gson
 * conversion and delivers callbacks on the main thread through a Handler.
 */
package com.rendaza.milangames.Utility;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static APPApi getClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstent.BASEURL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return retrofit.create(APPApi.class);
    }
}
