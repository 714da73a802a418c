/*
 * Shows one help text in a WebView, chosen by the title passed in the launching intent.
 * Launcher.launch stores the title under KEY_TITLE and starts the activity. onCreate reads the
 * title back and sets it as the screen title. It then loads the matching help item from
 * AppConfigDao on a background coroutine, swaps VERSION_TAG for a fixed version string, and
 * switches to the main thread to hand the HTML to the WebView.
 */
package dk.evbefen.borgertip.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import dk.evbefen.borgertip.BaseBorgertipActivity
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.db.dao.AppConfigDao

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject

class HelpTextActivity : BaseBorgertipActivity() {

    private val appConfigDao: AppConfigDao by inject()

    companion object {
        const val KEY_TITLE = "title"
        // Placeholder in the stored help text that onCreate replaces with a fixed version string
        // before display.
        const val VERSION_TAG = "{VERSION}"
    }

    class Launcher {
        fun launch(context: Context, helpTitle: String) =
            Intent(context, HelpTextActivity::class.java).apply {
                putExtra(KEY_TITLE, helpTitle)
                context.startActivity(this)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_text)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // If the title extra is missing, nothing is loaded and the WebView stays empty.
        intent.extras?.getString(KEY_TITLE)?.let { title ->
            setTitle(title)
            GlobalScope.launch {
                val text = appConfigDao.getHelpItemByTitle(title).text
                    .replace(VERSION_TAG, "3.2.5(3020500)")
                // The WebView may only be touched on the main thread, hence the switch after the
                // database read.
                withContext(Dispatchers.Main) {
                    // loadData reads the text as a data URL, so it is percent-encoded first;
                    // otherwise a '%' or '#' in it garbles or cuts off the page.
                    findViewById<WebView>(R.id.helpWebView).loadData(Uri.encode(text), "text/html", "UTF-8")
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }


}
