/*
 * Shows the user's tips in a RecyclerView with sticky headers, filled from TipListViewModel's
 * LiveData. Tapping a draft opens the form editor and tapping any other tip opens its details;
 * headers and drafts that are still uploading do nothing. Tips are fetched again on resume, on
 * swipe-to-refresh, from the OK button of an error snackbar, and on any "tipSubmitted" broadcast
 * that arrives while the fragment is resumed. The receiver is registered in onResume and
 * unregistered in onPause, so these two calls must stay paired. An auth error logs the user out
 * and restarts at the account screen.
 */
package dk.evbefen.borgertip.tip

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import dk.evbefen.borgertip.BaseBorgertipFragment
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.account.AccountActivity
import dk.evbefen.borgertip.form.FormActivity
import dk.evbefen.borgertip.tip.adapter.DraftTipAdapter
import dk.evbefen.borgertip.tip.adapter.TipAdapter
import dk.evbefen.borgertip.tip.adapter.TipAdapterHeader
import dk.evbefen.borgertip.tip.details.TipDetailsActivity
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

class TipListFragment(private val layoutResID: Int = R.layout.tip_list): BaseBorgertipFragment() {

    /**
     * Lazy, so the view model is only looked up on first use, in onViewCreated or onResume, when
     * the fragment is attached.
     */
    private val vm: TipListViewModel by lazy {
        getViewModel()
    }

    override val resID = layoutResID

    /**
     * Starts empty and is replaced whenever vm.items emits.
     */
    private val adapter = FlexibleAdapter<TipAdapter>(emptyList())

    /**
     * A single receiver instance is kept so that onPause unregisters the same object that onResume
     * registered.
     */
    private val tipChangedBroadcastReceiver = TipChangedBroadcastReceiver { vm.fetchTips() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning true marks the click as handled; false leaves it unhandled.
        adapter.addListener(
            FlexibleAdapter.OnItemClickListener { _, position ->
                if (adapter.getItemViewType(position) == TipAdapterHeader.HEADER_VIEW_TYPE) {
                    // It's a header
                    return@OnItemClickListener false
                }
                adapter.getItem(position)?.let {
                    if (it is DraftTipAdapter) {
                        // A draft that is still uploading is not opened while its upload runs; the
                        // user gets a toast instead.
                        if (it.formAndAttr.form.uploadStatus == SavedForm.UploadStatus.UPLOADING) {
                            Toast.makeText(
                                view.context,
                                this.getString(R.string.tip_upload_in_progress),
                                Toast.LENGTH_SHORT
                            ).show()
                            return@OnItemClickListener false
                        }
                        get<FormActivity.Launcher>().launch(
                            view.context,
                            it.formAndAttr.form.uuid, it.tipItemModel.title
                        )
                    } else {
                        get<TipDetailsActivity.Launcher>().launch(
                            view.context,
                            it.tipItemModel.tipID
                        )
                    }
                    // A null item at this position falls through to false.
                    true
                } ?: false
            })

        view.findViewById<SwipeRefreshLayout>(R.id.listSwipeRefresh).setColorSchemeResources(
            R.color.swipe_to_refresh_1,
            R.color.swipe_to_refresh_2,
            R.color.swipe_to_refresh_3
        )

        // Headers show from the first layout and stay pinned at the top while their section
        // scrolls.
        adapter.setDisplayHeadersAtStartUp(true)
        adapter.setStickyHeaders(true)

        view.findViewById<RecyclerView>(R.id.tipList).adapter = adapter
        view.findViewById<RecyclerView>(R.id.tipList).layoutManager = SmoothScrollLinearLayoutManager(
            view.context
        )
        // An empty list shows the empty-state text, and the adapter is still updated so that old
        // rows are cleared.
        vm.items.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.emptyTipsText).visibility = if (it.isEmpty())
                View.VISIBLE
            else
                View.GONE
            adapter.updateDataSet(it, true)
        }
        vm.onProgressUpdate.observe(viewLifecycleOwner) {
            view.findViewById<SwipeRefreshLayout>(R.id.listSwipeRefresh).isRefreshing = it
        }

        vm.showErrorMsg.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { message ->
                // Messages about coroutine jobs are not shown to the user
                if (!message.toString().contains("StandaloneCoroutine")) {
                    // The snackbar stays until dismissed, and its OK button retries the fetch.
                    Snackbar.make(
                        view,
                        message,
                        Snackbar.LENGTH_INDEFINITE
                    ).setAction(android.R.string.ok) { vm.fetchTips() }
                        .show()
                }
            }
        }

        // Any unhandled auth event logs out, opens AccountActivity and finishes every activity in
        // this task, so Back cannot return to the list.
        vm.showErrorMsgForAuth.observe(viewLifecycleOwner) { event ->
            if (event.getContentIfNotHandled() != null) {
                vm.doLogOutAction()
                startActivity(Intent(activity, AccountActivity::class.java))
                activity!!.finishAffinity()

            }
        }

        view.findViewById<SwipeRefreshLayout>(R.id.listSwipeRefresh).setOnRefreshListener {
            vm.fetchTips()
        }

        // Runs once each time the view is created, not on every resume.
        vm.updateDeviceToken()
    }

    override fun onResume() {
        super.onResume()
        vm.fetchTips()
        // From API 33 on, a receiver for non-system broadcasts must be registered with an exported
        // flag; before that, the two-argument call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity!!.registerReceiver(
                tipChangedBroadcastReceiver, IntentFilter("tipSubmitted"),
                Context.RECEIVER_EXPORTED
            )
        } else {
            activity!!.registerReceiver(
                tipChangedBroadcastReceiver,
                IntentFilter("tipSubmitted")
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // The safe call skips unregistering if the fragment is already detached from its activity.
        activity?.unregisterReceiver(tipChangedBroadcastReceiver)
    }

    /**
     * Builds the fragment with the default tip_list layout.
     */
    class Creator {
        fun create(): TipListFragment {
            return TipListFragment()
        }
    }

    /**
     * Ignores the intent's contents; every broadcast matching the filter just runs the refresh
     * callback.
     */
    class TipChangedBroadcastReceiver(private val onRefresh: () -> Unit) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onRefresh()
        }

    }

}
