package com.lanranex.ecoa10.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String key-value store over the application's SharedPreferences
 */
public class PreferenceStore {
    private final SharedPreferences preferences;
    private final boolean synchronous;

    /**
     * @param context     application context
     * @param owner       owning package; a store name not starting with it is prefixed with it
     * @param name        store name
     * @param synchronous true to write each change before returning
     */
    public PreferenceStore(Context context, String owner, String name, boolean synchronous) {
        String fileName = name.startsWith(owner) ? name : owner + "." + name;
        this.preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        this.synchronous = synchronous;
    }

    /**
     * @return the stored value, or null if the key is missing
     */
    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        save(preferences.edit().putString(key, value));
    }

    public void clear() {
        save(preferences.edit().clear());
    }

    private void save(SharedPreferences.Editor editor) {
        if (synchronous) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
