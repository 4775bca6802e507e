/*
 * Builds one shared Retrofit setup for AppConstants.BASE_URL with Gson conversion and an OkHttp
 * client that passes every call through ChuckInterceptor, then creates and caches the two API
 * service proxies on demand. Callers obtain the object through getInstance(context) and then ask
 * it for getConfigService or getOnlineService. The service caches are static, so every caller gets
 * the same proxies once they exist.
 */
package app.network;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import ru.gardaro.flamelauncher.network.api.ConfigApiService;
import ru.gardaro.flamelauncher.network.api.OnlineApiService;

import app.common.AppConstants;
import app.net.gson.GsonConverterFactory;

import com.readystatesoftware.chuck.ChuckInterceptor;

public class ApiClient {

    /**
     * Holds the single shared instance; only the Context passed on the first getInstance call
     * reaches the interceptor, and later contexts are ignored.
     */
    public static volatile ApiClient instance;
    /**
     * Static caches filled on the first request, from the retrofit of whichever instance asks
     * first.
     */
    public static volatile ConfigApiService configService;
    public static volatile OnlineApiService onlineService;
    public Retrofit retrofit;


    public ApiClient(Context context) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.SECONDS)
                .readTimeout(30000L, TimeUnit.SECONDS)
                .build();

        // Requests go through the client from createHttpClient, which is the last client handed to
        // the builder, so its 30-second limits and interceptor apply.
        this.retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.BASE_URL)
                .client(client)
                .client(createHttpClient(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

    }

    /**
     * The check and the creation both run under the class lock, so concurrent first calls produce
     * only one instance.
     */
    public static ApiClient getInstance(Context context) {
        synchronized (ApiClient.class) {
            if (instance != null) return instance;
            synchronized (ApiClient.class) {
                instance = new ApiClient(context);
                return instance;
            }
        }
    }

    /**
     * The proxy is created on the first call and the same object is returned afterwards.
     */
    public ConfigApiService getConfigService() {
        synchronized (this) {
            if (configService != null) return configService;
            synchronized (ConfigApiService.class) {
                configService = retrofit.create(ConfigApiService.class);
                return configService;
            }
        }
    }

    public OnlineApiService getOnlineService() {
        synchronized (this) {
            if (onlineService != null) return onlineService;
            synchronized (OnlineApiService.class) {
                onlineService = retrofit.create(OnlineApiService.class);
                return onlineService;
            }
        }
    }

    /**
     * callTimeout caps the whole call at 30 seconds, redirects included, while the read and write
     * limits apply per operation.
     */
    public final OkHttpClient createHttpClient(Context context) {
        return new OkHttpClient.Builder()
                .addInterceptor(new ChuckInterceptor(context))
                .callTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build();
    }

}
