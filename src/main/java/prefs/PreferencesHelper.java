/*
 * getInstance builds a fresh helper on every call, each over the same named private preferences
 * file; each setter writes one boolean with apply, which updates the in-memory values at once and
 * writes to disk in the background.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldavan.radyo7.R;

/**
 * The two flags HomeActivity sets, kept in the app's SharedPreferences.
 */
public class PreferencesHelper {

    private final SharedPreferences preferences;

    private PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(context.getString(R.string.preferences_name), Context.MODE_PRIVATE);
    }

    public static PreferencesHelper getInstance(Context context) {
        return new PreferencesHelper(context);
    }

    public void setFlagOne(boolean value) {
        preferences.edit().putBoolean("flag_one", value).apply();
    }

    public void setFlagTwo(boolean value) {
        preferences.edit().putBoolean("flag_two", value).apply();
    }
}
