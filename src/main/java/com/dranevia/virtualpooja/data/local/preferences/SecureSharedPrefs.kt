/*
 * Keeps a coin balance, a pooja cost and arbitrary int and string values in one encrypted
 * preferences file that all methods share. Each call goes through getSharedPreferences, which
 * opens the file on first use and reuses it afterwards. addCoins and removeCoins read the stored
 * balance through getCoins, adjust it, and write it back through setCoins.
 */
package com.dranevia.virtualpooja.data.local.preferences

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

object SecureSharedPrefs {

    private const val PREFS_FILE_NAME = "virtual_pooja_prefs"
    private const val TOTAL_COINS = "total_coins"

    /**
     * Volatile so a thread that skips the lock still sees the reference another thread finished
     * setting.
     */
    @Volatile
    private var sharedPrefs: SharedPreferences? = null

    private fun createEncryptedSharedPrefs(context: Context): SharedPreferences{
        // The key material lives in the Android Keystore, and values are encrypted with
        // AES-256-GCM.
        val mainKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            PREFS_FILE_NAME,
            mainKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
    private fun getSharedPreferences(context: Context): SharedPreferences {
        // Double-checked: the fast path reads without locking, and the recheck inside synchronized
        // stops two threads from each creating the file wrapper.
        return sharedPrefs ?: synchronized(this) {
            sharedPrefs ?: createEncryptedSharedPrefs(context).also { sharedPrefs = it }
        }
    }

    /**
     * Adds coins to the total coins stored in SharedPreferences
     */
    fun addCoins(context: Context, coins: Int): Int {
        val currentCoins = getCoins(context)
        // Example: a stored 50 plus coins 20 gives 70, which is saved and returned. A negative
        // coins value lowers the balance.
        val newTotal = currentCoins + coins
        setCoins(context, newTotal)
        return newTotal
    }

    /**
     * Gets the current total coins from SharedPreferences
     */
    fun getCoins(context: Context): Int {
        // Returns 0 when no balance has ever been saved.
        return getSharedPreferences(context).getInt(TOTAL_COINS, 0)
    }

    fun getInt(context: Context, key: String, defaultValue: Int = 0): Int {
        return getSharedPreferences(context).getInt(key, defaultValue)
    }

    fun getPoojaCost(context: Context): Int {
        // Falls back to 100 until setPoojaCost stores a value.
        return getSharedPreferences(context).getInt("pooja_cost", 100)
    }

    fun getString(context: Context, key: String, defaultValue: String = ""): String {
        // The platform getter has a nullable type, so the default is applied again rather than
        // returning null.
        return getSharedPreferences(context).getString(key, defaultValue) ?: defaultValue
    }

    /**
     * Sets the total coins directly
     */
    fun setCoins(context: Context, coins: Int) {
        val editor = getSharedPreferences(context).edit()
        editor.putInt(TOTAL_COINS, coins)
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following getCoins sees the new total.
        editor.apply()
    }

    fun putInt(context: Context, key: String, value: Int) {
        val editor = getSharedPreferences(context).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun setPoojaCost(context: Context, coins: Int) {
        val editor = getSharedPreferences(context).edit()
        editor.putInt("pooja_cost", coins)
        editor.apply()
    }

    fun putString(context: Context, key: String, value: String) {
        val editor = getSharedPreferences(context).edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * Removes a specific amount of coins from the total
     * @return New total after removal
     */
    fun removeCoins(context: Context, coins: Int): Int {
        val currentCoins = getCoins(context)
        // No lower bound: 30 minus 50 stores and returns -20.
        val newTotal = currentCoins - coins
        setCoins(context, newTotal)
        return newTotal
    }
}
