/*
 * Collects string constants that name a preferences store and the keys kept in it.
 */
package xyz.fenveza.relaxation.util

object Pref {

    @JvmField
    val PRIVATE_KEY: String = "close_key"
    @JvmField
    val OPEN_KEY: String = "open_key"

    const val PREF_NAME = "status_app"
    const val DEV_UID = "pref_dev_uid"
    const val DEVICE_TOKEN = "device_token"
    const val PREF_BG_PLAY = "pref_bg_play"
    const val PREF_AUTO_PLAY = "pref_auto_play"
    const val LANGUAGE: String = "locale_selected_language"
    const val CURRENT_RESOLUTION = "current_resolution"
    const val NEED_REFRESH = "need_refresh"
    const val MAX_RESOLUTION = "max_res"
    const val FB_TOKEN = "pref_fb_token"
    const val LOGGED = "LOGGED"
    const val GOOGLE_SUBSCRIPTION = "google_subscription"
    const val AMAZON_SUBSCRIPTION = "amazon_subscription"

}
