/*
 * Retrofit endpoints relative to ApiClient's base URL; each returns an RxJava Observable that
 * makes its request when subscribed, and getTracks puts key in the path, so key jazz requests
 * tracks/jazz.
 */
package data;

import com.beldavan.radyo7.model.Station;
import com.beldavan.radyo7.model.Tracks;

import java.util.ArrayList;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiService {

    @GET("stations")
    Observable<ArrayList<Station>> getStations();

    @GET("tracks/{key}")
    Observable<Tracks> getTracks(@Path("key") String key);

    @GET("tracks")
    Observable<Map<String, Tracks>> getAllTracks();
}
