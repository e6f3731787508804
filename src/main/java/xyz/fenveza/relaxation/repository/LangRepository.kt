package xyz.fenveza.relaxation.repository

import androidx.lifecycle.LiveData

/**
 * The backend's languages and translations of the app texts, looked up by displayed text.
 */
interface LangRepository {
    fun getLang(lang: String): LiveData<Boolean>
    fun changeLang(): LiveData<Boolean>
    fun getLocalization(): LiveData<Boolean>
    fun getTranslated(key: String, value: String)
    fun getStringLang(string: String): String
    fun getMapLang(): Map<String, String>
}
