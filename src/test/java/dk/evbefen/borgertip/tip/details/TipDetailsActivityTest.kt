/*
 * Robolectric tests of the tip details screen, each driving the real activity against canned
 * service answers. launch() registers a GetTipDetails answer built from tip(), starts
 * TipDetailsActivity with the "tipID" extra and settles. Each test then works the views, such as
 * the stream list, the comment field, the camera and the action menu. It checks both what is shown
 * and which requests went out, read back through requested(). The sign-in runs when the test
 * instance is built, so it always comes before launch() and any request.
 */
package dk.evbefen.borgertip.tip.details

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import dk.evbefen.borgertip.AppTest
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.network.model.GetTipDetailsResult
import dk.evbefen.borgertip.pullToRefresh
import dk.evbefen.borgertip.signIn
import dk.evbefen.borgertip.texts
import dk.evbefen.borgertip.tip.details.adapter.ActivityStreamFileAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat

/**
 * A 2000dp-tall screen, so that both stream entries are laid out as children; getChildAt(1) below
 * depends on that.
 */
@Config(qualifiers = "h2000dp")
class TipDetailsActivityTest : AppTest() {
    /**
     * signIn() runs as this field is initialised, before any test body.
     */
    private val app = RuntimeEnvironment.getApplication().also { signIn() }

    /**
     * The tip has one action with id 2, one presentation pair and two stream entries. The first is
     * type 1, with an HTML text and one JPEG file. The second is type 2, at timestamp 86400 and
     * with no files. The title is a parameter so that a refreshed tip can be told apart from the
     * first one.
     */
    private fun tip(title: String) = """{"actionTitle":"Actions","actionList":[{"id":2,"name":"Reopen","inputs":null}],"tipId":"T-1","title":"$title",
        "presentationInfo":[{"name":"Status","value":"Modtaget"}],"additionalInfo":[{"type":1,"title":"Vej og Park","text":"<p>Thanks</p>","timestamp":0,
        "urls":[{"name":"photo.jpg","type":"image/jpeg","url":"https://files.mapservice.example/photo.jpg","link":""}]},
        {"type":2,"title":"System","text":"Status changed","timestamp":86400,"urls":[]}]}"""

    /**
     * The GetTipDetails answer is registered before the activity is built, because the activity
     * requests the details while it is being set up.
     */
    private fun launch(): TipDetailsActivity {
        answer("GetTipDetails", """{"statusKode":0,"tip":${tip("Hole")}}""")
        return Robolectric.buildActivity(TipDetailsActivity::class.java, Intent(app, TipDetailsActivity::class.java).putExtra("tipID", "T-1"))
            .setup().get().also { settle() }
    }

