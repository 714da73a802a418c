/*
 * Tests the tip list on MainActivity: the instance signs in when created, and setUp answers device
 * registration and user identity and empties the forms database. tips builds a GetTips answer with
 * one received tip per title. The tests check that saved drafts are listed above sent tips and
 * updated by pull-to-refresh and a tipSubmitted broadcast, that an authorization failure logs out
 * to the account screen, and that other errors show a snackbar whose action fetches again.
 */
package dk.evbefen.borgertip.tip

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import dk.evbefen.borgertip.AppTest
import dk.evbefen.borgertip.MainActivity
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.account.AccountActivity
import dk.evbefen.borgertip.pullToRefresh
import dk.evbefen.borgertip.signIn
import dk.evbefen.borgertip.texts
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import dk.evbefen.obrovex.android.forms.db.entity.Attribute
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import kotlin.concurrent.thread

/**
 * A 2000dp tall screen gives the list room to lay out every row whose texts are read.
 */
@Config(qualifiers = "h2000dp")
class TipListFragmentTest : AppTest() {
    /**
     * signIn runs as the instance is created, before setUp, and its prefs are kept to check the
     * token afterwards.
     */
    private val prefs = signIn()

    /** Room refuses the main thread; the forms' database outlives a test. */
    private fun db(block: SavedFormDao.() -> Unit) = thread { SavedFormDao.createFormDao().block() }.join()

    /**
     * Each title becomes a tip with id T-<title>, number 1 and status value Modtaget; no titles
     * gives an empty list.
     */
    private fun tips(vararg titles: String) = answer("GetTips", """{"statusKode":0,"tips":[${titles.joinToString {
        """{"presentationInfo":[{"name":"Status","value":"Modtaget"}],"tipId":"T-$it","tipNumber":"1","title":"$it"}""" }}]}""")

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }

    @Before
    fun setUp() {
        answer("RegisterDeviceToken", """{"statusKode":0}""")
        answer("GetUserIdentity", """{"statusKode":0,"userIdentity":[]}""") // else the profile tab's error snackbar may replace the list's
        db { clearForms() }
    }

    @Test
    fun draftsComeBeforeTipsAndRefreshesBringNewOnes() {
        tips()
        val main = launch()
        // With no tips and no drafts, the empty text is shown.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyTipsText).visibility)
        db {
            insert(SavedForm("d1", "t", null, SavedForm.UploadStatus.DRAFT, false))
            // One draft with a datetime attribute whose stored value is 86400.
            insert(listOf(Attribute("when", "{}", "datetime", "When", false, false, "d1", null, "86400", null, null, JsonArray(), null, false, null, null)))
        }
        tips("Hole")
        pullToRefresh(main.findViewById(R.id.listSwipeRefresh))
        settle()
        val list = main.findViewById<RecyclerView>(R.id.tipList)
        // The stored 86400 must show as the time 86,400,000 ms after the epoch, one day, formatted
        // in the default time zone.
        val date = SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(86400000L)
        assertEquals(listOf("Not sent", "Unfinished tip", "Status", "When", "Draft", date, "Sent tips", "Hole", "Status", "Modtaget"), texts(list))
        // Adapter position 3 is the Hole tip row; clicking it opens details with that tip's id.
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals("T-Hole", shadowOf(main).nextStartedActivity.getStringExtra("tipID"))
        tips("Bin")
        main.sendBroadcast(Intent("tipSubmitted"))
        settle()
        // The broadcast fetches the tips again, so only the sent section changes; drop(6) skips
        // the draft section's six texts.
        assertEquals(listOf("Sent tips", "Bin", "Status", "Modtaget"), texts(list).drop(6))
    }

    @Test
    fun authorizationFailureLogsOut() {
        // A status 1 with this text must log out and clear the stored access token.
        answer("GetTips", """{"statusKode":1,"statusTekst":"Something wrong with authorization, Please restart app."}""")
        assertEquals(AccountActivity::class.java.name, shadowOf(launch()).nextStartedActivity.component?.className)
        assertEquals("", prefs.acessToken)
    }

    @Test
    fun otherErrorsShowInASnackbarWhoseOkFetchesAgain() {
        answer("GetTips", """{"statusKode":1,"statusTekst":"Server down"}""")
        val main = launch()
        assertTrue(texts(main.window.decorView).contains("Server down"))
        tips("Hole")
        // The snackbar's action fetches again, which now returns a tip.
        main.findViewById<View>(R.id.snackbar_action).performClick()
        settle()
        assertTrue(texts(main.findViewById(R.id.tipList)).contains("Hole"))
    }
}
