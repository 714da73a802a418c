/*
 * Lets the user pick a backend environment and switch the app over to it. onCreate ties the view
 * model's progress, error and list LiveData to the screen, then asks the view model for the URL
 * list; filterByCategory folds that list into one entry per group and fills the spinner. Picking a
 * spinner entry stores it in selectedMap and prefs.environment, and the button then writes that
 * entry's URLs and the endpoints derived from its group into preferences and restarts from the
 * splash screen.
 */
package dk.evbefen.borgertip.dynamic_url

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import dk.obrovex.android.v2pc.dynamic_url.models.DynamicUrlItem
import dk.evbefen.borgertip.BaseBorgertipActivity
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.dynamic_url.models.DynamicUrlFilterdata
import dk.evbefen.borgertip.splash.SplashScreen
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences

import org.koin.android.ext.android.inject

class DynamicUrlActivity : BaseBorgertipActivity() {
    /**
     * Maps a group name to its merged entry; it is assigned only in filterByCategory, which also
     * installs the listener that reads it.
     */
    lateinit var filterMap: HashMap<String, DynamicUrlFilterdata>
    /**
     * Stays null until the spinner reports a selection, and the button does nothing while it is
     * null.
     */
    var selectedMap: DynamicUrlFilterdata? = null
    private val vm: DynamicViewModel by inject()

    var authurls = arrayListOf<DynamicUrlItem>()
    var serverurls = arrayListOf<DynamicUrlItem>()

