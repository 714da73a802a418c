/*
 * Robolectric tests of the form flow built on FormsTest. Each test declares attributes with
 * attr(), linked through their next ids. openForm() then starts FormActivity, which fetches each
 * attribute through the GetAttribute answer as the user moves on. Rows are reached with row(),
 * typed into with type(), and read back with answers(), in list order. The tests cover every
 * attribute type, required attributes, file sources, drafts saved through the menu, stored map
 * styles, and a form dialog that survives recreation.
 */
package dk.evbefen.obrovex.android.forms

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.provider.MediaStore
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.*
import com.google.gson.JsonArray
import dk.evbefen.borgertip.db.dao.AppConfigDao
import dk.evbefen.borgertip.db.entitiy.AppConfig
import dk.evbefen.borgertip.form.FormActivity
import dk.evbefen.borgertip.texts
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm.UploadStatus
import dk.evbefen.obrovex.android.forms.model.MapStyle
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FormFragmentTest : FormsTest() {

    @Test
    fun eachAttributeTypeWorksForAUser() {
        // The stored app config holds a disclaimer whose HTML text appears, without its tags, in
        // the summary row that is checked below.
        runBlocking { GlobalContext.get().get<AppConfigDao>().insert(AppConfig(listOf(), "Town", 1, JsonArray(), false, AppConfig.Disclaimer("", "", "<b>Read the terms</b>"), "1")) }
        // The ten attributes form one chain, t through f; the form's summary follows them as row
        // 11.
        attr("t", "text", "n", """{"regExp":"^[0-9]+$","errorText":"Digits only"}""")
        attr("n", "number", "m"); attr("m", "menu", "d", items("d"))
        attr("d", "dropdown", "r", items("r", more = """"isSearchable":true,"isTypeahead":true,"""))
        attr("r", "radiogroup", "c", items("c")); attr("c", "checkboxgroup", "o", items("o"))
        attr("o", "textonly", "x", """{"phoneNumber":"12345678"}""", ""","description":"<p>Call us</p>"""")
        attr("x", "action", "s"); attr("s", "textswitch", "dt", items("dt", more = """"confirmText":"Sure?","""))
        attr("dt", "datetime", "f", """{"type":"date"}"""); attr("f", "file", null, """{"fileFormats":"jpg;pdf"}""")
        // A horizontal form shows one attribute per page, and row() scrolls to each page in turn.
        val form = openForm("t", horizontal = true)
        val text = form.row(0).apply { type("abc") }.findViewById<EditText>(R.id.textAttributeValue)
        // "abc" fails the digits-only pattern, so the field shows the configured error text.
        assertEquals("Digits only", text.error)
        assertEquals(InputType.TYPE_CLASS_NUMBER, form.row(1).findViewById<EditText>(R.id.textAttributeValue).inputType)
        // choose clicks the menu items at the given indexes of one row and settles after each
        // click, because each choice can load the next attribute.
        fun choose(row: Int, vararg items: Int) = items.forEach { form.row(row).findViewById<RecyclerView>(R.id.menuItemsList).getChildAt(it).performClick(); settle() }
        // The picks are: the menu takes B, the dropdown A, the radio group B, the checkbox group
        // both items, and the text switch A. They can be seen again in the answers below.
        choose(2, 1); choose(3, 0); choose(4, 1); choose(5, 0, 1); choose(8, 0)
        // The text-only row shows its header, its description without HTML, and a call label built
        // from phoneNumber.
        assertEquals(listOf("H o", "Call us", "Call 12345678"), texts(form.row(6)).map { it.trim() })
        form.row(6).findViewById<View>(R.id.textCallButton).performClick()
        // The call button dials the number through a tel: URI with ACTION_DIAL.
        assertEquals("tel:12345678", shadowOf(form).nextStartedActivity.apply { assertEquals(Intent.ACTION_DIAL, action) }.dataString)
        // The action attribute takes a row that is not shown.
        assertEquals(View.GONE, form.row(7).visibility)
        // The text switch shows its confirmText.
        assertTrue(texts(form.row(8)).contains("Sure?"))
        form.row(9).findViewById<View>(R.id.dateTimePickerContainer).performClick(); settle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2031, 0, 2); getButton(BUTTON_POSITIVE).performClick() }; settle()
        // The chosen date is shown as day, month and year.
        assertTrue(texts(form.row(9)).any { it.startsWith("02/01/2031") })
        // An empty file row states that no file has been chosen and offers its three sources.
        assertEquals(listOf("H f", "No file chosen", "Camera", "Image", "File"), texts(form.row(10)))
        // The number, text-only and action rows have no value (null). The checkbox group's value
        // is a JSON array of the chosen values.
        assertEquals(listOf("abc", null, "B", "A", "B", """["A","B"]""", null, null, "A"), form.answers().take(9))
        // The summary begins with its title and the disclaimer text, then lists each header with
        // its answer.
        assertEquals(listOf("Summary", "Read the terms", "H t", "abc"), texts(form.row(11)).take(4))
        // Here Retrofit hands its callbacks to a pool thread (on a device: the main thread), so the answer is held back.
        answers["SearchAttributeValue"] = { MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) }
        // Thread.sleep waits in real time, not on the main looper, which gives the typeahead time
        // to send its search before the looper is settled.
        form.row(3).findViewById<EditText>(R.id.edSearchDrop).setText("Ga"); Thread.sleep(700); settle()
        // The set keeps only distinct bodies, so this checks that every search asked for dropdown
        // d with the typed text.
        assertEquals(setOf("""{"attributeID":"d","search":"Ga"}"""), requested("SearchAttributeValue").map { it.body.readUtf8() }.toSet())
    }

    @Test
    fun requiredAttributeLeftEmptyBlocksGoingOnAndSubmitting() {
        // Only t is required; n follows it.
        attr("t", "text", "n", extra = ""","isRequired":true"""); attr("n", "text")
        val form = openForm("t", horizontal = true).apply { row(0).type("x") }
        val rows = form.findViewById<RecyclerView>(R.id.formAttributesList)
        // With t answered, there are three items: t, n and the summary.
        assertEquals(3, rows.adapter!!.itemCount)
        form.row(0).type("")
        // Clearing the required answer cuts the list back from three items to two.
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals(View.VISIBLE, form.row(0).findViewById<View>(R.id.attributeHeaderRequired).visibility)
        // The forward arrow stops taking clicks while a required answer is missing.
        assertFalse(form.findViewById<View>(R.id.rightNavigation).isClickable)
        rows.scrollBy(rows.width, 0); settle()
        // Scrolling by a full page width still leaves the first row in view, so moving on is
        // blocked.
        assertEquals(0, (rows.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun fileIsAttachedFromGalleryFileAndCamera() {
        // Location is granted beforehand, so the only permission request this test sees is the
        // camera's.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        attr("f", "file", "k", """{"fileFormats":"jpg;pdf"}"""); attr("k", "skipsummary", settings = """{"buttonText":"Send now"}""")
        val form = openForm("f")
        // attach taps one of the file row's source cards and answers the started activity with
        // RESULT_OK and the given data. It returns the intent that was started.
        fun attach(card: Int, result: Intent?): Intent {
            form.row(0).findViewById<View>(card).performClick(); settle()
            val request = shadowOf(form).nextStartedActivityForResult
            shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, result); settle()
            return request.intent
        }
        val picked = File(app.filesDir, "pic.jpg").apply { writeText("jpeg") }
        // The image source asks for any image type.
        assertEquals("image/*", attach(R.id.imageItemContainer, Intent().setData(Uri.fromFile(picked))).type)
        // The answer is a content URI from the forms' file provider, and it still reads back as
        // the picked file's contents.
        assertEquals("jpeg", app.contentResolver.openInputStream(Uri.parse(form.answers()[0]))!!.use { it.reader().readText() })
        assertTrue(form.answers()[0]!!.startsWith("content://dk.evbefen.borgertip.formfileprovider/"))
        assertTrue(texts(form.row(0)).contains("File chosen"))
        // The file source opens the document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, attach(R.id.fileItemContainer, Intent().setData(Uri.fromFile(picked))).action)
        // The camera asks for its permission first, and opens once it is granted.
        form.row(0).findViewById<View>(R.id.cameraItemContainer).performClick(); settle()
        // Only the camera permission is asked for.
        val permission = shadowOf(form).lastRequestedPermission.apply { assertEquals(listOf(CAMERA), requestedPermissions.toList()) }
        shadowOf(form).nextStartedActivityForResult // the permission request itself
        shadowOf(app).grantPermissions(CAMERA)
        form.onRequestPermissionsResult(permission.requestCode, permission.requestedPermissions, intArrayOf(PERMISSION_GRANTED)); settle()
        val camera = shadowOf(form).nextStartedActivityForResult.intent.apply { assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, action) }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null); settle()
        // For the camera, the answer is the output URI that was passed to the capture intent, not
        // the returned data, which is null here.
        assertEquals(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).toString(), form.answers()[0])
        // The skip-summary row shows its header and the configured button text.
        assertEquals(listOf("H k", "Send now"), texts(form.row(1)))
        form.row(1).findViewById<View>(R.id.skipSummarySaveButton).performClick(); settle()
        // Saving queues the form for upload, and the stored attribute keeps the same URI as the
        // answer.
        assertEquals(form.answers()[0], db { getItemsToUploadWithStatusDifferentThan(UploadStatus.UPLOADING) }.single().attributes[0].attributeValue)
    }

    @Test
    fun attributeWithoutTheLocationFlagLeadsOnToItsNext() {
        attr("t", "text", "n"); attr("n", "text")
        // Removing the key leaves t with no location flag at all, and it must still lead on to n.
        // That gives one answered row and one empty row.
        attributes["t"] = attributes["t"]!!.replace(""""addParameterInLocationRequest":false,""", "")
        assertEquals(listOf("x", null), openForm("t").apply { row(0).type("x") }.answers())
    }

    @Test
    fun resumedDraftKeepsItsRequiredAttribute() {
        attr("t", "text", extra = ""","isRequired":true""")
        // The temporary-save menu item, once confirmed, stores the form as a draft.
        openForm("t").apply { row(0).type("x"); menu(R.id.tempSave) }
        // A draft is reopened by passing its uuid in the "uuidForm" extra.
        val draft = Intent(app, FormActivity::class.java).putExtra("uuidForm", db { getDraftForms() }.single().form.uuid)
        val form = Robolectric.buildActivity(FormActivity::class.java, draft).setup().get().also { settle() }
        form.row(0).type("")
        // The resumed form still treats t as required once it is cleared.
        assertEquals(View.VISIBLE, form.row(0).findViewById<View>(R.id.attributeHeaderRequired).visibility)
    }

    @Test
    fun mapStylesSavedAgainForAnAttributeReplaceTheStoredOnes() {
        // Both calls use the same key, "l", so the second must replace the list rather than add to
        // it.
        FormFragment.addToMap(app, "l", arrayListOf(MapStyle("Old", "https://styles.example/old")))
        FormFragment.addToMap(app, "l", arrayListOf(MapStyle("New", "https://styles.example/new")))
        assertEquals(listOf(MapStyle("New", "https://styles.example/new")), FormFragment.getFromMap(app, "l"))
    }

    /**
     * A nested class with no arguments, so the fragment manager can build it again on recreation.
     */
    class Page : BaseFormFragment()

    @Test
    fun formDialogIsRecreatedWithItsPage() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        FormFragmentDialog.createWithFragment(Page()).show(host.get().supportFragmentManager, "form"); settle()
        /**
         * recreate() destroys the host and builds it again, restoring its fragments from saved
         * state.
         */
        host.recreate(); settle()
        val dialog = host.get().supportFragmentManager.findFragmentByTag("form") as FormFragmentDialog
        /**
         * The dialog found by its tag again holds a Page in its fragment holder.
         */
        assertTrue(dialog.childFragmentManager.findFragmentById(R.id.fragmentHolder) is Page)
    }
}
