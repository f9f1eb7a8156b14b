package data;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the station API once. Its base URL is the system property radyo7.api.url, by default the
 * stand-in station server on this machine.
 */
public class ApiClient {

    private static ApiService service;

    public static synchronized ApiService getService() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(System.getProperty("radyo7.api.url", "http://localhost:8089/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }
}
