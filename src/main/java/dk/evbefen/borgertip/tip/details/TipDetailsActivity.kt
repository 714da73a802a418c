/*
 * Shows the details of one tip, whose id comes from the launching intent, and lets the user
 * comment on it and run actions on it. onCreate sets up a bottom-sheet comment panel, connects the
 * view model's LiveData streams to the list, the toolbar menu and a sliding action panel, and then
 * asks the view model for the tip. The attachment state is shared by the picker and camera click
 * handlers and onActivityResult. That state is tempFileURI plus isFileFromFileManager, and it is
 * sent with the comment text through vm.commentUpload. Actions from onNewActions fill actionItems,
 * which both the options menu and the action panel read. A chosen action goes to
 * vm.onMenuActionSelected, and an action that needs input 3 first opens a comment dialog.
 */
package dk.evbefen.borgertip.tip.details

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import dk.evbefen.borgertip.BaseBorgertipActivity
import dk.evbefen.borgertip.BR
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.BuildConfig
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.databinding.ActivityTipDetailsBinding
import dk.evbefen.borgertip.network.model.GetTipDetailsResult
import dk.evbefen.borgertip.network.model.InvokeControlFlowRequest
import dk.evbefen.borgertip.tip.details.adapter.BasicActivityStreamAdapter
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.borgertip.view.ClippedConstraintLayout

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class TipDetailsActivity : BaseBorgertipActivity() {
    private val prefs: BorgertipPrefs by inject()
    private val vm: TipDetailsViewModel by viewModel()

    /**
     * Starts empty and is refilled by additionalInfoItems through updateDataSet. The same instance
     * stays attached to the RecyclerView for the life of the activity.
     */
    private val adapter = FlexibleAdapter<BasicActivityStreamAdapter<*>>(listOf())

    /** Temp file to pick or capture file and send as comment to server. */
    private var tempFileURI: Uri? = null


    /** Flag indicating source of current attachment for current comment.  */
    private var isFileFromFileManager = false

    /**
     * The comment panel's listeners are attached before the tip id is read. The observers, the
     * first fetch and the data binding are attached only after a tip id is found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tip_details)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only the exact value "N" hides the comment panel. Any other value, including an empty
        // one, shows it.
        if (prefs.allowComment == "N") {
            findViewById<View>(R.id.addCommentBottomSheet).visibility = View.GONE
        } else {
            findViewById<View>(R.id.addCommentBottomSheet).visibility = View.VISIBLE
        }

        val context: Context = this@TipDetailsActivity
        // linf must be set here before setActionListData inflates rows with it. A tip that arrived
        // earlier would fail on the uninitialised lateinit.
        linf = LayoutInflater.from(this)
        val commentSendBottomSheet =
            BottomSheetBehavior.from(findViewById(R.id.addCommentBottomSheet))
        findViewById<View>(R.id.addCommentBottomSheet).findViewById<TextInputLayout>(R.id.addCommentWrapper).findViewById<com.google.android.material.textfield.TextInputEditText>(
            R.id.addCommentEditText
        )
            .setOnFocusChangeListener { v, hasFocus ->
                GlobalScope.launch(block = {
                    withContext(Dispatchers.IO) {
                        // The 500 ms wait runs off the main thread, and the state change is posted
                        // back to Main. The hasFocus value captured at the focus change decides
                        // the state, even if focus changes again during the wait.
                        delay(500)
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        if (hasFocus)
                            commentSendBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
                        else
                            commentSendBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                })
            }

        // The current text, the attachment URI (null when nothing is attached) and the source flag
        // are passed to the view model. The view model decides what is uploaded.
        findViewById<View>(R.id.addCommentBottomSheet).findViewById<ImageView>(R.id.actionSendComment).setOnClickListener {
            vm.commentUpload(findViewById<View>(R.id.addCommentBottomSheet).findViewById<TextInputLayout>(
                R.id.addCommentWrapper
            ).findViewById<TextInputEditText>(R.id.addCommentEditText).text.toString(), tempFileURI, isFileFromFileManager)
        }

        findViewById<View>(R.id.addCommentBottomSheet).findViewById<ImageView>(R.id.addFileAction).setOnClickListener {
            val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            this.currentFocus?.let { focused ->
                inputMethodManager.hideSoftInputFromWindow(focused.windowToken, 0)
            }
            // This flag is set before the picker starts and is reset to false only by the camera
            // path. The value sent with a comment matches the source chosen most recently.
            isFileFromFileManager = true
            Intent(Intent.ACTION_GET_CONTENT).let {
                it.type = "*/*"
                it.addCategory(Intent.CATEGORY_OPENABLE)
                startActivityForResult(it, FILE_PICKER)
            }
        }


        findViewById<View>(R.id.addCommentBottomSheet).findViewById<ImageView>(R.id.deleteAttachment).setOnClickListener {
            // This clears only the attachment and leaves the typed text. The next send then passes
            // a null URI.
            tempFileURI = null
            findViewById<View>(R.id.addCommentBottomSheet).findViewById<ClippedConstraintLayout>(R.id.commentAttachmentContainer).visibility =
                View.GONE
        }

        findViewById<View>(R.id.addCommentBottomSheet).findViewById<ImageView>(R.id.captureImageAction)
            .setOnClickListener {
                val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                this.currentFocus?.let { focused ->
                    inputMethodManager.hideSoftInputFromWindow(focused.windowToken, 0)
                }

                // handle image capture
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The check is needed only from API 23, where runtime permissions apply.
                    // Without the permission, the click asks for it and stops, and
                    // onRequestPermissionsResult repeats the click once the permission is granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(arrayOf<String>(Manifest.permission.CAMERA), CAMERA_PERMISSION)
                        return@setOnClickListener
                    }
                }
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).let {
                    // The photo file is named after the view model's attachment UUID inside its
                    // comment temp directory. For a UUID "abc" the camera writes "abc.jpg" there.
                    val file = File(vm.getCommentTempFile(), "${vm.commentAttachmentUUID}.jpg")
                    // The authority is the package name plus ".fileprovider".
                    // FileProvider.getUriForFile throws if no provider with that authority covers
                    // the file's directory.
                    tempFileURI = FileProvider.getUriForFile(BorgertipApp.instance, "${BorgertipApp.instance.packageName}.fileprovider", file)
                    it.putExtra(MediaStore.EXTRA_OUTPUT, tempFileURI)
                    // The URI is stored before the camera starts because the camera reply carries
                    // no URI. onActivityResult loads the preview from tempFileURI.
                    isFileFromFileManager = false
                    startActivityForResult(it, CAPTURE_IMAGE)
                }

            }



        findViewById<RecyclerView>(R.id.additionalInfoList).adapter = adapter
        findViewById<RecyclerView>(R.id.additionalInfoList).layoutManager = LinearLayoutManager(context).apply {
            // set vertical orientation to the list
            orientation = LinearLayoutManager.VERTICAL
        }

        // decorate the list with divider
        findViewById<RecyclerView>(R.id.additionalInfoList).addItemDecoration(
            FlexibleItemDecoration(context)
                .withDefaultDivider(R.layout.additional_info_item_technical, R.layout.additional_info_message)
        )



        // Without a tip id, onCreate stops here. The comment panel still works, but nothing is
        // fetched, observed or bound.
        val tipId = intent.extras?.getString(TIP_ID_KEY) ?: return

        // Returning false leaves the touch unconsumed, so scrolling and clicks still work while
        // the comment box loses focus.
        findViewById<CoordinatorLayout>(R.id.tipDetailsContentView).setOnTouchListener { _, _ ->
            clearCommentFocus()
            false
        }
        findViewById<RecyclerView>(R.id.additionalInfoList).setOnTouchListener { _, _ ->
            clearCommentFocus()
            false
        }
        findViewById<SwipeRefreshLayout>(R.id.listSwipeRefresh).setColorSchemeResources(R.color.swipe_to_refresh_1, R.color.swipe_to_refresh_2, R.color.swipe_to_refresh_3)
        findViewById<SwipeRefreshLayout>(R.id.listSwipeRefresh).setOnRefreshListener {
            // A pull-to-refresh and the first load both use fetchTipDetails with the same id. Each
            // result arrives again through the observers below.
            vm.fetchTipDetails(tipId)
        }
        vm.fetchTipDetails(tipId)
        vm.tipTitleChange.observe(this, Observer { newTitle ->
            if (!newTitle.isNullOrEmpty()) {
                this.title = newTitle
            }
        })
        vm.showProgress.observe(this, Observer {
            // contentIfNotHandled yields null once the event was already consumed. A redelivered
            // event, for example after a configuration change, leaves the spinner as it is.
            val shouldShowProgress = it.contentIfNotHandled
            if (shouldShowProgress != null) {
                findViewById<SwipeRefreshLayout>(R.id.listSwipeRefresh).isRefreshing = shouldShowProgress
            }
        })
        vm.showErrorMsg.observe(this, Observer { event ->
            event.contentIfNotHandled?.let {
                // The snackbar stays until dismissed. Its OK action has an empty body and only
                // closes it.
                Snackbar.make(
                    findViewById(R.id.tipDetailsContentView),
                    it, Snackbar.LENGTH_INDEFINITE
                ).setAction(android.R.string.ok) {}.show()
            }
        })

        vm.additionalInfoItems.observe(this, Observer { event ->
            event.contentIfNotHandled?.let {
                adapter.updateDataSet(it)
            }
        })

        vm.onNewActions.observe(this, Observer {
            // An empty list is ignored, so the previous actions and menu stay.
            // invalidateOptionsMenu makes onCreateOptionsMenu rebuild the menu from the new
            // actionItems.
            if (it.isNotEmpty()) {
                actionItems = it
                invalidateOptionsMenu()
            }
        })

        vm.onNewTip.observe(this, Observer {
            // tipResponse is assigned only here, so reading it before a non-null tip arrives
            // throws.
            if (it != null) {
                tipResponse = it
                checkActionTitle(it)

            }
        })
        vm.onTipFinish.observe(this, Observer {
            // Any value on onTipFinish closes the screen; the value itself is not read.
            finish()
        })
        vm.blockCommentSending.observe(this, Observer {
            // A true value disables sending and also drops focus and the keyboard. A false value
            // enables sending again.
            findViewById<View>(R.id.addCommentBottomSheet).findViewById<ImageView>(R.id.actionSendComment).isEnabled =
                !it
            if (it) {
                clearCommentFocus()
            }
        })
        vm.onCommentSent.observe(this, Observer {
            val wasCommentSuccessful = it.contentIfNotHandled
            // Both true and false clear the attachment and the text. Only true shows the
            // confirmation snackbar, and a consumed event (null) does nothing.
            if (wasCommentSuccessful != null) {
                findViewById<View>(R.id.addCommentBottomSheet).findViewById<ClippedConstraintLayout>(R.id.commentAttachmentContainer).visibility =
                    View.GONE
                tempFileURI = null
                findViewById<View>(R.id.addCommentBottomSheet).findViewById<TextInputLayout>(R.id.addCommentWrapper).findViewById<TextInputEditText>(
                    R.id.addCommentEditText
                ).text?.clear()
                if (wasCommentSuccessful) {
                    Snackbar.make(
                        findViewById<CoordinatorLayout>(R.id.tipDetailsContentView),
                        resources.getString(R.string.comment_submitted),
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
        })

        findViewById<TextView>(R.id.button_action_cancel).setOnClickListener {
            hideActionList()
        }

        // The binding is attached to the already inflated content view rather than to a new
        // inflation. The view model then becomes its tipDetailsVM variable.
        val binding = ActivityTipDetailsBinding.bind(findViewById(R.id.tipDetailsContentView))
        // data binding variable id of the view model
        binding.setVariable(BR.tipDetailsVM, vm)
        binding.executePendingBindings()
    }

    private fun hideActionList() {
        findViewById<View>(R.id.tipDetailsActionControl).startAnimation(
            AnimationUtils.loadAnimation(
                this, R.anim.slide_out_to_bottom
            )
        )
        findViewById<View>(R.id.tipDetailsActionControl).visibility = View.GONE
    }

    /**
     * This applies only to one application ID, and only when the action title differs from the
     * literal checked below. A null title shows the no_title string.
     */
    private fun checkActionTitle(tip: GetTipDetailsResult.Tip) {

        if (BuildConfig.APPLICATION_ID == "dk.borgertip.aab") {
            if (tip.actionTitle != "Tilgængelige opgavehandlinger") {
                findViewById<TextView>(R.id.tv_title).text = tip.actionTitle ?: this.getString(R.string.no_title)
                setActionListData(tip.actionList)
                // The panel slides in only if some presentation entry is named "Status" with value
                // "Afsluttet". Each matching entry makes the panel visible and starts the
                // animation.
                tip.presentationInfo.forEach { presentationInfo ->
                    if (presentationInfo.name == "Status" && presentationInfo.value == "Afsluttet") {
                        findViewById<View>(R.id.tipDetailsActionControl).visibility = View.VISIBLE
                        findViewById<View>(R.id.tipDetailsActionControl).startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.slide_in_from_bottom
                            )
                        )
                    }
                }
            }
        }
    }

    lateinit var linf: LayoutInflater

    private var actionItems: List<GetTipDetailsResult.Tip.Action> = emptyList()

    /**
     * Each action becomes one inflated row with no parent. Tapping a row hides the panel first and
     * then runs the action.
     */
    private fun setActionListData(actionList: List<GetTipDetailsResult.Tip.Action>) {
        // A refreshed tip replaces the rows of the previous one.
        findViewById<LinearLayout>(R.id.ll_action_items).removeAllViews()
        actionList.forEach {
            val view = linf.inflate(R.layout.tip_action_list_item, null)
            val textView = view.findViewById<View>(R.id.tv_acttion_option) as TextView
            textView.text = it.name
            view.setOnClickListener { view ->
                hideActionList()
                // When showPopUp is set, the popup uses the action with the same id from
                // actionItems. If there is no such action, the tap only hides the panel.
                if (it.showPopUp) {
                    val menuItem = actionItems.firstOrNull { menuItem -> menuItem.id == it.id } ?: return@setOnClickListener
                    showCommentPopup(menuItem)
                } else {
                    vm.onMenuActionSelected(it.id)
                }
            }

            findViewById<LinearLayout>(R.id.ll_action_items).addView(view)
        }

    }


    /**
     * Listener to recalculate the size of the bottom sheet peek, when there is a layout change due to IME.
     */
    private val peekListener = ViewTreeObserver.OnGlobalLayoutListener {
        //depending on resolution, will yield the optimal peek height to show the comment send panel
        val commentSendBottomSheet =
            BottomSheetBehavior.from(findViewById(R.id.addCommentBottomSheet))
        // The peek height follows the comment field's current height. For example, a 56 px tall
        // field gives a 56 px peek, so only the field shows while the sheet is collapsed.
        commentSendBottomSheet.peekHeight =
            findViewById<View>(R.id.addCommentBottomSheet).findViewById<TextInputLayout>(R.id.addCommentWrapper).height
    }

    override fun onResume() {
        super.onResume()
        // The listener is added on every resume and removed on every pause. Only one registration
        // is active while the screen is in front.
        findViewById<View>(R.id.addCommentBottomSheet).findViewById<TextInputLayout>(R.id.addCommentWrapper).viewTreeObserver.addOnGlobalLayoutListener(peekListener)
    }

    override fun onPause() {
        findViewById<View>(R.id.addCommentBottomSheet).findViewById<TextInputLayout>(R.id.addCommentWrapper).viewTreeObserver.removeOnGlobalLayoutListener(peekListener)
        super.onPause()
    }

    /** Get focus away from the comment edit box and dismiss any IME shown.  */
    private fun clearCommentFocus() {
        // Clearing focus also makes the focus listener collapse the sheet after its delay. Hiding
        // the keyboard uses the edit text's window token.
        findViewById<View>(R.id.addCommentBottomSheet).findViewById<TextInputLayout>(R.id.addCommentWrapper).findViewById<TextInputEditText>(
            R.id.addCommentEditText
        ).clearFocus()
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            findViewById<View>(R.id.addCommentBottomSheet).findViewById<TextInputLayout>(R.id.addCommentWrapper).findViewById<TextInputEditText>(R.id.addCommentEditText).windowToken, 0
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (actionItems.isEmpty()) return super.onCreateOptionsMenu(menu)
        for (i in actionItems.indices) {
            // showPopUp is worked out here and is not taken from the server. For example, an
            // action whose inputs contain an id 3 gets true, and one whose inputs are null gets
            // false.
            actionItems[i].showPopUp = actionItems[i].inputs?.any {
                it.id == 3
            } ?: false
            val action = actionItems[i].id
            // The action id is used as the menu item id, so onOptionsItemSelected can find the
            // action again by itemId.
            menu.add(0, action, 0, actionItems[i].name)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow closes the screen without going to an action.
            finish() // close activity on close arrow
            return true
        }
        if (actionItems.isEmpty()) return super.onOptionsItemSelected(item)
        val existingMenuItem = actionItems.firstOrNull { it.id == item.itemId } ?: return super.onOptionsItemSelected(item)
        // Only this application ID shows the comment popup. Every other build sends the action
        // directly, even when showPopUp is set.
        if (BuildConfig.APPLICATION_ID == "dk.borgertip.aab") {
            if (existingMenuItem.showPopUp) {
                showCommentPopup(existingMenuItem)
            } else {
                vm.onMenuActionSelected(existingMenuItem.id)
            }
        } else {
            vm.onMenuActionSelected(existingMenuItem.id)
        }
        return true
    }

    val containsItemWithId3: Boolean = actionItems.any {
        it.inputs?.any { inputItem -> inputItem.id == 3 } ?: false
    }

    fun showCommentPopup(action: GetTipDetailsResult.Tip.Action) {
        val context: Context = this@TipDetailsActivity
        val view = LayoutInflater.from(context).inflate(R.layout.layout_reject_tip, null)

        val commentEditText = view.findViewById<EditText>(R.id.commentEditText)
        val sendButton = view.findViewById<TextView>(R.id.sendButton)
        val cancelButton = view.findViewById<TextView>(R.id.cancelButton)

        // The dialog cannot be dismissed by back or by tapping outside. Only Send with text or
        // Cancel closes it.
        val dialog = AlertDialog.Builder(context).setView(view).setCancelable(false).create()
        dialog.setCancelable(false)
        sendButton.setOnClickListener {
            // The comment is trimmed first, so "  ok " is sent as "ok". A comment of only spaces
            // is refused with a toast, and the dialog stays open.
            val comment = commentEditText.text.toString().trim()
            if (comment.isEmpty()) {
                Toast.makeText(this, getString(R.string.comment_cant_be_empty), Toast.LENGTH_SHORT).show()
            } else {
                // The comment is sent as input id 3, the same id that marks actions needing the
                // popup.
                vm.onMenuActionSelected(action.id, arrayListOf(InvokeControlFlowRequest.Input(3, comment)))
                dialog.dismiss()
            }
        }
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Called when the user returns from a selection of a file/image in a file browser
     * or image manager, or from a capture in camera application.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any cancelled or failed result clears the attachment URI, whatever the request code.
        // This includes the URI prepared for a camera capture.
        if (resultCode != Activity.RESULT_OK) {
            tempFileURI = null
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        when (requestCode) {
            FILE_PICKER, CAPTURE_IMAGE -> {
                findViewById<View>(R.id.addCommentBottomSheet).findViewById<ClippedConstraintLayout>(R.id.commentAttachmentContainer).visibility =
                    View.VISIBLE
                // The camera writes to EXTRA_OUTPUT and usually returns no data URI. A missing URI
                // is therefore treated as a capture, and the preview is loaded from tempFileURI.
                if (data?.data == null) {
                    //this is a captured image
                    runOnUiThread {
                        Glide.with(this).load(tempFileURI).into(
                            findViewById<View>(R.id.addCommentBottomSheet).findViewById<ImageView>(R.id.attachmentIcon)
                        )
                        findViewById<View>(R.id.addCommentBottomSheet).findViewById<TextView>(
                            R.id.attachmentTitle
                        ).setText(R.string.comment_attached_image)
                    }
                } else {
                    //this is an attached file
                    tempFileURI = data.data
                    runOnUiThread {
                        when {
							  data?.data ==  null -> findViewById<View>(R.id.addCommentBottomSheet).findViewById<ImageView>(R.id.attachmentIcon).setImageResource(R.drawable.ic_file_preview)

                            // The MIME type decides the preview. For example, "image/png" gets a
                            // Glide thumbnail, while "application/pdf" or an unknown type gets the
                            // generic file icon.
                            contentResolver.getType(data.data ?: Uri.parse(""))?.contains("image") == true -> Glide.with(this).load(tempFileURI).into(
                                findViewById<View>(R.id.addCommentBottomSheet).findViewById<ImageView>(R.id.attachmentIcon)
                            )
                            else -> findViewById<View>(R.id.addCommentBottomSheet).findViewById<ImageView>(
                                R.id.attachmentIcon
                            ).setImageResource(R.drawable.ic_file_preview)
                        }
                        findViewById<View>(R.id.addCommentBottomSheet).findViewById<TextView>(
                            R.id.attachmentTitle
                        ).setText(R.string.comment_attached_file)
                    }
                }
            }
			else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Repeats the capture click once the permission is granted. That click checks the
            // CAMERA permission again before starting the camera.
            CAMERA_PERMISSION -> if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) runOnUiThread {
                findViewById<View>(R.id.addCommentBottomSheet).findViewById<ImageView>(R.id.captureImageAction).performClick()
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    lateinit var tipResponse: GetTipDetailsResult.Tip

    companion object {
        /**
         * The same key is written by Launcher and read in onCreate.
         */
        const val TIP_ID_KEY = "tipID"
        /**
         * Request codes must stay distinct from FILE_PICKER and CAPTURE_IMAGE.
         */
        private const val CAMERA_PERMISSION = 333
        private const val CAPTURE_IMAGE = 1
        private const val FILE_PICKER = 0
    }

    class Launcher {
        /**
         * This builds an explicit intent carrying the tip id under TIP_ID_KEY and starts it from
         * the given context.
         */
        fun launch(context: Context, tipID: String) {
            Intent(context, TipDetailsActivity::class.java).apply {
                putExtra(TIP_ID_KEY, tipID)
            }.also(context::startActivity)
        }
    }

}
