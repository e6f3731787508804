package xyz.fenveza.relaxation.ui.presenters

import androidx.lifecycle.LiveData
import xyz.fenveza.relaxation.repository.LangRepository

/**
 * What the screens ask of the localisation: translated texts, the language list, a language change
 * and the reload of the translations.
 */
class LangPresenter(private val repository: LangRepository) {

    fun getStringLang(string: String): String = repository.getStringLang(string)

    fun getMapLang(): Map<String, String> = repository.getMapLang()

    fun changeLang(): LiveData<Boolean> = repository.changeLang()

    fun getLocalization(): LiveData<Boolean> = repository.getLocalization()
}
