package xyz.fenveza.relaxation.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import xyz.fenveza.relaxation.BuildConfig;

public class apiClient {
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers on the main thread, as Retrofit does by itself only where it detects Android.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }

    /** Logs a legacy answer that did not succeed. */
    public static void FormatData(Context context, Response<?> response) {
        if (!response.isSuccessful()) {
            Log.e("apiClient", response.code() + " " + response.message());
        }
    }
}
