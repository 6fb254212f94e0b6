package cn.seltedex.ubibot_mini_android.services

import android.content.Context
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject
import org.json.JSONTokener

/**
 * SharedPreferences only allows to store raw string. Thus in this class, we use a simple way to store JSON content -
 * just convert it to raw string before storage, and parse it from raw string after lookup.
 */
object UbiLocalStorageService {
    private const val PREFERENCE_KEY = "cn.ubibot.app"

    /**
     * Holds the key strings only; it is never instantiated.
     */
    sealed class Key {
        companion object {
            const val Account = "ubi-account"
            const val AgreedTerms = "ubi-agreed-terms"
            const val Server = "ubi-server"
        }
    }

    /**
     * Any call before "applicationContext" is bound as a Context throws.
     */
    private val applicationContext: Context
        get() {
            return UbiInjectService.get<Context>("applicationContext")
        }

    suspend fun setJSON(key: String, value: JSONObject) {
        // The coroutine resumes synchronously, so the work runs on the caller's thread.
        suspendCoroutine<Unit> { continuation ->
            val preferences = applicationContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)
            // With the help of `apply` instead of `commit`, we can execute the code in a fire-and-forget manner.
            // The change is made in memory immediately and written to disk asynchronously.
            preferences.edit().run {
                putString(key, value.toString())
                apply()
            }
            continuation.resume(Unit)
        }
    }

    suspend fun getJSON(key: String): JSONObject? = suspendCoroutine { continuation ->
        val preferences = applicationContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)
        val rawString = preferences.getString(key, null)
        // Yields null when the key is missing, the text is malformed, or it holds a non-object
        // value such as an array.
        val json = try { JSONTokener(rawString).nextValue() as JSONObject } catch (e: Exception) { null }
        continuation.resume(json)
    }

    suspend fun getString(key: String): String? = suspendCoroutine { continuation ->
        val preferences = applicationContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)
        continuation.resume(preferences.getString(key, null))
    }

    suspend fun setString(key: String, value: String) {
        suspendCoroutine<Unit> { continuation ->
            val preferences = applicationContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)
            // With the help of `apply` instead of `commit`, we can execute the code in a fire-and-forget manner.
            // The change is made in memory immediately and written to disk asynchronously.
            preferences.edit().run {
                putString(key, value)
                apply()
            }
            continuation.resume(Unit)
        }
    }

    suspend fun clear(key: String) {
        suspendCoroutine<Unit> { continuation ->
            val preferences = applicationContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)
            preferences.edit().run {
                remove(key)
                apply()
            }
            continuation.resume(Unit)
        }
    }

    suspend fun removeAll(
        includedAgreedTerms: Boolean = false
    ) {
        suspendCoroutine<Unit> { continuation ->
            val preferences = applicationContext.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE)
            // Read before clearing, because clear would wipe it.
            val agreedTerms = preferences.getString(Key.AgreedTerms, null)
            preferences.edit().run {
                // SharedPreferences applies clear before any puts in the same edit, so the
                // restored value survives.
                clear()
                // Terms agreement is kept unless includedAgreedTerms is true.
                if (!includedAgreedTerms && agreedTerms != null) {
                    putString(Key.AgreedTerms, agreedTerms)
                }

                apply()
            }
            continuation.resume(Unit)
        }
    }
}
