package data;

import android.content.Context;

import com.beldavan.radyo7.model.Frequency;
import com.beldavan.radyo7.model.Station;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a JSON array of stations or frequencies and hands the list to the callback before the
 * constructor returns. Malformed JSON hands an empty list with the error's message instead.
 */
public class FrequencyLoader {

    public interface Callback {
        void onLoaded(List list, String error, double progress);
    }

    public FrequencyLoader(String json, DataType type, Context context, Callback callback) {
        Type listType = type == DataType.STATIONS
                ? new TypeToken<ArrayList<Station>>() {}.getType()
                : new TypeToken<ArrayList<Frequency>>() {}.getType();
        List list;
        try {
            list = new Gson().fromJson(json, listType);
        } catch (JsonParseException e) {
            callback.onLoaded(new ArrayList(), String.valueOf(e.getMessage()), 0);
            return;
        }
        callback.onLoaded(list, null, 1);
    }
}