    val prefs: BorgertipPrefs by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_url)
        vm.onProgressObserver.observe(
            this,
            Observer<Boolean> {
                // A null value changes nothing; true shows the refresh indicator and hides the
                // content, false does the reverse.
                it?.let {
                    findViewById<SwipeRefreshLayout>(R.id.jobDetailsProgress).isRefreshing = it
                    if (it)
                        findViewById<ConstraintLayout>(R.id.cl_layout).visibility = View.GONE
                    else
                        findViewById<ConstraintLayout>(R.id.cl_layout).visibility = View.VISIBLE
                }
            }
        )

        // The reason a request failed stays shown until OK is tapped.
        vm.apiErrorObserver.observe(this, Observer {
            it?.let {
                Snackbar.make(findViewById(R.id.jobDetailsProgress), it, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, {})
                    .show()
            }
        })

        // A null or empty list leaves the spinner without an adapter, so nothing can be selected.
        vm.onEnvironmentSuccess.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                filterByCategory(it)
            }
        })
        findViewById<Button>(R.id.bt_set_url).setOnClickListener {
            if (selectedMap != null) {
                val appPrefrences = AppPrefrences(this@DynamicUrlActivity)
                // Each value is stored twice: in a property of prefs and under a string key in
                // AppPrefrences.
                prefs.authBaseUrl = selectedMap!!.urlAuth
                appPrefrences.setStringValue("auth_base_url", selectedMap!!.urlAuth)
                prefs.endPoint = selectedMap!!.urlServer
                appPrefrences.setStringValue("endpoints", selectedMap!!.urlServer)
                if ("dk.borgertip.ishoj".equals("dk.borgertip.aab", ignoreCase = true)) {
                    prefs.imageEndPoint = selectedMap!!.urlServer + "FileServiceV1/DownloadHandler.ashx?reference="
                    appPrefrences.setStringValue("image_endpoint", selectedMap!!.urlServer + "FileServiceV1/DownloadHandler.ashx?reference=")

                }  else {
                    // A group named production, in any letter case, gets the production file host;
                    // every other group gets the test file host.
                    if(selectedMap!!.group.equals("production",ignoreCase = true)){
                        prefs.imageEndPoint = "https://files.vendor.example/FileServiceV1/DownloadHandler.ashx?reference="
                        appPrefrences.setStringValue("image_endpoint", "https://files.vendor.example/FileServiceV1/DownloadHandler.ashx?reference=")
                    } else{
                        prefs.imageEndPoint = "https://testfiles.vendor.example/FileServiceV1/DownloadHandler.ashx?reference="
                        appPrefrences.setStringValue("image_endpoint", "https://testfiles.vendor.example/FileServiceV1/DownloadHandler.ashx?reference=")
                    }
                }

                // The match ignores case, so a group named Test counts as test; any group that is
                // neither production nor test is treated as development.
                if(selectedMap!!.group.equals("production",ignoreCase = true)) {
                    prefs.notificaitonBaseURL = "https://uns.notify.example/"
                    prefs.environmentType = "PRODUCTION"
                } else {
                    if(selectedMap!!.group.equals("test",ignoreCase = true)) {
                        prefs.notificaitonBaseURL = "https://testuns.notify.example/"
                        prefs.environmentType = "TEST"
                    } else{
                        prefs.notificaitonBaseURL = "https://devuns.notify.example/"
                        prefs.environmentType = "DEVELOPMENT"
                    }
                }
                // The file service reuses the server URL of the chosen group.
                prefs.fileService = selectedMap!!.urlServer
                appPrefrences.setStringValue("file_service", selectedMap!!.urlServer)

                // finishAffinity closes this activity and those below it in the same task, so only
                // the newly started splash screen remains.
                startActivity(Intent(this@DynamicUrlActivity, SplashScreen::class.java))
                finishAffinity()
            }
        }
        // Runs after every observer and the button are set up; the list comes back through
        // onEnvironmentSuccess.
        vm.getDynamicUrlList(prefs)
    }

    // Merges the authentication and server URLs of each group into one entry per environment
    private fun filterByCategory(items: List<DynamicUrlItem>) {
        val set = HashSet<String>()
        // Built fresh on each list update, so groups from an earlier list do not linger.
        filterMap = hashMapOf<String, DynamicUrlFilterdata>()
        items.forEach {
            set.add(it.group)
            // An item whose type is exactly "authentication" fills the auth fields, any other type
            // fills the server fields, and a later item of the same group and kind overwrites the
            // earlier one. Example: (A, authentication, u1), (A, server, u2), (B, authentication,
            // u3) gives A with urlAuth u1 and urlServer u2, and B with auth fields only, its
            // server fields left as DynamicUrlFilterdata() creates them.
            if (filterMap.containsKey(it.group)) {
                if (it.type == "authentication") {
                    filterMap.get(it.group)!!.descriptionAuth = it.description
                    filterMap.get(it.group)!!.idAuth = it.id
                    filterMap.get(it.group)!!.urlAuth = it.url
                    filterMap.get(it.group)!!.group = it.group
                } else {
                    filterMap.get(it.group)!!.descriptionServer = it.description
                    filterMap.get(it.group)!!.idServer = it.id
                    filterMap.get(it.group)!!.urlServer = it.url
                    filterMap.get(it.group)!!.group = it.group
                }
            } else {
                val dynamicUrlFilterdata = DynamicUrlFilterdata()
                if (it.type == "authentication") {
                    dynamicUrlFilterdata.descriptionAuth = it.description
                    dynamicUrlFilterdata.idAuth = it.id
                    dynamicUrlFilterdata.urlAuth = it.url
                    dynamicUrlFilterdata.group = it.group
                    filterMap.put(it.group, dynamicUrlFilterdata)
                } else {
                    dynamicUrlFilterdata.descriptionServer = it.description
                    dynamicUrlFilterdata.idServer = it.id
                    dynamicUrlFilterdata.urlServer = it.url
                    dynamicUrlFilterdata.group = it.group
                    filterMap.put(it.group, dynamicUrlFilterdata)
                }
            }
        }
        Log.d("FilterDate", "" + (filterMap.size))

        // Spinner order follows the HashMap's key order, not the order of the fetched items.
        val list = ArrayList<String>(filterMap.keys)
        findViewById<Spinner>(R.id.categorySpinner).adapter = DynamicEnvironmentAdapter(this@DynamicUrlActivity, list)
        // Preselects the group saved by an earlier pick; if none matches, the spinner stays on its
        // first entry.
        for (i in 0 until list.size) {
            if (list.get(i).equals(prefs.environment))
                findViewById<Spinner>(R.id.categorySpinner).setSelection(i)
        }
        findViewById<Spinner>(R.id.categorySpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View, position: Int, id: Long) {
                // The choice goes into prefs.environment at once, before the button is tapped, and
                // that stored group is what the preselection above matches next time.
                selectedMap = filterMap.get(list[position])
                prefs.environment = selectedMap!!.group
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }
    }
}
