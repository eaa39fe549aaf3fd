/*
 * Wraps one private SharedPreferences file, opened by name, with a single long-lived editor. The
 * setters only stage values on that editor; nothing reaches the file until commit, which saves
 * every staged change at once.
 */
package com.domain.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * @describe: 域名助手的存储，一个SharedPreferences文件
 */
public final class PrefStore
{
    public SharedPreferences preferences = null;
    public SharedPreferences.Editor editor = null;

    public PrefStore(Context context, String name)
    {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public final int getInt(String key)
    {
        // A missing key reads as 0, so a stored 0 can't be told apart from an absent key.
        return preferences.getInt(key, 0);
    }

    public final void setInt(String key, int value)
    {
        editor.putInt(key, value);
    }

    public final void setLong(String key, long value)
    {
        editor.putLong(key, value);
    }

    public final void setString(String key, String value)
    {
        editor.putString(key, value);
    }

    public final boolean commit()
    {
        // Synchronous write that returns whether the save succeeded.
        return editor.commit();
    }
}
