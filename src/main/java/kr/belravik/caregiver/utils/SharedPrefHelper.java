/*
 * Stores and reads single string and boolean values by key in a SharedPreferences instance. A
 * subclass must assign prefs before any call, because every method dereferences it.
 */
package kr.belravik.caregiver.utils;

import android.content.SharedPreferences;

/**
 * Reads and writes single preference values; subclasses set prefs.
 */
public class SharedPrefHelper {
    protected SharedPreferences prefs;

    public void setSharedPreferences(String key, String value) {
        // Each setter opens its own editor and uses apply(), which changes memory at once and
        // writes to disk in the background, so two setter calls are two separate edits.
        prefs.edit().putString(key, value).apply();
    }

    public void setSharedPreferences(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getSharedPreferences(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getSharedPreferences(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
