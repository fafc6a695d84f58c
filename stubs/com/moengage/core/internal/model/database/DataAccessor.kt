// Stand-in of the host SDK's core storage (not part of this module): an instance's key-value
// preferences, kept in SharedPreferences.
package com.moengage.core.internal.model.database

import android.content.SharedPreferences

class DataAccessor(val preference: PreferenceStore)

class PreferenceStore(private val preferences: SharedPreferences) {
    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun getLong(key: String, defaultValue: Long) = preferences.getLong(key, defaultValue)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getString(key: String): String? = preferences.getString(key, null)

    fun removeKey(key: String) = preferences.edit().remove(key).apply()
}
