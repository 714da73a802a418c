/*
 * Exercises the tip form flow end to end under Robolectric: FormActivity lists forms from
 * GetForms, opens one, follows menu choices to the next attribute, saves drafts to the forms
 * database, and hands a submitted tip to UploadService, which sends UploadForm and then
 * SubmitForm. The helpers read posted notification texts, run one upload service command against
 * canned answers, pick a menu entry through its chooser dialog, and reopen a stored draft by its
 * uuid. Each test defines its attributes with attr, opens activities, and then checks rendered
 * texts, database rows and the recorded request bodies and headers.
 */
package dk.evbefen.borgertip.form

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.location.*
import android.location.LocationManager.GPS_PROVIDER
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import dk.evbefen.borgertip.MainActivity
import dk.evbefen.borgertip.texts
import dk.evbefen.obrovex.android.forms.*
import dk.evbefen.obrovex.android.forms.adapter.ui.menudialog.MenuItemChooserDialog
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm.UploadStatus
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FormActivityTest : FormsTest() {

    /**
     * Collects the android.text extra of every notification posted so far, the message line the
     * tests look for.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map { it.extras.getString("android.text") }

    /**
     * Registers a successful upload answer and the given submit answer, then runs one service
     * command and settles; the submit body alone decides whether the form ends COMPLETED or
     * FAILED.
     */
    private fun send(body: String) {
        answer("UploadForm", """{"statusKode":0,"statusTekst":"OK"}""")
        answer("SubmitForm", body)
        Robolectric.buildService(UploadService::class.java).create().startCommand(0, 1); settle()
    }

    /**
     * Opens the menu on the first row, waits half a second before settling, then clicks the dialog
     * list's child at the given index; the index counts laid-out children of the list.
     */
    private fun FormActivity.choose(choice: Int) {
        row(0).findViewById<View>(R.id.menuItemButton).performClick(); Thread.sleep(500); settle()
        val dialog = supportFragmentManager.findFragmentByTag("MenuItemDialog") as MenuItemChooserDialog
        dialog.requireView().findViewById<RecyclerView>(R.id.dialogMenuItemsList).getChildAt(choice).performClick(); settle()
    }

    /**
     * Starts FormActivity with the uuidForm extra, which makes it load that stored form, as the
     * draft tests show by reading back its answers.
     */
    private fun resume(uuid: String) = Robolectric.buildActivity(FormActivity::class.java, Intent(app, FormActivity::class.java).putExtra("uuidForm", uuid)).setup().get().also { settle() }

    @Test
    fun createTipListsFormsAndFollowsTheChosenMenuItem() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Permission and a last GPS fix are set before the activity starts, so the latitude it
        // stores is the 55.6 given here.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(GPS_PROVIDER, Location(GPS_PROVIDER).apply { latitude = 55.6 })
        attr("m", "menu", settings = items("a1", "b1")); attr("a1", "text"); attr("b1", "text")
        answer("GetForms", """{"statusKode":0,"statusTekst":"","formList":[{"firstAttributeID":"m","name":"Roads","version":1},{"firstAttributeID":"x","name":"Praise","version":1}]}""")
        val form = Robolectric.buildActivity(FormActivity::class.java).setup().get().also { settle() }
        assertEquals("55.6", AppPrefrences(app).getStringValue("latitute"))
        val forms = form.findViewById<RecyclerView>(R.id.formsList)
        assertEquals(listOf("Roads", "Praise"), texts(forms))
        forms.getChildAt(0).performClick(); settle()
        assertEquals("Roads", form.title)
        // Choice 0 must show the menu header, the label A and then a1's header; choice 1 must show
        // B and b1, so choosing again replaces the followed page instead of adding to it.
        for ((choice, next) in listOf(0 to "H a1", 1 to "H b1")) {
            form.choose(choice)
            assertEquals(listOf("H m", "AB"[choice].toString(), next), texts(form.findViewById(R.id.formAttributesList)).filter { it.isNotEmpty() })
        }
    }

    @Test
    fun failedFormListStopsTheSpinnerAndAReusedRowShowsNoOtherFormsIcon() {
        // A 500 for the form list must still end the refresh spinner.
        answer("GetForms", "", 500)
        val failed = Robolectric.buildActivity(FormActivity::class.java).setup().get().also { settle() }
        assertFalse(failed.findViewById<SwipeRefreshLayout>(R.id.listSwipeRefresh).isRefreshing)
        answer("icon.svg", """<svg xmlns="http://www.w3.org/2000/svg" width="8" height="8"><rect width="8" height="8"/></svg>""")
        // The first form has an SVG icon served by the mock server; the second has none.
        answer("GetForms", """{"statusKode":0,"statusTekst":"","formList":[{"firstAttributeID":"m","name":"Roads","version":1,"iconUri":"https://mobapp.mapservice.example/icon.svg"},{"firstAttributeID":"x","name":"Praise","version":1}]}""")
        val forms = Robolectric.buildActivity(FormActivity::class.java).setup().get().also { settle() }.findViewById<RecyclerView>(R.id.formsList)
        val row = forms.findViewHolderForAdapterPosition(0) as FormAdapter.ViewHolder
        assertNotNull(row.itemView.findViewById<ImageView>(R.id.main_icon).drawable)
        (forms.adapter as FlexibleAdapter<FormAdapter>).getItem(1)!!.bindViewHolder(null, row, 0, null); settle()
        assertNull(row.itemView.findViewById<ImageView>(R.id.main_icon).drawable)
    }

    @Test
    fun locationDeniedShowsSnackbarAndGpsOffShowsBanner() {
        // GPS is switched off before the form opens, so the banner is checked along with the
        // permission request.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(GPS_PROVIDER, false)
        attr("t", "text")
        val form = openForm("t")
        assertEquals(listOf(ACCESS_FINE_LOCATION), shadowOf(form).lastRequestedPermission.requestedPermissions.toList())
        // Answers the request with a denial as the system would; the activity must then show the
        // snackbar text.
        form.onRequestPermissionsResult(12, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PERMISSION_DENIED)); settle()
        assertTrue(texts(form.window.decorView).contains("Location access was denied"))
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.rl_gps_status).visibility)
        form.findViewById<View>(R.id.bt_turn_on_gps).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(form).nextStartedActivity.action)
    }

    @Test
    fun draftIsSavedListedResumedSavedAgainAndDeleted() {
        attr("t", "text")
        // Saving a draft finishes the activity and leaves exactly one draft row.
        assertTrue(openForm("t").apply { row(0).type("Hello"); menu(R.id.tempSave) }.isFinishing)
        val draft = db { getDraftForms() }.single().form
        answer("GetTips", """{"statusKode":0,"statusTekst":"","tips":[]}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
        // The main list shows the draft section first, with the attribute header and its value.
        assertEquals(listOf("Not sent", "Unfinished tip", "Status", "H t", "Draft", "Hello"), texts(main.findViewById(R.id.tipList)))
        // Resuming restores the typed answer; changing it and saving again must update the same
        // draft, since single() below fails if a second one was added.
        resume(draft.uuid).apply { assertEquals(listOf("Hello"), answers()); row(0).type("Bye"); menu(R.id.tempSave) }
        assertEquals(listOf("Bye"), db { getDraftForms() }.single().attributes.map { it.attributeValue })
        // Deleting a resumed draft removes its row, and deleting a form that was never saved still
        // finishes the screen.
        assertTrue(resume(draft.uuid).apply { menu(R.id.deleteForm) }.isFinishing)
        assertNull(db { findFormWithUUID(draft.uuid) })
        assertTrue(openForm("t").apply { menu(R.id.deleteForm) }.isFinishing)
    }

    @Test
    fun resumedDraftFetchesAChangedChoicesNextPageWithTheUsersToken() {
        attr("m", "menu", settings = items("a1", "b1")); attr("a1", "text"); attr("b1", "text")
        // The draft is saved after choosing A, then resumed and switched to B, so the page for b1
        // has to be fetched after the resume.
        openForm("m").apply { choose(0); menu(R.id.tempSave) }
        val form = resume(db { getDraftForms() }.single().form.uuid).apply { choose(1) }
        assertEquals(listOf("H m", "B", "H b1"), texts(form.findViewById(R.id.formAttributesList)).filter { it.isNotEmpty() })
        // That fetch carries the signed-in user's bearer token.
        assertEquals("Bearer token", requested("GetAttribute").last().getHeader("Authorization"))
    }

    @Test
    fun submittedTipIsUploadedSubmittedAndLeavesTheDrafts() {
        attr("t", "text")
        answer("GetTips", """{"statusKode":0,"statusTekst":"","tips":[]}""")
        val form = openForm("t", horizontal = true)
        form.row(0).type("Hello")
        // In the horizontal layout the submit button sits in the second row.
        form.row(1).findViewById<View>(R.id.submitButton).performClick(); settle()
        assertEquals(listOf("Send the tip?", "Back", "Send"), texts(dialog().window!!.decorView))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        assertTrue(form.isFinishing)
        // Sending finishes the form and starts UploadService; the service is run by hand below
        // through send.
        assertEquals(UploadService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }
        // Counts the GetTips calls so far, so a refresh after the upload shows up as a larger
        // count.
        val tipsFetched = requested("GetTips").size
        // The form stays a draft row until the upload finishes.
        val uuid = db { getDraftForms() }.single().form.uuid
        send("""{"statusKode":0,"statusTekst":"","tipID":"T-1"}""")
        // The upload carries the form's uuid as uploadID with each attribute's values, and the
        // submit repeats that uploadID.
        assertEquals("""{"uploadID":"$uuid","attributeValues":[{"id":"t","valueList":[{"name":"t","value":"Hello"}]}]}""", requested("UploadForm").single().body.readUtf8())
        assertEquals("""{"uploadID":"$uuid","appID":"00000000-0000-0000-0000-000000000000"}""", requested("SubmitForm").single().body.readUtf8())
        assertEquals(UploadStatus.COMPLETED, db { findFormWithUUID(uuid) }!!.form.uploadStatus)
        assertTrue(db { getDraftForms() }.isEmpty())
        assertTrue(requested("GetTips").size > tipsFetched)
        assertTrue(notifications().contains("Your tip has been sent"))
    }

    @Test
    fun failedSubmitMarksTheFormFailedWithANotification() {
        attr("t", "text")
        // Goes through the upload menu item, with no confirmation dialog as on the submit button.
        shadowOf(openForm("t").apply { row(0).type("Hello") }).clickMenuItem(R.id.upload); settle()
        // A nonzero status in the submit answer marks the form FAILED, keeps it among the drafts,
        // and puts the server's status text in a notification.
        send("""{"statusKode":7,"statusTekst":"Unknown upload"}""")
        assertEquals(UploadStatus.FAILED, db { getDraftForms() }.single().form.uploadStatus)
        assertTrue(notifications().contains("Unknown upload"))
    }
}
