/*
 * Wraps a private SharedPreferences file opened once in the constructor, with a single editor
 * shared by all put and remove calls. Writes are staged on that editor and only reach the file
 * when commitChanges is called. The getters read the SharedPreferences object directly, so a value
 * put but not yet committed is not returned. Callers must therefore commit between a write and a
 * read that depends on it.
 */
package com.galmeza.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps a named SharedPreferences file and its editor.
 */
public final class PrefsHelper {
    private Context context = null;
    private SharedPreferences preferences = null;
    /**
     * Public and shared, so any holder can stage changes on it; all of them are written together
     * by the next commitChanges.
     */
    public SharedPreferences.Editor editor = null;
    public PrefsHelper(Context context, String storageName) {
        this.context = context;
        this.preferences = this.context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    public final void commitChanges() {
        // commit writes synchronously on the calling thread; its boolean result is dropped, so a
        // failed write is not reported.
        this.editor.commit();
    }

    public final void remove(String key) {
        this.editor.remove(key);
    }

    public final void putInt(String key, int value) {
        this.editor.putInt(key, value);
    }

    public final void putLong(String key, long value) {
        this.editor.putLong(key, value);
    }

    public final void putString(String key, String value) {
        this.editor.putString(key, value);
    }

    public final void putBoolean(String key, boolean value) {
        this.editor.putBoolean(key, value);
    }

    public final int getInt(String key, int defaultValue) {
        return this.preferences.getInt(key, defaultValue);
    }

    public final long getLong(String key, long defaultValue) {
        return this.preferences.getLong(key, defaultValue);
    }

    public final String getString(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }
}
