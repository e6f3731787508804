package xyz.fenveza.relaxation.util

import android.content.Context
import java.util.UUID
import xyz.fenveza.relaxation.Provider.PrefManager
import xyz.fenveza.relaxation.entity.relax_app_model.User

/**
 * The device, session and playback settings, kept in the same preferences file and value formats
 * as PrefManager ("LOGGED" and "SUBSCRIBED" as the string "TRUE", "UHD" as an int), so both read
 * what either writes.
 */
class PrefService(private val context: Context) {

    private val prefs = context.getSharedPreferences(Pref.PREF_NAME, Context.MODE_PRIVATE)

    /** The id the backend gave this device; 0 until the device is registered. */
    var deviceId: Long
        get() = prefs.getLong(Pref.DEV_UID, 0L)
        set(value) = prefs.edit().putLong(Pref.DEV_UID, value).apply()

    /** The random unique id this installation registers with, made on first use. */
    val deviceToken: String
        get() = prefs.getString(Pref.DEVICE_TOKEN, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(Pref.DEVICE_TOKEN, it).apply() }

    var openKey: Long
        get() = prefs.getLong(Pref.OPEN_KEY, 0L)
        set(value) = prefs.edit().putLong(Pref.OPEN_KEY, value).apply()

    var privateKey: String?
        get() = prefs.getString(Pref.PRIVATE_KEY, null)
        set(value) = prefs.edit().putString(Pref.PRIVATE_KEY, value).apply()

    /** The app language code chosen or defaulted by LocaleManager; null before either. */
    var language: String?
        get() = prefs.getString(Pref.LANGUAGE, null)
        set(value) = prefs.edit().putString(Pref.LANGUAGE, value).apply()

    fun getCurrentResolution(): Int = prefs.getInt(Pref.CURRENT_RESOLUTION, 720)

    fun storeCurrentResolution(resolution: Int) =
        prefs.edit().putInt(Pref.CURRENT_RESOLUTION, resolution).apply()

    fun storeAutoPlayable(autoPlay: Boolean) = prefs.edit().putBoolean(Pref.PREF_AUTO_PLAY, autoPlay).apply()

    fun storeBgPlayable(bgPlay: Boolean) = prefs.edit().putBoolean(Pref.PREF_BG_PLAY, bgPlay).apply()

    fun isBgPlayable(): Boolean = prefs.getBoolean(Pref.PREF_BG_PLAY, false)

    fun isSubscribed(): Boolean = prefs.getString("SUBSCRIBED", "") == "TRUE"

    fun getMaxResolution(): Int = prefs.getInt(Pref.MAX_RESOLUTION, 0)

    fun isUhd(): Boolean = prefs.getInt("UHD", 0) > 0

    /** The Play purchase (its original JSON) sent with the next stored-session login. */
    fun storeGoogleSubs(purchaseJson: String) =
        prefs.edit().putString(Pref.GOOGLE_SUBSCRIPTION, purchaseJson).apply()

    val googleSubs: String?
        get() = prefs.getString(Pref.GOOGLE_SUBSCRIPTION, null)

    fun isLoggedIn(): Boolean = prefs.getString(Pref.LOGGED, "") == "TRUE"

    fun storeRefresh(needRefresh: Boolean) = prefs.edit().putBoolean(Pref.NEED_REFRESH, needRefresh).apply()

    fun removeUser() =
        prefs.edit().remove("pref_user").remove(Pref.LOGGED).remove("SUBSCRIBED")
            .remove(Pref.MAX_RESOLUTION).remove("UHD").apply()

    fun storeIsLoggedIn(user: User) = User.storeUser(PrefManager(context), user)
}