    @Test
    fun detailsShowTheTipItsStreamAndOpenFiles() {
        val details = launch()
        // The top area turns the presentation pair into a label with a colon added, followed by
        // its value.
        assertEquals("Hole" to listOf("Status:", "Modtaget"), details.title to texts(details.findViewById(R.id.tipDetailsTop)))
        val stream = details.findViewById<RecyclerView>(R.id.additionalInfoList)
        // The timestamp of 86400 is read as seconds: 86400 × 1000 = 86400000 ms. Formatting it
        // here in the default time zone keeps the expected text right in any zone.
        val date = SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(86400000L)
        // The type 1 entry shows its title and its file name, and its HTML goes to a WebView
        // rather than a text view. The system entry shows its title, its date and its text.
        assertEquals(listOf("Vej og Park", "photo.jpg", "System", date, "Status changed"), texts(stream))
        assertEquals("<p>Thanks</p>", shadowOf(stream.findViewById<WebView>(R.id.message_url)).lastLoadDataWithBaseURL.data)
        // Child 1 is the type 2 entry, and its icon comes from the ic_system resource.
        assertEquals(R.drawable.ic_system, shadowOf(stream.getChildAt(1).findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
        assertEquals(View.VISIBLE, stream.findViewById<View>(R.id.filePreview).visibility)
        pullToRefresh(details.findViewById(R.id.listSwipeRefresh))
        settle()
        // The pull adds a second GetTipDetails request. The file list still has exactly one item
        // decoration after it is bound again, so a refresh does not stack decorations.
        assertEquals(2 to 1, requested("GetTipDetails").size to stream.findViewById<RecyclerView>(R.id.files).itemDecorationCount)
        stream.findViewById<View>(R.id.filePreviewContainer).performClick()
        // Tapping the preview starts an activity for the file's URL, with the file's MIME type as
        // its type.
        val open = shadowOf(app).nextStartedActivity
        assertEquals(Uri.parse("https://files.mapservice.example/photo.jpg") to "image/jpeg", open.data to open.type)
        // Two file adapters that differ only in URL must not compare equal.
        val file = { url: String -> ActivityStreamFileAdapter(GetTipDetailsResult.Tip.AdditionalInfo.Url("photo.jpg", "image/jpeg", url, "")) }
        assertNotEquals(file("https://files.mapservice.example/a.jpg"), file("https://files.mapservice.example/b.jpg"))
    }

    @Test
    fun cameraPhotoCommentIsUploadedSentAndRefreshedButABlankOneIsNot() {
        // The upload answer supplies the URL that the comment request is then expected to carry.
        answer("UploadHandler", """{"uploadResult":{"reference":"r","statusCode":0,"statusText":"OK","url":"https://files.mapservice.example/r.jpg"}}""")
        answer("AddComment", """{"statusKode":0}""")
        val details = launch()
        // A comment of only spaces, sent with no photo attached, must not produce an AddComment
        // request; the single() check further down relies on this.
        details.findViewById<EditText>(R.id.addCommentEditText).setText("  ")
        details.findViewById<View>(R.id.actionSendComment).performClick()
        // The capture button first asks for the camera permission.
        details.findViewById<View>(R.id.captureImageAction).performClick()
        // A denied camera is not asked for again; a granted one opens the camera.
        val asked = shadowOf(details).lastRequestedPermission
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The same request object is still the last one, so the denial did not start a new prompt.
        assertSame(asked, shadowOf(details).lastRequestedPermission)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Once the permission is granted, the camera is started for a result, with EXTRA_OUTPUT
        // pointing to where it should write.
        val capture = shadowOf(details).nextStartedActivityForResult.intent
        val uri = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output URI comes from the app's file provider authority.
        assertEquals("dk.evbefen.borgertip.fileprovider", uri.authority)
        // The three bytes are written where that provider maps the URI, under
        // comment/tempAttachment in the external files directory, standing in for what the camera
        // would save.
        val photo = File(app.getExternalFilesDir(null), "comment/tempAttachment/" + uri.lastPathSegment).apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Robolectric on JDK 17 can't hand out a provider's file descriptor: the photo's bytes are served directly.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { photo.inputStream() }
        // RESULT_OK tells the activity that the photo at the output URI is ready.
        shadowOf(details).receiveResult(capture, Activity.RESULT_OK, Intent())
        details.findViewById<EditText>(R.id.addCommentEditText).setText("Still there")
        details.findViewById<View>(R.id.actionSendComment).performClick()
        settle()
        // A body size of 3 proves the upload sent exactly the photo's bytes.
        assertEquals(3L, requested("UploadHandler").single().bodySize)
        // The comment request joins three things: the typed text, the URL returned by the upload,
        // and the tip's id.
        assertTrue(requested("AddComment").single().body.readUtf8().contains(""""comment":"Still there","url":"https://files.mapservice.example/r.jpg","tipId":"T-1""""))
        // The temporary photo file is deleted once it has been sent.
        assertFalse(photo.exists())
        // A successful comment reloads the tip, which makes the second GetTipDetails request.
        assertEquals(2, requested("GetTipDetails").size)
        assertTrue(texts(details.window.decorView).contains("Your comment has been sent"))
    }

    @Test
    fun menuActionRefreshesTheTipOrGoesBackWhenNoneComesBack() {
        // The action answer returns the tip under a new title, so the reload after it can be seen.
        answer("InvokeControlFlowAction", """{"statusKode":0,"tip":${tip("Hole reopened")}}""")
        val details = launch()
        // Cancelling the comment popup for the tip's one action must send nothing and must close
        // the dialog.
        details.showCommentPopup(details.tipResponse.actionList.single())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancelButton).performClick()
        settle()
        assertTrue(requested("InvokeControlFlowAction").isEmpty() && !ShadowDialog.getLatestDialog().isShowing)
        // The menu item's id is the action's id, 2, taken from actionList.
        details.findViewById<Toolbar>(R.id.action_bar).menu.performIdentifierAction(2, 0)
        settle()
        // The action request names both the action and the tip.
        assertTrue(requested("InvokeControlFlowAction").single().body.readUtf8().contains(""""actionID":2,"tipID":"T-1""""))
        // A returned tip is followed by a new GetTipDetails request.
        assertEquals(2, requested("GetTipDetails").size)
        // With a null tip in the answer, the screen finishes instead of reloading.
        answer("InvokeControlFlowAction", """{"statusKode":0,"tip":null}""")
        details.findViewById<Toolbar>(R.id.action_bar).menu.performIdentifierAction(2, 0)
        settle()
        assertTrue(details.isFinishing)
    }
}
