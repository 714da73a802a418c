/*
 * Robolectric tests of the upload service. store() writes a saved form and its attributes straight
 * into the database. upload() registers answers for the file, form and submit calls, then runs the
 * service once and settles. Each test then reads the recorded requests, the stored upload status
 * or the posted notifications. Files are read from file: URIs, so a file that is missing before
 * the run shows how the service handles it.
 */
package dk.evbefen.obrovex.android.forms

import android.app.NotificationManager
import android.net.Uri
import com.google.gson.*
import dk.evbefen.obrovex.android.forms.db.entity.*
import java.io.File
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class UploadServiceTest : FormsTest() {
    /**
     * Each read rewrites the file and returns its file: URI as a string.
     */
    private val photo get() = Uri.fromFile(File(app.filesDir, "p.jpg").apply { writeText("jpeg") }).toString()

    /**
     * Stores one form with one attribute per pair. The pair's first part serves as the attribute's
     * type, id and parameter name, and its value is placed in the parameter list JSON.
     */
    private fun store(uuid: String, vararg answers: Pair<String, String>) = db {
        insert(SavedForm(uuid, "token", null, isHorizontalScroll = false))
        insert(answers.map { (type, value) ->
            Attribute(type, "{}", type, null, false, false, uuid, null, value, null, null, JsonArray().apply { add(JsonObject().apply { addProperty("name", type); addProperty("value", value) }) }, listOf(type), false, null, null)
        })
    }

    private fun upload(fileResult: String) {
        answer("UploadHandler", """{"statusKode":0,"statusTekst":"OK","uploadResult":$fileResult}""")
        answer("UploadForm", """{"statusKode":0,"statusTekst":"OK"}""")
        answer("SubmitForm", """{"statusKode":0,"statusTekst":"","tipID":"T-1"}""")
        // A single start command with start id 1, followed by settling so the whole queue is
        // worked through.
        Robolectric.buildService(UploadService::class.java).create().startCommand(0, 1); settle()
    }

    @Test
    fun eachQueuedFormIsUploadedOnceAfterItsFiles() {
        store("one", "text" to "Hi", "file" to photo); store("two", "text" to "Yo")
        upload("""{"reference":"r1","statusCode":0,"statusText":"OK","url":"https://files.example/r1"}""")
        // The upload body is the photo's bytes.
        assertEquals("jpeg", requested("UploadHandler").single().body.readUtf8())
        val forms = requested("UploadForm").map { JSONObject(it.body.readUtf8()) }
        // Each queued form is uploaded once, including the one with no files.
        assertEquals(listOf("one", "two"), forms.map { it.getString("uploadID") }.sorted())
        // The file parameter is sent under the name "url", with the URL the upload returned. The
        // slashes appear escaped because JSONObject's toString writes them that way.
        assertTrue(forms.single { it.getString("uploadID") == "one" }.toString().contains("""{"name":"url","value":"https:\/\/files.example\/r1"}"""))
    }

    @Test
    fun aFailedFileUploadMarksTheFormFailedWithANotification() {
        store("one", "file" to photo)
        // A status code of 1 from the file upload stops the form from being sent.
        upload("""{"reference":"","statusCode":1,"statusText":"Too big","url":""}""")
        assertTrue(requested("UploadForm").isEmpty())
        assertEquals(SavedForm.UploadStatus.FAILED, db { findFormWithUUID("one") }!!.form.uploadStatus)
        // The notification's long text is the status text the server returned.
        assertEquals(listOf("Too big"), shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.mapNotNull { it.extras.getString("android.bigText") })
    }

    @Test
    fun aFileNoLongerThereMarksTheFormFailed() {
        // The file is never written, so the URI points at nothing.
        store("one", "file" to Uri.fromFile(File(app.filesDir, "gone.jpg")).toString())
        upload("""{"reference":"r1","statusCode":0,"statusText":"OK","url":"https://files.example/r1"}""")
        // A missing file sends no upload request at all.
        assertTrue(requested("UploadHandler").isEmpty())
        assertEquals(SavedForm.UploadStatus.FAILED, db { findFormWithUUID("one") }!!.form.uploadStatus)
    }
}
