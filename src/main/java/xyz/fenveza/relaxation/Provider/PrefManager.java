package xyz.fenveza.relaxation.Provider;

import android.content.Context;
import android.content.SharedPreferences;

import xyz.fenveza.relaxation.util.Pref;

/**
 * The app's key-value store for the Java screens. It shares the preferences file of PrefService, so
 * either one reads what the other writes. A missing key reads as "", 0 or false.
 */
public class PrefManager {

    public static final String IS_EMAIL_REGISTER = "IS_EMAIL_REGISTER";

    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(Pref.PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return pref.getString(key, "");
    }

    public void setString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return pref.getLong(key, 0);
    }

    public boolean getBooleanFalse(String key) {
        return pref.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        pref.edit().remove(key).apply();
    }
}
