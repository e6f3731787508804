/*
 * Shows either the terms of service or the privacy policy as HTML in a WebView. onCreate picks
 * which by an int extra, sets the toolbar title through LangPresenter, and attaches one shared
 * observer to the matching presenter LiveData. The observer then loads each non-null response's
 * description into the WebView.
 */
package xyz.fenveza.relaxation.ui.activities

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import org.koin.java.KoinJavaComponent.inject
import xyz.fenveza.relaxation.R
import xyz.fenveza.relaxation.api.model.PrivacyResponse
import xyz.fenveza.relaxation.ui.presenters.LangPresenter
import xyz.fenveza.relaxation.ui.presenters.PrivacyPresenter

class PolicyActivity : AppCompatActivity() {

    private val presenterLang by inject(LangPresenter::class.java)

    private val presenter by inject(PrivacyPresenter::class.java)
    /**
     * Assigned in onCreate; the observer skips any response that arrives while this is still null.
     */
    var webView: WebView? = null

    /**
     * Shared by both branches of onCreate, so each document is rendered the same way.
     */
    private val observer = Observer<PrivacyResponse?> {
        if (it != null && webView != null) {
            Log.e("observer", "" + it.description)
            // Loaded with a base URL so the HTML is not parsed as a data URI: "#" and "%" stay
            // text, and the UTF-8 encoding keeps non-ASCII text correct.
            webView!!.loadDataWithBaseURL(null, it.description, "text/html", "UTF-8", null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        webView = findViewById(R.id.web_view)
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        // Turned on before observing, so any script in the loaded HTML can run.
        webView?.settings?.javaScriptEnabled = true
        // The caller passes the id of the menu entry that opened this screen
        if (intent.getIntExtra("R.id.term_and_services", 0) == R.id.term_and_services) {
            toolBar.title = getStringRes(R.string.vcw_term_and_services)
            presenter.termOfService.observe(this, observer)
        } else {
            toolBar.title = getStringRes(R.string.vcw_policy_privacy)
            presenter.privacyPolicy.observe(this, observer)
        }
        setSupportActionBar(toolBar)
        // The non-null assertion holds because setSupportActionBar has just installed the toolbar
        // as the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow acts like the back button and closes this screen.
            super.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * getString resolves the resource first; that text is then passed to getStringLang for the
     * selected language.
     */
    private fun getStringRes(resId: Int): String {
        return presenterLang.getStringLang(getString(resId))
    }

}
