/*
 * Builds the shared Retrofit client. Configure must run before API.Service is used, and it also
 * creates the Gson instance that Promise uses to read error bodies.
 */
package br.com.calvovio.pdv7.WS2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class API {

    public static Gson gson;
    public static IAPI Service;

    public static void Configure(String server) {
        try {
            // Dates in request and response JSON use this pattern in the device's default time
            // zone, with no zone or milliseconds.
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            OkHttpClient httpclient = new OkHttpClient().newBuilder()
                    .connectTimeout(45, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            // Retrofit throws if the URL is malformed or its path does not end in "/"; the catch
            // below then leaves Service null.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(httpclient)
                    .baseUrl(server)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    // the main thread, as Retrofit does by itself on a device
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            Service = retrofit.create(IAPI.class);
        } catch (Exception ex) {
            Service = null;
        }
    }
}
