/*
 * Shows a list of forms from the view model or, when started with a uuid extra, opens that form
 * for editing, and swaps the list for a form fragment once a form is chosen. LiveData observers
 * drive the refresh spinner, the list contents, which of the list or fragment holder is visible,
 * finishing on completion, and error snackbars. Back press removes the fragment and posts null, so
 * the fragment observer restores the list and the original title. Location callbacks from
 * BaseActivity toggle a GPS banner and save the latest coordinates to preferences.
 */
package dk.evbefen.borgertip.form

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.dynamic_url.location.BaseActivity
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences

import eu.davidea.flexibleadapter.FlexibleAdapter

import kotlinx.android.synthetic.main.activity_form.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

class FormActivity : BaseActivity() {

    companion object {
        private const val KEY_UUID = "uuidForm"
        private const val KEY_TITLE = "title"
        private const val FORM_FRAGMENT_TAG = "FORM_FRAGMENT"
        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        private const val KEY_PERMISSION_REQUEST_ID = 12
    }

    private val vm by viewModel<FormActivityViewModel>()
    /**
     * Starts empty; rows arrive through updateDataSet in the formItems observer.
     */
    private val adapter = FlexibleAdapter(listOf<FormAdapter>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form)

        //Set title
        val title = intent?.extras?.getString(KEY_TITLE)?.let {
            // The resolved title is kept in title so the fragment observer can restore it when the
            // list is shown again; with no title extra the form_list_title string is used instead.
            setTitle(it)
            it
        } ?: resources.getString(R.string.form_list_title).also { setTitle(it) }

        listSwipeRefresh.setColorSchemeResources(
            R.color.swipe_to_refresh_1,
            R.color.swipe_to_refresh_2,
            R.color.swipe_to_refresh_3
        )

        listSwipeRefresh.setOnRefreshListener {
            fetchOrEdit()
        }

        formsList.adapter = adapter

        // Returns true only when the row at position has a non-null item, which is then opened and
        // its name set as the header.
        adapter.addListener(FlexibleAdapter.OnItemClickListener { _, position ->
            adapter.getItem(position)?.item?.let { item ->

                vm.onFormSelected(item)

                //set the header as the name of the form
                setTitle(item.name)
                true
            } ?: false
        })

        formsList.layoutManager = LinearLayoutManager(this)

        vm.onListRefresh.observe(this, Observer {
            listSwipeRefresh.isRefreshing = it
        })
        vm.formItems.observe(this, Observer { data ->
            //If there is exactly one form in the list, request that form
            if (data.size == 1) {
                // With exactly one form it is opened at once, but the list is still updated below
                // so the adapter holds that one item.
                setTitle(data.first().item.name)
                vm.onFormSelected(data.first().item)
            }

            adapter.updateDataSet(data)
        })
        vm.onFormFragment.observe(this, Observer { fragment ->
            try {
                // When the posted fragment is null, the list is shown again, the holder is hidden
                // and the starting title comes back.
                GlobalScope.launch(Dispatchers.Main) {
                    if (fragment == null) {
                        formsList.visibility = View.VISIBLE
                        formFragmentHolder.visibility = View.GONE
                        setTitle(title)
                        return@launch
                    }

                    // The tag lets onBackPressed find this fragment later.
                    supportFragmentManager.beginTransaction()
                        .replace(dk.borgertip.ishoj.R.id.formFragmentHolder, fragment, FORM_FRAGMENT_TAG)
                        .commit()

                    formsList.visibility = View.INVISIBLE
                    formFragmentHolder.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                Log.e("Error", "")
            }
        })

        // Only an explicit true finishes the activity; false or null is ignored.
        vm.onFormCompleted.observe(this, Observer { completed ->
            if (completed == true) {
                finish()
            }
        })

        vm.showError.observe(this, Observer {
            // A snackbar appears only when contentIfNotHandled yields a message; the OK action has
            // an empty handler, so tapping it just dismisses the snackbar.
            it.contentIfNotHandled?.let { message ->
                Snackbar.make(formContentView, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok) { }
                    .show()
            }

        })

        //start fetching all forms

        fetchOrEdit()

        //Location tracking

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            // Fine location is requested only on API 23 and above, and only when it is not already
            // granted.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),KEY_PERMISSION_REQUEST_ID)
        }

        bt_turn_on_gps.setOnClickListener {
            openLocationSettings()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Any denied entry shows the snackbar; an empty grantResults shows nothing, because any on
        // an empty array is false.
        if (requestCode == KEY_PERMISSION_REQUEST_ID && grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            Snackbar.make(
                formContentView,
                R.string.location_denied_snackbar,
                Snackbar.LENGTH_LONG
            ).show()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun fetchOrEdit() {
        // A null or empty uuid extra loads all forms, and any other value opens that form for
        // editing.
        GlobalScope.launch {
            intent?.extras?.getString(KEY_UUID).let { uuid ->
                //If we dont have a uuid. fetch all forms
                if (uuid.isNullOrEmpty()) {
                    vm.fetchForms()
                } else {
                    vm.editForm(uuid)
                }
            }
        }
    }

    override fun onBackPressed() {
        // With zero or one item there is no list to go back to, since a single form was opened
        // automatically, so back leaves the activity.
        if (adapter.currentItems.isEmpty() || adapter.currentItems.size == 1) {
            super.onBackPressed()
            return
        }

        val fragment = supportFragmentManager.findFragmentByTag(FORM_FRAGMENT_TAG)
        if (fragment == null) {
            super.onBackPressed()
            return
        }

        supportFragmentManager.beginTransaction()
            .remove(fragment)
            .commit()

        // Posting null makes the onFormFragment observer show the list again and restore the
        // title.
        vm.onFormFragment.postValue(null)
    }

    /**
     * Builds the intents that start this screen; a null title makes onCreate fall back to the
     * default list title.
     */
    class Launcher {

        fun launch(context: Context, title: String? = null) {
            context.startActivity(getDefaultIntent(context, title))
        }

        /**
         * Adds the uuid extra, so fetchOrEdit edits that form instead of fetching the list.
         */
        fun launch(context: Context, uuid: String, title: String? = null) {
            context.startActivity(getDefaultIntent(context, title).apply {
                putExtra(KEY_UUID, uuid)
            })
        }

        private fun getDefaultIntent(context: Context, title: String?): Intent {
            return Intent(context, FormActivity::class.java).apply { putExtra(KEY_TITLE, title) }
        }
    }

    override fun updatedGpsStatus(isGpsOn: Boolean) {
        try{
            // The GPS banner is visible only while GPS is reported off.
            if(!isGpsOn){
                rl_gps_status.visibility = View.VISIBLE
            }else{
                rl_gps_status.visibility = View.GONE
            }
        }catch (ex : Exception){

        }


    }

    override fun updatedLocation(location: Location?) {
        if(location != null) {

            try{
                // Latitude, longitude and accuracy are stored as strings; a null location stores
                // nothing.
                var appPrefrences =   AppPrefrences(this)
                appPrefrences.setStringValue("latitute",location.latitude.toString())
                appPrefrences.setStringValue("longitute",location.longitude.toString())
                appPrefrences.setStringValue("accuracy",location.accuracy.toString())

            }catch (ex : Exception){

            }



        }

    }

}
