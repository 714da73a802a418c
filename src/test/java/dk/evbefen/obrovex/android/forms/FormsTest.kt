/*
 * A base for form tests on a signed-in app. Before each test it sets the form preferences and
 * registers a GetAttribute answer. That answer looks up the requested nextAttributeID in
 * attributes when each request arrives, so attr() calls only have to come before the form asks for
 * them. The forms database is emptied both before and after every test. The remaining helpers open
 * a form, reach a row, type with the debounce waited out, read the answers and confirm menu
 * dialogs.
 */
package dk.evbefen.obrovex.android.forms

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import dk.evbefen.borgertip.*
import dk.evbefen.borgertip.form.FormActivity
import dk.evbefen.obrovex.android.forms.adapter.BasicAttributeAdapter
import dk.evbefen.obrovex.android.forms.db.FormRoomDB
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import dk.evbefen.obrovex.android.forms.di.formKoin
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.time.Duration
import java.util.concurrent.Executors
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A signed-in app with the forms' prefs as the splash leaves them; the form service answers GetAttribute from [attributes]. */
abstract class FormsTest : AppTest() {
    /**
     * Attribute JSON by attribute id, as the GetAttribute answer sends it.
     */
    val attributes = HashMap<String, String>()
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * For example, attr("t", "text", "n") gives header "H t", parameter list ["t"] and
     * nextAttributeID "n". A null next gives JSON null. extra is spliced in after nextAttributeID,
     * so it must begin with a comma.
     */
    fun attr(id: String, type: String, next: String? = null, settings: String = "{}", extra: String = "") {
        attributes[id] = """{"attributeID":"$id","attributeType":"$type","header":"H $id","isLocked":false,"addParameterInLocationRequest":false,"isRequired":false,"parameterList":["$id"],"placeholder":"","description":"","attributeSettings":$settings,"nextAttributeID":${next?.let { "\"$it\"" }}$extra}"""
    }

    /**
     * Two items, A and B, leading to a and b; b defaults to a. more is spliced in before itemList,
     * so it must end with a comma.
     */
    fun items(a: String, b: String = a, more: String = "") =
        """{$more"itemList":[{"nextAttributeID":"$a","value":"A","text":"Alpha","iconUrl":null,"iconUri":null},{"nextAttributeID":"$b","value":"B","text":"Beta","iconUrl":null,"iconUri":null}]}"""

    @Before
    fun serveForms() {
        // Sign-in comes first, ahead of the preferences that the form screens read.
        signIn()
        // The keys are used exactly as written here, misspelling included.
        AppPrefrences(app).apply { setStringValue("endpoints", "https://mobapp.mapservice.example/"); setStringValue("applcation_id", "dk.borgertip.ishoj") }
        AppPrefrences(app).setIntValue("primary_color", dk.evbefen.borgertip.R.color.colorPrimary)
        // The body is cloned so that it can still be read whole by requested() later. An id with
        // no entry sends "attribute":null.
        answers["GetAttribute"] = { MockResponse().setBody("""{"attribute":${attributes[JSONObject(it.body.clone().readUtf8()).getString("nextAttributeID")]}}""") }
    }

    /** formKoin, and with it the forms' database, lives as long as the JVM: no saved form passes from one test to another. */
    @Before @After
    fun clearForms() = db { formKoin.koin.get<FormRoomDB>().clearAllTables() }

    /**
     * Runs the query on a new single-thread executor and blocks on get(), so Room is never queried
     * from the test's main thread. Any failure comes back wrapped in an ExecutionException.
     */
    fun <T> db(query: SavedFormDao.() -> T): T = Executors.newSingleThreadExecutor().submit<T> { SavedFormDao.createFormDao().query() }.get()

    /**
     * The GetForms answer names the first attribute and the layout, and it must be registered
     * before the activity is built.
     */
    fun openForm(first: String, horizontal: Boolean = false): FormActivity {
        answer("GetForms", """{"statusKode":0,"statusTekst":"","formList":[{"firstAttributeID":"$first","name":"Form","version":1,"isHorizontal":$horizontal}]}""")
        return Robolectric.buildActivity(FormActivity::class.java).setup().get().also { settle() }
    }

    fun FormActivity.row(position: Int): View = findViewById<RecyclerView>(R.id.formAttributesList).run {
        // The row is scrolled to and laid out before its holder is looked up. The !! fails the
        // test if the holder is still not bound after 300 ms.
        scrollToPosition(position); settle(300); findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Returns the value of every current item in the adapter, summary rows included, in list
     * order.
     */
    fun FormActivity.answers() = (findViewById<RecyclerView>(R.id.formAttributesList).adapter as FlexibleAdapter<BasicAttributeAdapter<*, *>>).currentItems.map { it.itemData.value }

    /** Types into a text attribute and waits out its debounce. */
    fun View.type(text: String) {
        findViewById<EditText>(R.id.textAttributeValue).setText(text)
        // Moves the main looper's clock two seconds ahead so that the delayed text handler runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); settle()
    }

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    fun FormActivity.menu(item: Int) {
        // Confirms the dialog that the menu item opens, as saving a draft needs.
        shadowOf(this).clickMenuItem(item); settle(); dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
    }
}
