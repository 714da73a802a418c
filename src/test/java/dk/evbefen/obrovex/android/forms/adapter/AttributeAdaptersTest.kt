/*
 * Robolectric tests of single attribute adapters and their view binding, built on FormsTest. Most
 * build short attribute chains, open a form and then scroll so that RecyclerView reuses one row's
 * view for another. The checks are that errors, values and searches stay with the right attribute.
 * Others call an adapter or a binding function directly on an inflated view.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import dk.evbefen.borgertip.form.FormActivity
import dk.evbefen.borgertip.texts
import dk.evbefen.obrovex.android.forms.FormsTest
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.adapter.ui.menudialog.MenuItemAdapter
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.QRCodeAttributeSettings
import dk.evbefen.obrovex.android.forms.ui.databinding.adapter.setRadioItems
import dk.evbefen.obrovex.android.taskmanager.form.qr.QRScannerDialogFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.Payload
import eu.davidea.flexibleadapter.items.IFlexible
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AttributeAdaptersTest : FormsTest() {

    private fun FormActivity.rows() = findViewById<RecyclerView>(R.id.formAttributesList)

    private fun FormActivity.field(position: Int) = row(position).findViewById<EditText>(R.id.textAttributeValue)

    @Test
    fun checkboxGroupLeftEmptyInADraftOpensAgain() {
        // Both items lead to x.
        attr("c", "checkboxgroup", settings = items("x")); attr("x", "text")
        openForm("c", horizontal = true).apply {
            // Tapping the same item twice chooses it and then clears it, which leaves an empty
            // string as the answer.
            repeat(2) { row(0).findViewById<RecyclerView>(R.id.menuItemsList).getChildAt(0).performClick(); settle() }
            assertEquals("", answers()[0])
            menu(R.id.tempSave)
        }
        val uuid = db { getDraftForms() }.single().form.uuid
        val form = Robolectric.buildActivity(FormActivity::class.java, Intent(app, FormActivity::class.java).putExtra("uuidForm", uuid)).setup().get().also { settle() }
        // In the resumed draft the empty group shows its header and both items again.
        assertTrue(texts(form.row(0)).containsAll(listOf("H c", "A", "B")))
    }

    @Test
    fun requiredCheckboxGroupWithNothingChosenHasAnEmptySummaryLabel() {
        // Required, with "[]" as its default value; row 1 is the summary.
        attr("c", "checkboxgroup", settings = items("x"), extra = ""","isRequired":true,"defaultValue":"[]"""")
        val summary = openForm("c", horizontal = true).row(1)
        assertEquals(View.GONE, summary.findViewById<View>(R.id.labelLayout).visibility)
    }

    @Test
    fun searchInADropdownWhoseViewWasReusedAsksForThatDropdownOnly() {
        val ids = listOf("d", "e", "f", "g", "h", "i", "z")
        // A chain of seven dropdowns, d through i and then z. Each one's items lead to the next.
        ids.zipWithNext { id, next -> attr(id, "dropdown", next, items(next, more = """"isSearchable":true,"isTypeahead":true,""")) }
        attr("z", "text")
        val form = openForm("d", horizontal = true)
        form.row(0).findViewById<RecyclerView>(R.id.menuItemsList).getChildAt(0).performClick(); settle()
        (1..5).forEach { form.row(it) }
        answers["SearchAttributeValue"] = { MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) }
        form.row(5).findViewById<EditText>(R.id.edSearchDrop).setText("Ga"); Thread.sleep(700); settle()
        // The search goes out only for i, the attribute at row 5.
        assertEquals(listOf("i"), requested("SearchAttributeValue").map { JSONObject(it.body.readUtf8()).getString("attributeID") })
    }

    @Test
    fun failedDropdownSearchStopsTheSpinnerAndShowsWhy() {
        attr("d", "dropdown", settings = items("x", more = """"isSearchable":true,"isTypeahead":true,"""))
        val form = openForm("d", horizontal = true)
        // Here Retrofit answers on a pool thread, so the failure is shown on a view outside the window.
        answers["SearchAttributeValue"] = { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) }
        // A detached view, on which the result can be read whatever thread delivers it.
        val view = LayoutInflater.from(form).inflate(R.layout.form_attr_dropdown_new, null)
        ((form.rows().adapter as FlexibleAdapter<*>).getItem(0) as DropdownAdapter).searchTextAndShowToList("Ga", view, "d"); settle()
        // The failure hides the spinner (INVISIBLE) and shows the error text.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.searchProgress).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.dropdown_error_text).visibility)
    }

    @Test
    fun tappingTheHintOfAFieldWithoutFocusOpensTheKeyboard() {
        attr("a", "text", "b"); attr("b", "text")
        val form = openForm("a").apply { row(0).type("x") }
        // Focus goes to row 0, so row 1's field does not have it when its hint is tapped.
        form.field(0).requestFocus()
        form.row(1).findViewById<View>(R.id.textAttributeHint).performClick()
        assertTrue(shadowOf(app.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
    }

    /**
     * Six text rows, so that scrolling through them recycles views.
     */
    private fun textChain(settings: String) {
        attr("t", "text", "u", settings)
        attr("u", "text", "v"); attr("v", "text", "w"); attr("w", "text", "y"); attr("y", "text", "z"); attr("z", "text")
    }

    @Test
    fun aTextRowsViewReusedForAValidRowShowsNoError() {
        textChain("""{"regExp":"^[0-9]+$","errorText":"Digits only"}""")
        val form = openForm("t", horizontal = true)
        form.row(0).type("abc")
        // Only row 0 holds "abc"; the rows after it are empty and valid.
        assertEquals("Digits only", form.field(0).error)
        (1..5).forEach { assertNull(form.field(it).error) }
    }

    @Test
    fun aReboundTextRowKeepsItsValueWhenItsViewIsReused() {
        textChain("{}")
        val form = openForm("t", horizontal = true)
        form.row(0).type("abc")
        // The payload rebinds row 0 in place before it is edited again.
        form.row(0); form.rows().adapter!!.notifyItemChanged(0, Payload.CHANGE); settle()
        form.row(0).type("abcd")
        (1..5).forEach { form.row(it) }
        // Scrolling away after the edit still leaves the latest text as row 0's answer.
        assertEquals("abcd", form.answers()[0])
    }

    @Test
    fun anEarlierHourCanBePickedOnALaterDay() {
        attr("dt", "datetime", settings = """{"type":"dateTime"}""")
        val form = openForm("dt", horizontal = true)
        form.row(0).findViewById<View>(R.id.dateTimePickerContainer).performClick(); settle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2031, 0, 2); getButton(BUTTON_POSITIVE).performClick() }; settle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(0, 0); getButton(BUTTON_POSITIVE).performClick() }; settle()
        assertTrue(texts(form.row(0)).any { it.startsWith("02/01/2031 00:00") })
    }

    @Test
    fun aViewBoundAgainShowsOnlyItsNewItem() {
        // An empty adapter acts as the owner for a holder that is bound by hand.
        val empty = FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>(listOf())
        val fragments = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        fun qr(value: String?) = QRAdapter(AttributeModel(AttributeModel.DefaultAttributeData(value = value), QRCodeAttributeSettings()), QRScannerDialogFragment.FragmentCreator(), fragments)
        val view = LayoutInflater.from(app).inflate(R.layout.form_attr_qr, null)
        // The same view is bound first with a code and then with no value.
        QRAdapter.ViewHolder(view, empty).also { qr("code").bindViewHolder(empty, it, 0, listOf()); qr(null).bindViewHolder(empty, it, 0, listOf()) }
        // With no value, the scan controls show again.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.scanQRGroup).visibility)
        val radios = RadioGroup(app).apply { repeat(2) { setRadioItems(listOf("A", "B"), R.layout.abc_list_menu_item_radio) } }
        // Setting the items twice leaves two buttons, not four.
        assertEquals(2, radios.childCount)
        fun item(selected: Boolean) = MenuItemAdapter(MenuItemAdapter.MenuAdapterItem("A", null, selected))
        // Items that differ only in being selected compare equal, so the set holds one of them.
        assertEquals(1, hashSetOf(item(true), item(false)).size)
    }
}
