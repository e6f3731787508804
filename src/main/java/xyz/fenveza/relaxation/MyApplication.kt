/*
 * Sets up the process-wide services at start and exposes the running instance statically, so Java
 * code can reach the logged-in user, the billing client and the app language. onCreate stores the
 * instance before anything else, so getInstance works from then on; an earlier call fails because
 * the lateinit field is still unset. Koin gets one module: the preferences, the language
 * repository and LangPresenter are single shared objects, while each screen presenter is built
 * anew on every request.
 */
package xyz.fenveza.relaxation

import android.app.Application
import android.os.Build
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp
import com.orhanobut.hawk.Hawk
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import xyz.fenveza.relaxation.Utils.LocaleManager
import xyz.fenveza.relaxation.entity.relax_app_model.User
import xyz.fenveza.relaxation.purchase.GoogleBillingClientLifecycle
import xyz.fenveza.relaxation.repository.LangRepository
import xyz.fenveza.relaxation.repository.LangRepositoryImpl
import xyz.fenveza.relaxation.ui.presenters.AuthPresenter
import xyz.fenveza.relaxation.ui.presenters.LangPresenter
import xyz.fenveza.relaxation.ui.presenters.PrivacyPresenter
import xyz.fenveza.relaxation.ui.presenters.SettingsPresenter
import xyz.fenveza.relaxation.ui.presenters.VideoPresenter
import xyz.fenveza.relaxation.util.PrefService

class MyApplication : Application() {

    private var user: User? = null

    /**
     * Built on first access rather than in onCreate.
     */
    val billingClientLifecycle by lazy { GoogleBillingClientLifecycle(this) }

    /** The app language code, sent with the catalogue requests. */
    val lang: String
        get() = LocaleManager.getAppLang(this)

    private val appModule = module {
        single { PrefService(androidContext()) }
        single<LangRepository> { LangRepositoryImpl(androidContext()) }
        single { LangPresenter(get()) }
        factory { AuthPresenter(androidContext()) }
        factory { VideoPresenter(androidContext()) }
        factory { SettingsPresenter(androidContext()) }
        factory { PrivacyPresenter(androidContext()) }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Hawk.init(this).build()
        FacebookSdk.sdkInitialize(this)
        AppEventsLogger.activateApp(this)
        // Initialises Firebase only when no app exists yet, so a second initialisation is avoided.
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
        // startKoin throws while a context is already running; stopping it first lets onCreate run
        // again in the same process.
        stopKoin()
        startKoin {
            androidContext(this@MyApplication)
            modules(appModule)
        }
    }

    fun getUser_2(): User? = user

    fun setUser(user: User?) {
        this.user = user
    }

    companion object {
        private lateinit var instance: MyApplication

        @JvmStatic
        fun getInstance(): MyApplication = instance

        /** Amazon devices (Fire TV) buy through the Amazon Appstore instead of Google Play. */
        @JvmStatic
        fun isFire(): Boolean = Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
    }
}
