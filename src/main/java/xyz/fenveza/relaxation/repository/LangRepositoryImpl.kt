/*
 * Collects the app's string resources whose names start with "vcw_" or "local_", keys each by an
 * md5 of an id-prefixed text, and overlays server translations for the current app language.
 * Construction scans the resources and fetches the language map in the background. getLocalization
 * refetches that map, sets the default locale and fills allStrings, asking the server to translate
 * any text it lacks. getStringLang reads the result, falling back to the bundled text and then to
 * its own input. These maps are plain collections written from coroutines, with no locking in this
 * class.
 */
package xyz.fenveza.relaxation.repository

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject
import xyz.fenveza.relaxation.BuildConfig
import xyz.fenveza.relaxation.R
import xyz.fenveza.relaxation.Utils.DeviceData
import xyz.fenveza.relaxation.Utils.LocaleManager
import xyz.fenveza.relaxation.api.Api
import xyz.fenveza.relaxation.api.AppRest
import xyz.fenveza.relaxation.api.model.toJson
import xyz.fenveza.relaxation.api.model.request.Lang
import xyz.fenveza.relaxation.api.model.request.LangReq
import xyz.fenveza.relaxation.api.model.request.PersonalDataReq
import xyz.fenveza.relaxation.api.model.request.TransWord
import xyz.fenveza.relaxation.util.PrefService

class LangRepositoryImpl(val context: Context) : LangRepository {

    private val apiRest: Api = AppRest().api()
    private val prefService: PrefService by inject(PrefService::class.java)

    /**
     * Translated or default text by hashed key, filled only by getLocalization; while empty,
     * getStringLang falls back to defaultStrings.
     */
    private val allStrings = HashMap<String, String>()
    private var mapLang: Map<String, String> = hashMapOf()
    /**
     * Maps translationKey(text) to that text, so two resources with identical text share one
     * entry.
     */
    private val defaultStrings: HashMap<String, String> = HashMap()
    /**
     * Texts of "local_" resources; translationKey and getTranslated check membership here to
     * choose the app-specific id over "global".
     */
    private val localStrings: ArrayList<String> = ArrayList()

    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.e(TAG, exception.message ?: "")
    }

    init {
        fetchLocaleSting()
        // A failure here is only logged by exceptionHandler, and mapLang then stays empty until
        // getLocalization succeeds.
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            mapLang = apiRest.appSettings().languages
        }
    }

    private fun fetchLocaleSting() {
        val resources = context.resources
        val defaultResources = Resources(
            resources.assets,
            resources.displayMetrics,
            Configuration(resources.configuration).apply {
                locale = Locale.ENGLISH
            }
        )

        val fields = R.string::class.java.fields
        for (j in fields.indices) {
            val packageName: String = context.packageName
            try {
                // Strings with other name prefixes are never indexed, so getStringLang returns
                // such text unchanged apart from the "{n}" replacement.
                if (fields[j].name.startsWith("vcw_") || fields[j].name.startsWith("local_")) {
                    val resId = context.resources.getIdentifier(
                        fields[j].name,
                        "string",
                        packageName
                    )
                    // A "local_" string is recorded by its text, so translationKey later hashes it
                    // under the app-specific id instead of "global".
                    if (fields[j].name.startsWith("local_")) {
                        localStrings.add(context.getString(resId))
                    }
                    // translationKey reads localStrings, so the add above must run first or a
                    // local_ text would be hashed under "global".
                    defaultStrings[translationKey(context.getString(resId))] =
                        context.getString(resId)
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message!!)
            }
        }
    }

    override fun getLang(lang: String): LiveData<Boolean> {
        return liveData {
            try {
                // When the stored language already matches, the call succeeds without any network
                // request.
                if (lang == prefService.language) {
                    Log.e(TAG, "lang short")
                    emit(true)
                    return@liveData
                }
                val langReq = LangReq(Lang(lang), prefService.deviceId)
                // The response is ignored; success only means the request did not throw.
                apiRest.getLang(langReq.toJson())
                Log.e(TAG, "lang long")
                emit(true)
            } catch (e: Exception) {
                Log.e(TAG, "Exception=$e")
                emit(false)
            }
        }
    }

    override fun changeLang(): LiveData<Boolean> {
        return liveData {
            try {
                val lang = LocaleManager.getAppLang(context)
                Log.e(TAG, "changeLang $lang")
                apiRest.editPersonalData(
                    PersonalDataReq(
                        prefService.deviceId.toString(),
                        PersonalDataReq.Fields(lang)
                    ).toJson()
                )
                emit(true)
            } catch (e: Exception) {
                emit(false)
            }
        }
    }

    override fun getLocalization(): LiveData<Boolean> {
        return liveData {
            try {
                // Replaces whatever map the background fetch in init stored.
                mapLang = apiRest.appSettings().languages
                LocaleManager.setDefaultLocale(context, mapLang.keys)
                Log.e(TAG, "LangRepo = ${mapLang.size}")

                val appLang = LocaleManager.getAppLang(context)
                Log.e(TAG, "getLocalization $appLang")
                val locList = apiRest.getLocalization(Lang(appLang).toJson())
                // Null when the response has no entry for appLang, in which case every key below
                // is sent to getTranslated.
                val listLoc = locList[appLang]
                defaultStrings.keys.forEach {
                    // The default goes in first, so each key has an entry even when no translation
                    // exists.
                    allStrings[it] = defaultStrings[it].toString()
                    // Missing server translations are requested for later
                    if (!listLoc?.get(it).isNullOrEmpty()) {
                        allStrings[it] = listLoc?.get(it)!!
                    } else getTranslated(it, defaultStrings[it].toString())
                }
                emit(true)
            } catch (e: Exception) {
                Log.e(TAG, "Exception ${e.message}")
                emit(false)
            }
        }
    }

    override fun getTranslated(key: String, value: String) {
        // Uses the same id rule as translationKey, but the key passed here is already the hash and
        // value is the raw text.
        val id = if (localStrings.contains(value)) {
            // For an application id "a.b.relax" this yields "relax".
            BuildConfig.APPLICATION_ID.substring(BuildConfig.APPLICATION_ID.lastIndexOf(".") + 1)
        } else "global"

        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            apiRest.getTranslated(
                TransWord(
                    LocaleManager.getAppLang(context),
                    key,
                    value,
                    id
                ).toJson()
            )
        }
    }

    override fun getStringLang(string: String): String {
        // For "Hello", the translated text is tried first, then the bundled text, then "Hello"
        // itself.
        val str = allStrings[translationKey(string)] ?: defaultStrings[translationKey(string)] ?: string
        // The replacement applies to fallback results too, so "{n}" becomes a line break even in
        // untranslated input.
        return str.replace(oldValue = "{n}", newValue = "\n")
    }

    override fun getMapLang() = mapLang

    private fun translationKey(str: String): String {
        val id = if (localStrings.contains(str)) {
            BuildConfig.APPLICATION_ID.substring(BuildConfig.APPLICATION_ID.lastIndexOf(".") + 1)
        } else "global"
        // For a non-local "Hello" this hashes "global.Hello".
        return DeviceData.md5("$id.$str")
    }

    companion object {
        const val TAG = "LangRepo"
    }
}
