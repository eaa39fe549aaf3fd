// Stand-in for the outside preference wrapper: one SharedPreferences file with a pending editor.
package com.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void put(String key, String value) {
        editor.putString(key, value);
    }

    public void put(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void commit() {
        editor.commit();
    }
}
